/*
 * Draws a square grid of evenly spaced horizontal and vertical lines, with an optional border
 * rectangle, in either a solid color or a linear or radial gradient. Construction reads the XML
 * attributes into fields and calls setup(), which rebuilds the three paints, the border rectangle
 * and the line spacing from those fields. onDraw only reads what setup() prepared. setup() runs
 * again on every size change and from several setters, so the paints and spacing follow the
 * current size, while onMeasure keeps the view square.
 */
package com.melsazo.hereactivelistening.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.melsazo.hereactivelistening.R;

public class GridSheetView extends View {

    /**
     * Count of horizontal lines placed strictly between the top and bottom edges; 5 when no
     * attribute overrides it.
     */
    int mHorLines = 5;
    int mVerLines = 5;

    boolean mDrawBox;
    int mBorderColor = 0;

    int mStartColor;
    /**
     * An end color of -1 selects a solid line in mStartColor; any other value turns on a gradient
     * from mStartColor to mEndColor.
     */
    int mEndColor = -1;
    boolean isRadialGradient;
    float mLineWidth;

    Paint mBorderPaint = new Paint();
    Paint mHorizLinePaint = new Paint();
    Paint mVertLinePaint = new Paint();

    RectF rectF = new RectF();

    /**
     * Line spacing computed in setup() and read by onDraw; both stay 0 until the view has a size.
     */
    float dx = 0;
    float dy = 0;

    public GridSheetView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        init(context, attrs, defaultStyle);
    }

    public GridSheetView(Context ctx) {
        // With null attributes init skips the TypedArray, so the field defaults stand: five lines
        // each way, no border, start color 0, solid lines and line width 0.
        this(ctx, null);
    }

    public GridSheetView(Context ctx, AttributeSet attrs) {
        // Passes mathSheetStyle as the default style attribute, so themed values apply when the
        // layout leaves an attribute out.
        this(ctx, attrs, R.attr.mathSheetStyle);
    }

    protected void init(Context ctx, AttributeSet attrs, int defStyle) {
        // Load attributes
        final Resources res = getResources();
        float density = ctx.getResources().getDisplayMetrics().density;
        if (attrs != null) {
            final TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.GridSheetView, defStyle, 0);

            // Each lookup falls back to the field's current value, so an attribute missing from
            // both the XML and the style leaves the default in place.
            mHorLines = a.getInteger(R.styleable.GridSheetView_horLines, mHorLines);
            mVerLines = a.getInteger(R.styleable.GridSheetView_verLines, mVerLines);
            mDrawBox = a.getBoolean(R.styleable.GridSheetView_drawBox, mDrawBox);
            mBorderColor = a.getColor(R.styleable.GridSheetView_borderColor, mBorderColor);
            mStartColor = a.getColor(R.styleable.GridSheetView_color1, mStartColor);
            mEndColor = a.getColor(R.styleable.GridSheetView_color2, mEndColor);
            isRadialGradient = a.getBoolean(R.styleable.GridSheetView_isRadialGradient, isRadialGradient);
            mLineWidth = a.getDimension(R.styleable.GridSheetView_lineWidth, mLineWidth);

            // Returns the TypedArray to the shared pool; it must not be read after this.
            a.recycle();
        }

        setup();

    }

    protected void setup() {

        // reset() clears any shader left by an earlier gradient, so setting mEndColor back to -1
        // really gives a solid line.
        mHorizLinePaint.reset();
        mHorizLinePaint.setStyle(Paint.Style.STROKE);
        mHorizLinePaint.setStrokeWidth(mLineWidth);

        mVertLinePaint.reset();
        mVertLinePaint.setStyle(Paint.Style.STROKE);
        mVertLinePaint.setStrokeWidth(mLineWidth);

        mBorderPaint.reset();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        // With the border off, the border paint keeps the reset() defaults, which onDraw never
        // uses in that case.
        if (mDrawBox) {
            mBorderPaint.setColor(mBorderColor);
            mBorderPaint.setStrokeWidth(mLineWidth);
        }

        // Before layout getWidth() and getHeight() are 0, so 10 keeps the gradients from having
        // zero length; onSizeChanged calls setup() again with the real size.
        int width = getWidth() == 0 ? 10 : getWidth();
        int height = getHeight() == 0 ? 10 : getHeight();

        if (mEndColor == -1) {

            mHorizLinePaint.setColor(mStartColor);
            mVertLinePaint.setColor(mStartColor);

        } else {

            if (!isRadialGradient) {
                // Horizontal lines shade left to right across the width, vertical lines top to
                // bottom across the height.
                mHorizLinePaint.setShader(new LinearGradient(0, 0, width, 0, mStartColor, mEndColor, Shader.TileMode.MIRROR));
                mVertLinePaint.setShader(new LinearGradient(0, 0, 0, height, mStartColor, mEndColor, Shader.TileMode.MIRROR));
            } else {
                // Both radial gradients centre on the top middle: with a width of 500 the centre
                // is (250, 0) and horizontal lines get radius 400, while vertical lines use 0.8 of
                // the height. width / 2 is integer division, so a width of 501 also gives 250.
                mHorizLinePaint.setShader(new RadialGradient(width / 2, 0, width * 0.8f, mStartColor, mEndColor, Shader.TileMode.MIRROR));
                mVertLinePaint.setShader(new RadialGradient(width / 2, 0, height * 0.8f, mStartColor, mEndColor, Shader.TileMode.MIRROR));
            }

        }

        // The border rectangle covers the whole view and is drawn as-is by onDraw.
        rectF.set(0, 0, width, height);
        // Lines are spaced evenly, with none on the edges. For example, a width of 600 with 5
        // vertical lines gives dx = 100, so they fall at x = 100 to 500. These use
        // getWidth()/getHeight(), not the placeholder, so both are 0 until layout.
        dx = getWidth() * 1.0f / (mVerLines + 1);
        dy = getHeight() * 1.0f / (mHorLines + 1);

        invalidate();

    }

    @Override
    protected void onSizeChanged(int width, int height, int width0, int height0) {
        super.onSizeChanged(width, height, width0, height0);
        // Needed so the spacing, gradient extents and border match the new size.
        setup();
    }

    @Override
    protected void onMeasure(int w, int h) {

        int width = MeasureSpec.getSize(w);
        int height = MeasureSpec.getSize(h);

        // The smaller offered size is used for both sides, and the spec modes are ignored: offered
        // 600 by 800, the view measures 600 by 600.
        int size = width <= height ? width : height;

        setMeasuredDimension(size, size);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mDrawBox) {
            canvas.drawRect(rectF, mBorderPaint);
        }

        // i runs from 1 to the count, so no line lands on y = 0 or y = getHeight(); with height
        // 600 and 5 lines, dy = 100 gives y = 100 to 500.
        for (int i = 1; i <= mHorLines; i++)
            canvas.drawLine(0, dy * i, getWidth(), dy * i, mHorizLinePaint);

        for (int i = 1; i <= mVerLines; i++)
            canvas.drawLine(i * dx, 0, dx * i, getHeight(), mVertLinePaint);
    }

    /**
     * @return the mVerLines
     */
    public int getNumVerticalLines() {
        return mVerLines;
    }

    /**
     * @param vertLines the number of vertical lines to set
     */
    public void setNumVerticalLines(int vertLines) {
        // setup() recomputes dx, so the next draw uses the new count.
        mVerLines = vertLines;
        setup();
    }

    /**
     * @return the mHorLines
     */
    public int getHorizontalLines() {
        return mHorLines;
    }

    /**
     * @param horLines the number of horizontal lines to set
     */
    public void setNumHorizontalLines(int horLines) {
        mHorLines = horLines;
        setup();
    }

    /**
     * @return the mDrawBox
     */
    public boolean willDrawBorder() {
        return mDrawBox;
    }

    /**
     * @param drawBox whether the border should be drawn
     */
    public void shouldDrawBorder(boolean drawBox) {
        // onDraw reads the flag at the next draw, but the border paint only gets its color and
        // width when setup() runs with the flag on.
        mDrawBox = drawBox;
    }

    /**
     * @return the mBorderColor
     */
    public int getBorderColor() {
        return mBorderColor;
    }

    /**
     * @param borderColor the border color to set
     */
    public void setBorderColor(int borderColor) {
        this.mBorderColor = borderColor;
        setup();
    }

    /**
     * @return the mStartColor
     */
    public int getColor1() {
        return mStartColor;
    }

    /**
     * @param startColor the start color to set
     */
    public void setColor1(int startColor) {
        // Stored only; the paints pick it up the next time setup() runs, for example from a size
        // change or setColor2.
        this.mStartColor = startColor;
    }

    /**
     * @return the mEndColor
     */
    public int getColor2() {
        return mEndColor;
    }

    /**
     * @param endColor the end color to set
     */
    public void setColor2(int endColor) {
        this.mEndColor = endColor;
        setup();
    }

    public boolean isRadialGradient() {
        return isRadialGradient;
    }

    public void setRadialGradient(boolean radialGradient) {
        // As with setColor1, this takes effect on the next setup() call.
        isRadialGradient = radialGradient;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setLineWidth(float width) {
        // As with setColor1, the stroke width is applied on the next setup() call.
        this.mLineWidth = width;
    }
}
