/*
 * Stand-in for MPAndroidChart 2.x (not served by any registry here): the legend of a chart, a
 * coloured box and a label a row. Only what the app calls, written from those calls.
 */
package com.github.mikephil.charting.components;

import java.util.List;

public class Legend {

    public List<Integer> customColors;
    public List<String> customLabels;
    public float textSize = 10f;

    public void setCustom(List<Integer> colors, List<String> labels) {
        this.customColors = colors;
        this.customLabels = labels;
    }

    public void setTextSize(float size) {
        this.textSize = size;
    }
}
