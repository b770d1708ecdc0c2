/*
 * Routes an app launch or a deep link to its first screen and then finishes itself. A Uri fragment
 * containing "reset" with a code and a numeric uid opens AuthActivity for a password reset.
 * Otherwise a session (a token is present and the user id is not -1) opens MainActivity, passing a
 * thread id when the query has page=messages, and without a session AuthActivity opens plainly.
 */
package com.brirolor.auction.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.brirolor.auction.Application;

import timber.log.Timber;

public class StartActivity extends Activity {
    /**
     * Reads the "order" query parameter as an int: ?order=42 gives 42, while ?order=abc, no
     * parameter, a null intent or an intent without data all give -1.
     */
    int extractOrderId(Intent intent) {
        Timber.d("extractOrderId() called with: intent = [%s]", intent);
        int orderId = -1;
        if (intent != null && intent.getData() != null) {
            final String orderId_s = intent.getData().getQueryParameter("order");
            if (orderId_s != null) {
                try {
                    orderId = Integer.parseInt(orderId_s);
                } catch (NumberFormatException e) {
                    // not a number, keep -1
                }
            }
        }
        Timber.d("extractOrderId: got order id %d", orderId);
        return orderId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean logged = Application.getSessionToken() != null && Application.getUserId_2() != -1;
        Timber.d("onCreate() logged %b  ", logged);
        final Uri data = getIntent().getData();
        String passwordResetCode = null;
        int orderId = extractOrderId(getIntent());
        long passwordResetUserId = -1;
        long threadId = -1;
        long lotId = -1;
        if (data != null && data.getPath() != null) {
            Timber.d("onCreate path " + data.getPath() + " fragment " + data.getFragment());
            // A "reset" fragment marks a password-reset link. Both branches read "uid" or "tid"
            // and keep -1 when it is missing or not numeric.
            if (data.getFragment() != null && data.getFragment().contains("reset")) {
                passwordResetCode = data.getQueryParameter("code");
                try {
                    passwordResetUserId = Long.parseLong(data.getQueryParameter("uid"));
                } catch (NumberFormatException e) {
                    // missing or not a number, keep -1
                }
            } else if (data.getQuery() != null && data.getQuery().contains("page=messages")) {
                try {
                    threadId = Long.parseLong(data.getQueryParameter("tid"));
                } catch (NumberFormatException e) {
                    // missing or not a number, keep -1
                }
            }
        }

        // Password reset comes first, so a reset link opens AuthActivity even for a user who has a
        // session.
        if (passwordResetCode != null && passwordResetUserId != -1) {
            AuthActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).passwordResetCode(passwordResetCode).passwordResetUserId(passwordResetUserId).start();
        } else if (logged) {
            Application.onUserLogged(this);
            if (lotId != -1) {
                LotActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).auctionIteId(lotId).start();
            } else if (threadId != -1) {
                // The two flags are separate bits, so their sum equals their bitwise OR; with both
                // set, a MainActivity already on top receives the thread id through onNewIntent
                // instead of being recreated.
                MainActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_SINGLE_TOP).threadId(threadId).start();
            } else if (orderId != -1) {
                MainActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
            } else {
                MainActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
            }
        } else {
            AuthActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
        }
        // finish is reached on every path, after the target activity has been started.
        finish();
        super.onCreate(savedInstanceState);
    }
}
