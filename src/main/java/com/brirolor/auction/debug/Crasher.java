package com.brirolor.auction.debug;

import com.brirolor.auction.util.Dialogs;

import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.ExceptionHandler;

import timber.log.Timber;

/**
 * Reports handled problems as HockeyApp crash reports. They are saved now and sent by HockeyApp's
 * CrashManager on its next check.
 */
public class Crasher {

    /**
     * Reports a problem that has no exception, with the kept log lines.
     */
    public static void sendCrash(String message) {
        sendCrash(new Dialogs.UserForcedLogNotACrash(message), message, true);
    }

    /**
     * @param description text sent with the report, may be null
     * @param withLogs    whether the lines kept by the file lumber yards go with it
     */
    public static void sendCrash(Throwable throwable, String description, boolean withLogs) {
        Timber.e(throwable, "sendCrash: %s", description);
        final String text = withLogs ? description + "\n" + AbstractFileLumberYard.getAllLogs() : description;
        ExceptionHandler.saveException(throwable, Thread.currentThread(), new CrashManagerListener() {
            @Override
            public String getDescription() {
                return text;
            }
        });
    }
}
