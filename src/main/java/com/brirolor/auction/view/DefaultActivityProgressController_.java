package com.brirolor.auction.view;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Each getInstance_ call builds a new controller bound to the given context.
 */
public final class DefaultActivityProgressController_
    extends DefaultActivityProgressController
{

    private Context context_;

    private DefaultActivityProgressController_(Context context) {
        context_ = context;
        init_();
    }

    public static DefaultActivityProgressController_ getInstance_(Context context) {
        return new DefaultActivityProgressController_(context);
    }

    private void init_() {
        // Only an Activity context fills the field. On rebind with any other context, the
        // activity bound earlier stays in place.
        if ((context_ instanceof Activity)) {
            activity = ((Activity) context_);
        } else {
            Log.w(DefaultActivityProgressController_.class.getSimpleName(), "Due to Context class "+context_.getClass().getSimpleName()+", the @RootContext Activity won't be populated");
        }
    }

    /**
     * Swaps the context and re-runs the activity binding.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
