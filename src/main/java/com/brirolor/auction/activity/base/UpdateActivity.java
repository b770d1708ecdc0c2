/*
 * Base activity that turns two event types from the default EventBus into dialogs: an update
 * prompt and a clock warning. The update event stays sticky until the user either updates or
 * postpones, so it is shown again on each start. The clock event is removed as soon as it arrives,
 * so it is shown once per posting. onCreate also asks the Application to check for updates.
 */
package com.brirolor.auction.activity.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.brirolor.auction.Application;
import com.brirolor.auction.bus.EventUpdateAvaliable;
import com.brirolor.auction.bus.EventWrongTimeOnDevice;
import com.brirolor.auction.util.Dialogs;

import de.greenrobot.event.EventBus;

/**
 * Shows the update and wrong-clock dialogs, which arrive as sticky events on the default EventBus.
 * Registration happens in onCreate and again in onStart after a stop, and unregistration in onStop.
 */
public class UpdateActivity extends AppCompatActivity {
    private static final String TAG = "UPDATEACTIVITY";

    /**
     * The update prompt currently held; it is set to null after a cancel-button click so onStop
     * does not dismiss it a second time.
     */
    AlertDialog updateDialog;

    @Override
    protected void onStart() {
        super.onStart();
        // onCreate has already registered the activity, and EventBus rejects registering the same
        // subscriber twice, so only a restart after onStop registers here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The sticky event shows the dialog again on the next start, so it is not shown twice.
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
        // While unregistered no events arrive; a sticky one posted meanwhile is delivered on the
        // next registerSticky.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // registerSticky delivers any sticky event already posted straight away, so a pending
        // update prompt appears on creation.
        EventBus.getDefault().registerSticky(this);

        ((Application) getApplication()).checkUpdates();
    }

    /**
     * EventBus calls methods named onEvent by the type of their parameter. A mandatory update
     * gives only the update button; an optional one adds two buttons sharing one listener.
     */
    public void onEvent(EventUpdateAvaliable eventUpdateAvaliable) {
        DialogInterface.OnClickListener updateOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The sticky event is removed before leaving for the download, so returning to the
                // app does not show the prompt again.
                EventBus.getDefault().removeStickyEvent(eventUpdateAvaliable);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(eventUpdateAvaliable.downloadUrl.toString()));
                startActivity(intent);
            }
        };
        if (eventUpdateAvaliable.mandatory) {
            updateDialog = Dialogs.createInfoDialog(UpdateActivity.this, "Для корректной работы необходимо обновить приложение", "Доступно важное обновление");
            // Not cancelable, so the back key and taps outside cannot close it; only the buttons
            // can.
            updateDialog.setCancelable(false);
        } else {
            updateDialog = Dialogs.createInfoDialog(UpdateActivity.this, "Доступна новая версия приложения",
                    "Доступно обновление");
            updateDialog.setCancelable(false);
            DialogInterface.OnClickListener cancelOnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the neutral button removes the sticky event. The negative button just
                    // closes the dialog, so the prompt returns on the next start.
                    if (which == DialogInterface.BUTTON_NEUTRAL) {
                        EventBus.getDefault().removeStickyEvent(eventUpdateAvaliable);
                    }
                    dialog.dismiss();
                    updateDialog = null;
                }
            };

            updateDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Отмена", cancelOnClickListener);
            updateDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Отложить", cancelOnClickListener);
        }
        updateDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Обновить", updateOnClickListener);
        updateDialog.show();
    }

    public void onEvent(final EventWrongTimeOnDevice eventWrongTimeOnDevice) {
        Log.d(TAG, "onEvent() called with: " + "eventWrongTimeOnDevice = [" + eventWrongTimeOnDevice + "]");
        // Removed at once so the warning is not delivered again on the next registration.
        EventBus.getDefault().removeStickyEvent(eventWrongTimeOnDevice);
        AlertDialog timeDialog = Dialogs.createErrorDialog(this, "На Вашем устройстве не верно настроены часы. Перейдите в настройки и выставьте верное время - это важно для корректной работы приложения. \n Часовой пояс в Украине 'Восточноевропейское время (UTC+02:00)' ");
        // The positive button opens the system date settings; the negative one only closes the
        // dialog.
        timeDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Настройки", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
            }
        });

        timeDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Закрыть", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        timeDialog.show();
    }
}
