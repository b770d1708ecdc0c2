/*
 * Sends Timber debug messages to Logcat and to a listener through one lazily built DebugLogTree
 * owned by a single yard. The constructor clears the static output flag before any tree exists, so
 * getTree builds its tree with Logcat output off. Messages then reach only the listener set
 * through setLogMessageListener.
 */
package com.brirolor.auction.debug;

import android.content.Context;
import android.util.Log;

import timber.log.Timber;

public class DebugLogYardFile extends AbstractFileLumberYard {

	public static final String TAG = "DEBUG_LOG";
	private static DebugLogYardFile sInstance;
	private DebugLogTree tree;
    private static boolean enableOutPut = true;

    /**
     * Only the context of the first call is used; later calls return the same yard.
     */
    public static DebugLogYardFile getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DebugLogYardFile(context);
        }

        return sInstance;
    }

    private DebugLogYardFile(Context context) {
        super(context, 500);
        // This runs before any getTree call, so the tree always receives false here.
        enableOutPut = false;
        Log.d(DebugLogYardFile.TAG, "enable " + enableOutPut);
    }


    @Override
	public DebugLogTree getTree() {
        // The tree is built once and reused, so a listener set on it stays attached.
        if (tree == null) {
            tree = new DebugLogTree(enableOutPut);
        }
		return tree;
	}

	@Override
	protected String getLogFileName() {
		return "Debug.log";
	}

	public static class DebugLogTree extends Timber.DebugTree implements AbstractFileLumberYard.LogListenerConsumer {
        private TagLogTree.OnLogMessageListener logMessageListener;
        private static final int MAX_LOG_LENGTH = 4000;

        private boolean enableOutPut = true;

        public DebugLogTree(boolean enableOutPut){
            this.enableOutPut = enableOutPut;
            Log.d(TAG, "enable in tree const " + enableOutPut);
        }

        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            // Short messages go through whole. An ASSERT with output on goes to Log.wtf and skips
            // the listener, and VERBOSE never reaches the listener.
            if (message.length() < MAX_LOG_LENGTH) {
                if (priority == Log.ASSERT && enableOutPut) {
                    Log.wtf(tag, message);
                    return;
                }
               if(enableOutPut) Log.println(priority, tag, message);
                if(priority!=Log.VERBOSE && logMessageListener!=null) logMessageListener.onLog(priority, tag, message, t);
                return;
            }

            // Split by line, then ensure each line can fit into Log's maximum length.
            for (int i = 0, length = message.length(); i < length; i++) {
                // Each piece ends at the next newline or 4000 characters past i. For example, a
                // 9000-character line with no newline goes out as 0–4000, 4000–8000 and 8000–9000,
                // and the loop's i++ then steps over the newline itself.
                int newline = message.indexOf('\n', i);
                newline = newline != -1 ? newline : length;
                do {
                    int end = Math.min(newline, i + MAX_LOG_LENGTH);
                    String part = message.substring(i, end);
                    // As in the short path, an ASSERT with output off falls to the else branch and
                    // still reaches the listener.
                    if (priority == Log.ASSERT && enableOutPut) {
                        Log.wtf(tag, part);
                    }else {
                        if(enableOutPut)Log.println(priority, tag, part);
                        if(priority!=Log.VERBOSE && logMessageListener!=null) logMessageListener.onLog(priority, tag, part, t);
                    }
                    i = end;
                } while (i < newline);
            }
        }

        @Override
        public void setLogMessageListener(TagLogTree.OnLogMessageListener listener) {
            logMessageListener = listener;
        }
    }

}
