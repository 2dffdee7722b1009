/*
 * Draws a filled bar from the left edge whose width is the battery fraction of the view width, or
 * a full-width bar while charging. Setters store the state and call invalidate so onDraw repaints,
 * and the charging setter also attaches or clears an animation loaded from resources. The bar
 * colour comes from a layout attribute that is read once when the view is built, with light grey
 * as the fallback.
 */
package com.melsazo.hereactivelistening.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.FloatRange;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.melsazo.hereactivelistening.R;

public class BatteryLevelIndicator extends View {

    private Paint mLinePaint;
    /**
     * Battery level from 0 to 1. It starts at 0.8 until setBatteryFraction is called, and it is
     * kept while charging, so the bar returns to it when charging ends.
     */
    private float mFraction;
    private boolean mCharging;

    public BatteryLevelIndicator(Context context) {
        super(context);
        init(context, null, 0);
    }

    public BatteryLevelIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public BatteryLevelIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    protected void init(Context context, AttributeSet attrs, int defStyleAttr) {
        mFraction = 0.8f;
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.BatteryLevelIndicator, 0, 0);

        int lineColor = a.getColor(R.styleable.BatteryLevelIndicator_batteryLineColor, Color.LTGRAY);

        a.recycle();

        mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.FILL);
        mLinePaint.setAntiAlias(true);
        mLinePaint.setColor(lineColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float widthFraction = mCharging ? 1.0f : mFraction;
        // The bar width is the fraction times the view width. With a 200 px wide view and a
        // fraction of 0.25, the bar spans 0 to 50 px over the full height.
        canvas.drawRect(0, 0, widthFraction * getWidth(), getHeight(), mLinePaint);
    }

    public void setBatteryFraction(@FloatRange(from = 0, to = 1) float fraction) {
        mFraction = fraction;
        invalidate();
    }

    public void setCharging(boolean charging) {
        // The charging state is stored before the redraw, because onDraw reads it to choose a
        // full-width bar.
        mCharging = charging;
        if (charging) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_battery_indicator_charging);
            setAnimation(animation);
        } else {
            clearAnimation();
        }
        invalidate();
    }

    public boolean isCharging() {
        return mCharging;
    }
}
