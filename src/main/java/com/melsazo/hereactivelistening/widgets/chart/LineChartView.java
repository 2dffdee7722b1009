/*
 * Draws every set of the chart as a line. For each set it sets the shared line paint's width and
 * optional vertical gradient, strokes a path through the entries' current positions, then draws a
 * dot and an optional drawable on each entry. Both paints are reused, so each set's settings
 * replace the previous set's before it is drawn. Every added set must be a LineSet, or the cast
 * throws ClassCastException.
 */
package com.melsazo.hereactivelistening.widgets.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * Draws each LineSet as a straight or smooth line with a dot on every entry.
 */
public class LineChartView extends ChartView {

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    {
        // Stroke-only with round caps, so the path is outlined rather than filled.
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public LineChartView(Context context) {
        super(context);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDrawChart(Canvas canvas, ArrayList<ChartSet> data) {
        for (ChartSet chartSet : data) {
            LineSet set = (LineSet) chartSet;
            mLinePaint.setStrokeWidth(set.mThickness);
            // The gradient spans the inner chart's height, so colors stay fixed on screen rather
            // than following the line. null clears the previous set's gradient.
            mLinePaint.setShader(set.mGradientColors == null ? null : new LinearGradient(
                    0, getInnerChartTop(), 0, getInnerChartBottom(),
                    set.mGradientColors, set.mGradientPositions, Shader.TileMode.CLAMP));
            if (set.mSmooth) {
                drawSmoothLine(canvas, set);
            } else {
                drawLine(canvas, set);
            }

            mDotsPaint.setColor(set.mDotsColor);
            // Dots are drawn after the line, so they sit on top of it.
            for (int i = set.getBegin(); i < set.getEnd(); i++) {
                ChartEntry entry = set.getEntry(i);
                canvas.drawCircle(entry.getX(), entry.getY(), set.mDotsRadius, mDotsPaint);
                if (set.mDotsDrawable != null) {
                    // Integer halves: an odd size such as 25 gives 12, so the drawable is drawn at
                    // 24 by 24.
                    int halfWidth = set.mDotsDrawable.getIntrinsicWidth() / 2;
                    int halfHeight = set.mDotsDrawable.getIntrinsicHeight() / 2;
                    set.mDotsDrawable.setBounds(
                            (int) entry.getX() - halfWidth, (int) entry.getY() - halfHeight,
                            (int) entry.getX() + halfWidth, (int) entry.getY() + halfHeight);
                    set.mDotsDrawable.draw(canvas);
                }
            }
        }
    }

    protected void drawLine(Canvas canvas, LineSet set) {
        drawPath(canvas, set, false);
    }

    /**
     * Curves between entries with flat tangents at each entry.
     */
    protected void drawSmoothLine(Canvas canvas, LineSet set) {
        drawPath(canvas, set, true);
    }

    private void drawPath(Canvas canvas, LineSet set, boolean smooth) {
        Path path = new Path();
        for (int i = set.getBegin(); i < set.getEnd(); i++) {
            ChartEntry entry = set.getEntry(i);
            // The first entry only starts the path, without a segment.
            if (i == set.getBegin()) {
                path.moveTo(entry.getX(), entry.getY());
            } else if (smooth) {
                ChartEntry prev = set.getEntry(i - 1);
                // Both control points share the horizontal midpoint, one at each entry's height,
                // so the curve leaves and arrives level. From (0, 100) to (40, 60) the controls
                // are (20, 100) and (20, 60).
                float midX = (prev.getX() + entry.getX()) / 2;
                path.cubicTo(midX, prev.getY(), midX, entry.getY(), entry.getX(), entry.getY());
            } else {
                path.lineTo(entry.getX(), entry.getY());
            }
        }
        canvas.drawPath(path, mLinePaint);
    }

    /**
     * Would fill the area between the line path and startY; LineSets have no fill (hasFill and
     * hasGradientFill are false), so there is nothing to draw.
     */
    protected void drawBackground(Canvas canvas, Path path, LineSet set, float startY) {
    }

    /**
     * The line paint, set up for the set being drawn.
     */
    protected Paint getLinePaint() {
        return mLinePaint;
    }
}
