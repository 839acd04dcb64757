/*
 * Stand-in for MPAndroidChart 2.x (not served by any registry here): a pie data set with the
 * label of each slice. Only what the app calls, written from those calls.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.DefaultValueFormatter;

import java.util.List;

public class PieData {

    public final List<String> xVals;
    public final PieDataSet dataSet;
    public DefaultValueFormatter valueFormatter = new DefaultValueFormatter(1);
    public int valueTextColor = Color.BLACK;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public void setValueFormatter(DefaultValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public void setValueTextSize(float size) {
        dataSet.setValueTextSize(size);
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }
}
