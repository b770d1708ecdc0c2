/*
 * Answers whether a notification kind is muted by reading boolean switches from the default
 * SharedPreferences, with keys taken from string resources. Event and message checks pick a switch
 * by the event's class type or by whether a message is a new order, and treat an unset switch as
 * enabled.
 */
package com.brirolor.auction.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brirolor.auction.R;
import com.brirolor.auction.network.model.Event;
import com.brirolor.auction.network.model.Message;

import timber.log.Timber;

public class SettingsController {

    /**
     * Returns the opinion switch's stored value itself, false when unset, whereas the other
     * methods negate a switch that defaults to true.
     */
    public static boolean isSoundsMuted(Context context) {
        SharedPreferences prfs = PreferenceManager.getDefaultSharedPreferences(context);
        return prfs.getBoolean(context.getString(R.string.pref_key_notif_opinion), false);
    }

    /**
     * Class type is matched ignoring case; "user" is only logged and, like any unmatched type, is
     * reported as not muted.
     */
    public static boolean isEventsMuted(Context context, Event e) {
        Timber.d("isEventsMuted() called with: e = [" + e + "]");

        SharedPreferences prfs = PreferenceManager.getDefaultSharedPreferences(context);

        if (e.classType.equalsIgnoreCase("auction")) {
            if (!prfs.getBoolean(context.getString(R.string.pref_key_notif_bids), true))
                return true;

        } else if (e.classType.equalsIgnoreCase("club")) {
            if (!prfs.getBoolean(context.getString(R.string.pref_key_notif_club), true))
                return true;

        } else if (e.classType.equalsIgnoreCase("opinion")) {
            if (!prfs.getBoolean(context.getString(R.string.pref_key_notif_opinion), true))
                return true;

        } else if (e.classType.equalsIgnoreCase("user")) {
            Timber.e("showEventsNoification: + USER" + e);
        } else if (e.classType.equalsIgnoreCase("used")) {
            if (!prfs.getBoolean(context.getString(R.string.pref_key_notif_orders), true))
                return true;
        }
        return false;
    }

    /**
     * A sell message in ORDER_STATUS_NEW follows the orders switch; every other message follows
     * the messages switch.
     */
    public static boolean isMessageMuted(Context context, Message message) {
        boolean isMuted;
        SharedPreferences prfs = PreferenceManager.getDefaultSharedPreferences(context);

        // заказ
        if (message.isSellMessage() && message.orderStatus == Message.ORDER_STATUS_NEW) {
            isMuted = !prfs.getBoolean(context.getString(R.string.pref_key_notif_orders), true);
        } else {
            isMuted = !prfs.getBoolean(context.getString(R.string.pref_key_notif_messages), true);
        }
        return isMuted;
    }

    /**
     * проверяет, отключены ли уведомления о заказах
     *
     * @return true если заказы не включены
     */
    public static boolean isOrdersMuted(Context context) {
        SharedPreferences prfs = PreferenceManager.getDefaultSharedPreferences(context);
        return !prfs.getBoolean(context.getString(R.string.pref_key_notif_orders), true);
    }
}
