/*
 * A Timber tree that drops each message whose tag differs from the one given at construction and
 * hands the rest to one listener, if one is set.
 */
package com.brirolor.auction.debug;

import android.support.annotation.NonNull;

import timber.log.Timber;

public class TagLogTree extends Timber.Tree implements AbstractFileLumberYard.LogListenerConsumer {

    /**
     * Receives the priority, tag, message and throwable of each message that passes the filter.
     */
    public interface OnLogMessageListener {
        public void onLog(int priority, String tag, String message, Throwable t);
    }

    private String filtertag;

    OnLogMessageListener logMessageListener;

    @Override
    public void setLogMessageListener(OnLogMessageListener listener) {
        logMessageListener = listener;
    }

    public TagLogTree() {
        super();
    }

    public TagLogTree(@NonNull String tag) {
        super();
        filtertag = tag;
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
		/* Only log if the tags match*/
        if (filtertag.equalsIgnoreCase(tag)) {
            // Matching ignores case, so a tag of network_log passes a NETWORK_LOG filter.
            onLog(priority, tag, message, t);
        }
    }

    /**
     * Protected, so a subclass can change where matching messages go; with no listener set they
     * are dropped.
     */
    protected void onLog(int priority, String tag, String message, Throwable t) {
        if (logMessageListener != null) logMessageListener.onLog(priority, tag, message, t);
    }
}
