/*
 * Static availability helpers; updateAvaliability does nothing and isAvaliable always returns
 * false.
 */
package com.brirolor.auction.util;

public class ValidityUtils {


    public static void updateAvaliability(boolean isAvaliable, String key) {
    }

    public static boolean isAvaliable(String key, int intervalHours) {
        return false;
    }
}
