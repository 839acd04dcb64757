/*
 * Stand-in for MPAndroidChart 2.x (not served by any registry here): writes a chart value with a
 * fixed number of decimals. Only what the app calls, written from those calls.
 */
package com.github.mikephil.charting.formatter;

import java.util.Locale;

public class DefaultValueFormatter {

    private final int digits;

    public DefaultValueFormatter(int digits) {
        this.digits = digits;
    }

    public String getFormattedValue(float value) {
        return String.format(Locale.US, "%." + digits + "f", value);
    }
}
