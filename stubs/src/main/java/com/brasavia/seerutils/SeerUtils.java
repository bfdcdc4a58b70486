/*
 * Stand-in for the maker's utility library, which cannot be had. Written from this project's
 * callers only: the number formatting of the field-count label.
 */
package com.brasavia.seerutils;

import java.text.NumberFormat;
import java.util.Locale;

public final class SeerUtils {

    private SeerUtils() {
    }

    /**
     * Formats a number with grouping separators, for example 1234 as "1,234".
     * @param n number to format
     * @return the formatted number
     */
    public static String formatNumber(int n) {
        return NumberFormat.getIntegerInstance(Locale.US).format(n);
    }
}
