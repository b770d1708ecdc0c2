package com.brirolor.auction.util;

import java.util.Comparator;

/**
 * Compares strings so that runs of digits compare as numbers: "98" before "104", "S2" before
 * "S10". Other runs compare as plain text.
 */
public class AlphanumComparator implements Comparator<String> {

    @Override
    public int compare(String s1, String s2) {
        int i1 = 0;
        int i2 = 0;
        while (i1 < s1.length() && i2 < s2.length()) {
            String chunk1 = chunk(s1, i1);
            String chunk2 = chunk(s2, i2);
            i1 += chunk1.length();
            i2 += chunk2.length();

            int result;
            if (Character.isDigit(chunk1.charAt(0)) && Character.isDigit(chunk2.charAt(0))) {
                String n1 = stripZeros(chunk1);
                String n2 = stripZeros(chunk2);
                result = n1.length() - n2.length();
                if (result == 0) {
                    result = n1.compareTo(n2);
                }
            } else {
                result = chunk1.compareTo(chunk2);
            }
            if (result != 0) {
                return result;
            }
        }
        return (s1.length() - i1) - (s2.length() - i2);
    }

    /**
     * The run of digits or of other characters that starts at index.
     */
    private static String chunk(String s, int index) {
        boolean digits = Character.isDigit(s.charAt(index));
        int end = index + 1;
        while (end < s.length() && Character.isDigit(s.charAt(end)) == digits) {
            end++;
        }
        return s.substring(index, end);
    }

    private static String stripZeros(String digits) {
        int i = 0;
        while (i < digits.length() - 1 && digits.charAt(i) == '0') {
            i++;
        }
        return digits.substring(i);
    }
}
