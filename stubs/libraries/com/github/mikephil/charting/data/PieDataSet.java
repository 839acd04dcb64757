/*
 * Stand-in for MPAndroidChart 2.x (not served by any registry here): the slices of a pie chart
 * with their colours. Only what the app calls, written from those calls.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

    public final List<Entry> entries;
    public final String label;
    public List<Integer> colors = new ArrayList<>();
    public boolean drawValues = true;
    public float valueTextSize = 17f;

    public PieDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }
}
