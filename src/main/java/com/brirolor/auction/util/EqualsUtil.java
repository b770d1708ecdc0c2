package com.brirolor.auction.util;

/**
 * Field comparisons for equals implementations.
 */
public class EqualsUtil {

    public static boolean areEqual(long a, long b) {
        return a == b;
    }

    public static boolean areEqual(boolean a, boolean b) {
        return a == b;
    }

    /**
     * Two nulls are equal.
     */
    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
