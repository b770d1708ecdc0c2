/*
 * Handles the broadcast sent when a message or event notification is swiped away and deletes all
 * pending rows of that type. Any other type value is ignored, as is the id extra.
 */
package com.brirolor.auction.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationDismissedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int notificationType = intent.getExtras().getInt(NotificationController.NOTIFICATION_TYPE_KEY);

        if(notificationType == NotificationController.NOTIF_ID_MESSAGE){
            NotificationController.clearPendingMessages(context);
        } else if(notificationType == NotificationController.NOTIF_ID_EVENT){
            NotificationController.clearPendingEvents(context);
        }

    }
}
