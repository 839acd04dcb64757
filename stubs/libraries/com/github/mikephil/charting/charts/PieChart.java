/*
 * Stand-in for MPAndroidChart 2.x's PieChart (not served by any registry here), written from the
 * app's calls: a plain drawing of one slice per entry, sized by its value, in the data set's
 * colours, with the hole, the centre text and the legend under the pie. No touch, no animation.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;

import java.util.ArrayList;
import java.util.List;

public class PieChart extends View {

    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private PieData data;
    private boolean drawHole = true;
    private float holeRadiusPercent = 50f;
    private float transparentCircleRadiusPercent = 55f;
    private String description = "";
    private String centerText = "";

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadiusPercent = percent;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCenterText(String text) {
        centerText = text;
    }

    public void setData(PieData data) {
        this.data = data;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        // The stand-in takes no touch, so there is nothing to highlight.
    }

    public Legend getLegend() {
        return legend;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, unlike MPAndroidChart, whose chart draws its
        // no-data text.
        if (data == null || data.dataSet.entries.isEmpty()) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float textSize = legend.textSize * density;
        List<Entry> entries = data.dataSet.entries;
        List<Integer> colors = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        if (legend.customLabels != null) {
            colors.addAll(legend.customColors);
            labels.addAll(legend.customLabels);
        } else {
            for (int i = 0; i < entries.size() && i < data.xVals.size(); i++) {
                colors.add(colorOf(i));
                labels.add(data.xVals.get(i));
            }
        }
        float legendHeight = labels.size() * textSize * 1.6f;
        float size = Math.min(getWidth(), getHeight() - legendHeight);
        if (size <= 0) {
            return;
        }
        float radius = size / 2f;
        float cx = getWidth() / 2f;
        float cy = radius;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        float total = 0;
        for (Entry entry : entries) {
            total += entry.value;
        }
        paint.setStyle(Paint.Style.FILL);
        float start = 270f;
        for (int i = 0; i < entries.size(); i++) {
            float value = entries.get(i).value;
            float sweep = total == 0 ? 0 : 360f * value / total;
            paint.setColor(colorOf(i));
            canvas.drawArc(oval, start, sweep, true, paint);
            if (data.dataSet.drawValues) {
                double middle = Math.toRadians(start + sweep / 2);
                paint.setColor(data.valueTextColor);
                paint.setTextSize(data.dataSet.valueTextSize * density);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(data.valueFormatter.getFormattedValue(value),
                        cx + (float) (Math.cos(middle) * radius * 0.7), cy + (float) (Math.sin(middle) * radius * 0.7), paint);
            }
            start += sweep;
        }

        if (drawHole) {
            paint.setColor(Color.argb(100, 255, 255, 255));
            canvas.drawCircle(cx, cy, radius * transparentCircleRadiusPercent / 100f, paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius * holeRadiusPercent / 100f, paint);
        }
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(centerText, cx, cy + textSize / 3, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        float y = size + textSize * 1.4f;
        for (int i = 0; i < labels.size(); i++) {
            paint.setColor(colors.get(i % colors.size()));
            canvas.drawRect(0, y - textSize, textSize, y, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(labels.get(i), textSize * 1.5f, y, paint);
            y += textSize * 1.6f;
        }
        if (!description.isEmpty()) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth(), getHeight() - textSize / 2, paint);
        }
    }

    /** The data set's colours repeat when there are fewer of them than slices. */
    private int colorOf(int i) {
        List<Integer> colors = data.dataSet.colors;
        return colors.isEmpty() ? Color.GRAY : colors.get(i % colors.size());
    }
}
