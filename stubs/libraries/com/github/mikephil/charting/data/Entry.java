/*
 * Stand-in for MPAndroidChart 2.x (not served by any registry here): one value of a chart at an
 * x index. Only what the app calls, written from those calls.
 */
package com.github.mikephil.charting.data;

public class Entry {

    public final float value;
    public final int xIndex;

    public Entry(float value, int xIndex) {
        this.value = value;
        this.xIndex = xIndex;
    }
}
