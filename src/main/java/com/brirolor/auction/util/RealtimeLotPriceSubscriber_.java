/*
 * Concrete subclass built by getInstance_, which returns a new instance on each call; the
 * constructor and rebind both copy the given context into appContext through init_.
 */
package com.brirolor.auction.util;

import android.content.Context;

public final class RealtimeLotPriceSubscriber_
        extends RealtimeLotPriceSubscriber {

    private Context context_;

    private RealtimeLotPriceSubscriber_(Context context) {
        context_ = context;
        init_();
    }

    public static RealtimeLotPriceSubscriber_ getInstance_(Context context) {
        return new RealtimeLotPriceSubscriber_(context);
    }

    private void init_() {
        appContext = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
