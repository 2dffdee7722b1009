// Stand-in for SeekArc (com.triggertrap.seekarc): an open arc (gap at the bottom) with a progress
// sweep and a thumb; dragging sets the progress from the touch angle.
package com.triggertrap.seekarc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class SeekArc extends View {
    /**
     * The arc is fixed at 270 degrees starting at 135, and the constructor reads no XML
     * attributes, whereas the library's SeekArc takes start angle, sweep, rotation, colours and
     * widths from its attributes.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float thumbRadius;
    private int max = 100;
    private int progress;
    private OnSeekArcChangeListener listener;

    public SeekArc(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekArc(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        TypedValue accent = new TypedValue();
        boolean themed = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);
        trackPaint.setColor(0xFFCCCCCC);
        progressPaint.setColor(themed ? accent.data : 0xFF33B5E5);
        for (Paint paint : new Paint[] {trackPaint, progressPaint}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4 * density);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        this.listener = listener;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    private void updateProgress(int value, boolean fromUser) {
        value = Math.max(0, Math.min(max, value));
        if (fromUser && value == progress) {
            return;
        }
        progress = value;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float cx = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = Math.min(cx - getPaddingLeft(), cy - getPaddingTop()) - thumbRadius;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float sweep = max > 0 ? SWEEP_ANGLE * progress / max : 0;
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        canvas.drawArc(oval, START_ANGLE, sweep, false, progressPaint);
        double thumbAngle = Math.toRadians(START_ANGLE + sweep);
        progressPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(oval.centerX() + oval.width() / 2 * (float) Math.cos(thumbAngle),
                oval.centerY() + oval.height() / 2 * (float) Math.sin(thumbAngle), thumbRadius, progressPaint);
        progressPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // fall through
            case MotionEvent.ACTION_MOVE:
                updateProgress(progressAt(event.getX(), event.getY()), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
        }
        return false;
    }

    private int progressAt(float x, float y) {
        double angle = Math.toDegrees(Math.atan2(y - oval.centerY(), x - oval.centerX())) - START_ANGLE;
        angle = (angle + 720) % 360;
        // A touch in the gap snaps to the nearer end in this stub; the library's SeekArc leaves
        // the progress unchanged for a touch outside the arc.
        if (angle > SWEEP_ANGLE) {
            return angle > SWEEP_ANGLE + (360 - SWEEP_ANGLE) / 2 ? 0 : max;
        }
        return (int) Math.round(angle / SWEEP_ANGLE * max);
    }
}
