package util;

import android.text.TextUtils;

/** String helpers. */
public final class StringUtils {
    private StringUtils() {
    }

    /** Equal contents; two nulls are equal. */
    public static boolean equal(CharSequence a, CharSequence b) {
        return TextUtils.equals(a, b);
    }
}
