/*
 * Builds a new NetworkErrorHandler_ on each getInstance_ call and binds its error activity from
 * the given context when that context is an ErrorDisplayingActivity, logging a warning otherwise.
 */
package com.brirolor.auction.network;

import android.content.Context;
import android.util.Log;

import com.brirolor.auction.activity.base.ErrorDisplayingActivity;

public final class NetworkErrorHandler_
    extends NetworkErrorHandler
{

    private Context context_;

    private NetworkErrorHandler_(Context context) {
        context_ = context;
        init_();
    }

    public static NetworkErrorHandler_ getInstance_(Context context) {
        return new NetworkErrorHandler_(context);
    }

    private void init_() {
        // context_ must be non-null, since the warning branch reads its class.
        if ((context_ instanceof ErrorDisplayingActivity)) {
            errorDisplayingActivity = ((ErrorDisplayingActivity) context_);
        }else{
        	Log.w(NetworkErrorHandler_.class.getSimpleName(), "Due to Context class "+context_.getClass().getSimpleName()+", the @RootContext ErrorDisplayingActivity "
        			
        			+ "won't be populated");
        }
        
        
    }

    /**
     * Rebinding to a context that is not an ErrorDisplayingActivity keeps the previously bound
     * activity, because init_ never clears the field; errorDisplayer is left as it was.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
