package com.brirolor.auction.util;

import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.TextView;

import com.brirolor.auction.R;

/**
 * Input checks for the forms and small text helpers.
 */
public class TextUtils {

    public static final int VALUE_TYPE_NOT_EMPTY = 0;
    public static final int VALUE_TYPE_EMAIL = 1;
    public static final int VALUE_TYPE_PASSWORD = 2;
    public static final int VALUE_TYPE_NAME = 3;

    /**
     * The same minimum the password fields show as their character counter.
     */
    private static final int PASSWORD_MIN_LENGTH = 6;

    /**
     * Checks the field without showing anything.
     */
    public static boolean checkValue(EditText editText, int valueType) {
        String value = editText.getText().toString();
        switch (valueType) {
            case VALUE_TYPE_EMAIL:
                return Patterns.EMAIL_ADDRESS.matcher(value).matches();
            case VALUE_TYPE_PASSWORD:
                return value.length() >= PASSWORD_MIN_LENGTH;
            default:
                return value.trim().length() > 0;
        }
    }

    public static boolean checkvalueAndDisplayError(EditText editText, int valueType) {
        int errorRes;
        switch (valueType) {
            case VALUE_TYPE_EMAIL:
                errorRes = R.string.error_field_email;
                break;
            case VALUE_TYPE_PASSWORD:
                errorRes = R.string.error_field_password;
                break;
            case VALUE_TYPE_NAME:
                errorRes = R.string.error_field_name;
                break;
            default:
                errorRes = R.string.error_field_empty;
        }
        return checkvalueAndDisplayError(editText, valueType, editText.getContext().getString(errorRes));
    }

    /**
     * Shows errorText on the field when the check fails and clears the error when it passes.
     */
    public static boolean checkvalueAndDisplayError(EditText editText, int valueType, String errorText) {
        boolean valid = checkValue(editText, valueType);
        editText.setError(valid ? null : errorText);
        return valid;
    }

    /**
     * True when the text has leading or trailing whitespace.
     */
    public static boolean isTrimable(String text) {
        return text != null && !text.equals(text.trim());
    }

    /**
     * Sets text on the view and colours the characters from start to end.
     */
    public static void setColor(TextView view, String text, int start, int end, int color) {
        view.setText(text, TextView.BufferType.SPANNABLE);
        Spannable spannable = (Spannable) view.getText();
        spannable.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static boolean isInteger(String text) {
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Turns escape sequences (such as \n, \t, \" and unicode escapes) into the characters they stand
     * for, so escaped Cyrillic in a logged body becomes readable. Unknown escapes are kept as is.
     */
    public static String unescapeJavaString(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch != '\\' || i + 1 >= text.length()) {
                sb.append(ch);
                continue;
            }
            char next = text.charAt(i + 1);
            switch (next) {
                case 'b':
                    sb.append('\b');
                    break;
                case 'f':
                    sb.append('\f');
                    break;
                case 'n':
                    sb.append('\n');
                    break;
                case 'r':
                    sb.append('\r');
                    break;
                case 't':
                    sb.append('\t');
                    break;
                case '"':
                case '\'':
                case '\\':
                case '/':
                    sb.append(next);
                    break;
                case 'u':
                    if (i + 5 < text.length()) {
                        try {
                            sb.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                            i += 5;
                            continue;
                        } catch (NumberFormatException e) {
                            // not a unicode escape, kept as is below
                        }
                    }
                    sb.append(ch).append(next);
                    break;
                default:
                    sb.append(ch).append(next);
            }
            i++;
        }
        return sb.toString();
    }
}
