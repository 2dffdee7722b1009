package com.melsazo.hereactivelistening.widgets.chart;

import android.graphics.drawable.Drawable;

/**
 * A set drawn as a line through its entries, with a dot on each entry. The setters chain.
 */
public class LineSet extends ChartSet {

    float mThickness;
    int[] mGradientColors;
    float[] mGradientPositions;
    Drawable mDotsDrawable;
    int mDotsColor;
    float mDotsRadius;
    boolean mSmooth;

    public LineSet(String[] labels, float[] values) {
        super(labels, values);
    }

    public LineSet setThickness(float thickness) {
        mThickness = thickness;
        return this;
    }

    /**
     * Colors the line with a vertical gradient; positions run from 0 at the inner chart top to 1
     * at its bottom.
     */
    public LineSet configureGradientForLine(int[] colors, float[] positions) {
        mGradientColors = colors;
        mGradientPositions = positions;
        return this;
    }

    /**
     * Drawn at its intrinsic size, centred on each entry, over the dot circle.
     */
    public LineSet setDotsDrawable(Drawable drawable) {
        mDotsDrawable = drawable;
        return this;
    }

    public LineSet setDotsColor(int color) {
        mDotsColor = color;
        return this;
    }

    public LineSet setDotsRadius(float radius) {
        mDotsRadius = radius;
        return this;
    }

    public LineSet setSmooth(boolean smooth) {
        mSmooth = smooth;
        return this;
    }

    /**
     * The whole set is always drawn, from entry 0 up to but excluding getEnd().
     */
    public int getBegin() {
        return 0;
    }

    public int getEnd() {
        return size();
    }

    /**
     * Sets here are lines only; no area under them can be filled.
     */
    public boolean hasFill() {
        return false;
    }

    public boolean hasGradientFill() {
        return false;
    }
}
