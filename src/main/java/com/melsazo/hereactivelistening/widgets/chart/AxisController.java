package com.melsazo.hereactivelistening.widgets.chart;

/**
 * The vertical axis: maps values between the border values to y positions between the inner
 * chart bottom and top. The chart sets the positions on every layout.
 */
public class AxisController {

    public enum LabelPosition {
        NONE,
        OUTSIDE
    }

    LabelPosition mLabelPosition = LabelPosition.OUTSIDE;
    int mMinValue = 0;
    int mMaxValue = 1;
    int mStep = 1;
    float mTop;
    float mBottom;
    float mLabelsX;

    /**
     * The x where the value labels start: the chart's left edge.
     */
    public float getLabelsHorizontalPosition() {
        return mLabelsX;
    }

    public float posToValue(float pos) {
        return mMinValue + (mBottom - pos) / (mBottom - mTop) * (mMaxValue - mMinValue);
    }

    float valueToPos(float value) {
        return mBottom - (value - mMinValue) / (mMaxValue - mMinValue) * (mBottom - mTop);
    }
}
