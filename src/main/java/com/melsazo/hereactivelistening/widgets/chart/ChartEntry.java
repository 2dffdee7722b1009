package com.melsazo.hereactivelistening.widgets.chart;

/**
 * One value of a set, with its label and its position in pixels on the chart.
 */
public class ChartEntry {

    final String mLabel;
    float mValue;
    float mX;
    /**
     * NaN until the chart first lays the entry out.
     */
    float mY = Float.NaN;

    ChartEntry(String label, float value) {
        mLabel = label;
        mValue = value;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public float getValue() {
        return mValue;
    }

    /**
     * Takes effect on the chart's next notifyDataUpdate.
     */
    public void setValue(float value) {
        mValue = value;
    }
}
