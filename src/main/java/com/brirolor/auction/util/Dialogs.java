package com.brirolor.auction.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.brirolor.auction.R;
import com.brirolor.auction.debug.Crasher;

/**
 * Dialogs shared by the screens. Every AlertDialog comes with an OK button that callers may replace
 * with setButton before show.
 */
public class Dialogs {

    public interface OnEditDialogListener {
        void OnSubmitted(@Nullable String text);
    }

    /**
     * Stands for an error the user reports from an error dialog when no exception caused it.
     */
    public static class UserForcedLogNotACrash extends Exception {
        public UserForcedLogNotACrash(String message) {
            super(message);
        }
    }

    public static AlertDialog createErrorDialog(Context context, String message) {
        return new AlertDialog.Builder(context, R.style.AppTheme_Dark_ErrorDialog)
                .setTitle(R.string.error_title)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_ok_b, null)
                .create();
    }

    /**
     * Like createErrorDialog(Context, String), with a button that sends the throwable and the
     * message as a crash report.
     */
    public static AlertDialog createErrorDialog(Context context, final String message, final Throwable throwable) {
        AlertDialog dialog = createErrorDialog(context, message);
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.dialog_report_b),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Crasher.sendCrash(throwable, message, true);
                    }
                });
        return dialog;
    }

    public static AlertDialog createInfoDialog(Context context, String message, String title) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_ok_b, null)
                .create();
    }

    /**
     * A horizontal progress for uploads; callers set max and progress.
     */
    public static ProgressDialog createProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * A spinner that blocks the screen until the caller dismisses it.
     */
    public static ProgressDialog createIntermediateProgressDialog(Context context, @StringRes int messageRes) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setMessage(context.getString(messageRes));
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Asks for a bid, filled with the lowest one allowed: the start price while there is no bid,
     * else the current price plus the step. A lower or empty bid is refused with an error on the
     * field. With a blitz price, a third button bids it at once.
     */
    public static Dialog createBidDialog(final Context context, final OnEditDialogListener listener,
                                         int currentPrice, int startPrice, int priceStep, final int blitzPrice) {
        final int minBid = currentPrice > 0 ? Math.max(currentPrice + priceStep, startPrice) : startPrice;

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_bid, null);
        TextView tvInfo = (TextView) view.findViewById(R.id.tvBidInfo);
        final EditText etBid = (EditText) view.findViewById(R.id.etBid);
        tvInfo.setText(context.getString(R.string.bid_dialog_info, Math.max(currentPrice, startPrice), priceStep));
        etBid.setText(String.valueOf(minBid));
        etBid.setSelection(etBid.length());

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.bid_dialog_title)
                .setView(view)
                .setPositiveButton(R.string.bid_dialog_make_b, null)
                .setNegativeButton(R.string.dialog_cancel_b, null);
        if (blitzPrice > 0) {
            builder.setNeutralButton(context.getString(R.string.bid_dialog_blitz_b, blitzPrice),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.OnSubmitted(String.valueOf(blitzPrice));
                        }
                    });
        }
        final AlertDialog dialog = builder.create();
        // The positive button is wired after show, so a refused bid keeps the dialog open.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String text = etBid.getText().toString().trim();
                        long bid;
                        try {
                            bid = Long.parseLong(text);
                        } catch (NumberFormatException e) {
                            bid = -1;
                        }
                        if (bid < minBid) {
                            etBid.setError(context.getString(R.string.bid_dialog_min_error, minBid));
                            return;
                        }
                        dialog.dismiss();
                        listener.OnSubmitted(String.valueOf(bid));
                    }
                });
            }
        });
        return dialog;
    }

    public static Dialog createWebViewDialog(Context context, String url, String title) {
        WebView webView = new WebView(context);
        webView.loadUrl(url);
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(webView)
                .setPositiveButton(R.string.dialog_ok_b, null)
                .create();
    }

    /**
     * Taps the middle of the view twice, as a double tap that selects a word of selectable text.
     */
    public static void simulateDoubleClick(View view) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < 2; i++) {
            MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
            MotionEvent up = MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0);
            view.dispatchTouchEvent(down);
            view.dispatchTouchEvent(up);
            down.recycle();
            up.recycle();
        }
    }
}
