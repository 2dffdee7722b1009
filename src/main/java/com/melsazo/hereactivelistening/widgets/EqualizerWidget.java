/*
 * Shows equalizer gains in dB as a smooth curve with draggable dots on a square chart. Values are
 * mapped onto the chart's -1 to 1 range, scaling by the maximum above zero and by the minimum
 * below, and are mapped back to dB when a drag changes an entry. onDrawChart adds a pressed-entry
 * guide, a zero line, a zero label and ticks before the base chart draws the data. onTouchEvent
 * turns vertical drags on a pressed entry into reported value changes and passes other touches to
 * a double-tap detector. Both mappings divide by the dB limits, so setMinValue and setMaxValue
 * come before data is added.
 */
package com.melsazo.hereactivelistening.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.widgets.chart.AxisController;
import com.melsazo.hereactivelistening.widgets.chart.ChartEntry;
import com.melsazo.hereactivelistening.widgets.chart.ChartSet;
import com.melsazo.hereactivelistening.widgets.chart.ChartView;
import com.melsazo.hereactivelistening.widgets.chart.LineChartView;
import com.melsazo.hereactivelistening.widgets.chart.LineSet;
import com.melsazo.hereactivelistening.widgets.chart.animation.Animation;
import com.melsazo.hereactivelistening.widgets.chart.listener.OnEntryClickListener;
import com.melsazo.hereactivelistening.widgets.chart.tools.Tools;

import java.util.ArrayList;
import java.util.Arrays;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * ChartView implementation
 *
 * @see LineChartView
 */
public class EqualizerWidget extends LineChartView implements OnEntryClickListener{

    private int mBottomGradientColor;
    private int mTopGradientColor;
    private int mMidGradientColor;

    private float mLineThickness;
    private float mDotThickness;
    private Drawable mDotsDrawable;
    private int mDotColor;
    private Paint mPressedEntryLinePaint;
    private Paint mGridPaint;
    private Paint mLabelsPaint;
    private Paint mTickPaint;

    private float mLabelsFontSize;
    private float mTickLength;

    /**
     * Gain limits in dB. Both start at 0 and are read back truncated to int through getMinimumDb
     * and getMaximumDb.
     */
    private float mMaxValue; // dB
    private float mMinValue; // dB
    private String mZeroDbTick;
    private int mNumTicks = 3;

    /**
     * Read from the chart_touchDeselectTimeout attribute. It stays 0 when the view is built
     * without attributes.
     */
    private int mDeselectTimeoutMillis;

    private OnDoubleClickListener mDoubleClickListener;
    GestureDetector mGestureDetector;

    GestureDetector.SimpleOnGestureListener mGestureListener =
            new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (mDoubleClickListener != null) {
                        mDoubleClickListener.onDoubleClick(EqualizerWidget.this);
                    }
                    return false;
                }
            };
    /**
     * Vertical offset between the finger and the dragged dot. It is captured on the first move of
     * a drag so the dot keeps its distance from the finger instead of jumping under it.
     */
    private float yDelta = -1;



    private boolean isDragging = false;
    private OnEqEntryValueChangedListener mOnEqEntryValueChangedListener;

    public EqualizerWidget(Context context) {
        super(context);

        init(context, null);
    }

    public EqualizerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {

        mGestureDetector = new GestureDetector(context, mGestureListener);

        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ChartAttrs);

            mDeselectTimeoutMillis = typedArray.getInt(R.styleable.ChartAttrs_chart_touchDeselectTimeout, 0);
            // The 20 px default applies only when attributes are present. With a null AttributeSet
            // the label size stays 0.
            mLabelsFontSize = typedArray.getDimension(R.styleable.ChartAttrs_chart_fontSize, 20);

            typedArray.recycle();
        }

        final Typeface typeface = TypefaceUtils.load(getContext().getAssets(),
        context.getString(R.string.font_path_gotham_light));

        mDotColor = ContextCompat.getColor(getContext(), R.color.live_eq_dot_color);
        mBottomGradientColor = ContextCompat.getColor(getContext(), R.color.live_eq_gradient_bottom);
        mMidGradientColor = ContextCompat.getColor(getContext(), R.color.live_eq_gradient_mid);
        mTopGradientColor = ContextCompat.getColor(getContext(), R.color.live_eq_gradient_top);

        mLineThickness = getContext().getResources().getDimension(R.dimen.live_eq_chart_line_thickness);
        mDotThickness = getContext().getResources().getDimension(R.dimen.live_eq_chart_dot_thickness);

        int gridColor = ContextCompat.getColor(getContext(), R.color.live_eq_grid_color);
        int labelsColor = ContextCompat.getColor(getContext(), R.color.live_eq_labels_color);
        float axisLabelsSpacing  = getContext().getResources().getDimension(R.dimen.live_eq_chart_axis_label_dist);

        mLabelsPaint = new Paint();
        mLabelsPaint.setTypeface(typeface);
        mLabelsPaint.setColor(labelsColor);
        mLabelsPaint.setAntiAlias(true);
        mLabelsPaint.setTextSize(mLabelsFontSize);
        mZeroDbTick = context.getString(R.string.live_eq_zero_db_tick);
        mTickLength = context.getResources().getDimension(R.dimen.live_eq_chart_ticks_length);

        mGridPaint = new Paint();
        mGridPaint.setColor(gridColor);
        mGridPaint.setStyle(Paint.Style.STROKE);
        mGridPaint.setAntiAlias(true);
        mGridPaint.setStrokeCap(Paint.Cap.ROUND);
        mGridPaint.setStrokeWidth(Tools.fromDpToPx(0.5f));

        mTickPaint = new Paint(mGridPaint);
        mTickPaint.setColor(labelsColor);

        mPressedEntryLinePaint = new Paint();
        mPressedEntryLinePaint.setColor(gridColor);
        mPressedEntryLinePaint.setStyle(Paint.Style.STROKE);
        mPressedEntryLinePaint.setAntiAlias(true);
        mPressedEntryLinePaint.setStrokeWidth(Tools.fromDpToPx(1f));
        mPressedEntryLinePaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));

        mDotsDrawable = ContextCompat.getDrawable(getContext(), R.drawable.widget_live_eq_dot);

        setPressedEntryLinePaint(mPressedEntryLinePaint);
        // The touch radius is half of the dot drawable's larger side, so a press anywhere on the
        // visible dot selects the entry.
        setClickablePointRadius(Math.max(mDotsDrawable.getIntrinsicHeight(), mDotsDrawable.getIntrinsicWidth()) / 2);
        setTypeface(typeface);

        // Chart values run from -1 to 1 with a step of 1, which matches the range produced by
        // mapDbToChartValue.
        setAxisBorderValues(-1, 1, getEqResolution());
        setXLabels(AxisController.LabelPosition.OUTSIDE);
        setYLabels(AxisController.LabelPosition.NONE);
        setLabelsColor(labelsColor);
        setXAxis(false);
        setYAxis(false);
        setAxisLabelsSpacing(axisLabelsSpacing);
        setStep(5);

        setBorderSpacing(getContext().getResources().getDimension(R.dimen.live_eq_chart_sides_spacing));

        setOnEntryClickListener(this);
    }

    /**
     * Add dataset
     *
     * @param labels        labels
     * @param dbValues     values in db
     */
    public void addData(String[] labels, float[] dbValues) {
        // Works on a copy, so the caller's dB array stays unchanged while each element is replaced
        // by its chart value.
        float[] mappedValues = Arrays.copyOf(dbValues, dbValues.length);
        for (int i = 0; i < mappedValues.length; i++) {
            mappedValues[i] = mapDbToChartValue(dbValues[i]);
        }

        LineSet dataset = new LineSet(labels, mappedValues);
        // The gradient colours sit at offsets 0, 0.5 and 1 from top to bottom. The dot radius is
        // half of the dot thickness dimension.
        dataset.setThickness(mLineThickness)
                .configureGradientForLine(
                        new int[]{ mTopGradientColor, mMidGradientColor, mBottomGradientColor },
                        new float[]{0, 0.5f, 1.0f})
                .setDotsDrawable(mDotsDrawable)
                .setDotsColor(mDotColor)
                .setDotsRadius(mDotThickness/2f)
                .setSmooth(true);

        addData(dataset);
    }

    public int getMinimumDb() {
        // The cast truncates toward zero, so a limit of -12.5 dB is used as -12.
        return (int) mMinValue;
    }

    public int getMaximumDb() {
        return (int) mMaxValue;
    }

    private int getEqResolution() {
        return 1;
    }

    @Override
    public void onDrawChart(Canvas canvas, ArrayList<ChartSet> data) {
        float zeroPosition = getZeroPosition();

        // Draws a dashed vertical guide through the pressed entry, but only while both a set index
        // and an entry index are selected, that is, while neither is -1.
        if (mPressedEntryLinePaint != null && getIndexClicked() != -1 && getSetClicked() != -1) {
            ChartEntry entryClicked = data.get(getSetClicked()).getEntry(getIndexClicked());
            canvas.drawLine(
                    entryClicked.getX(), getInnerChartBottom(),
                    entryClicked.getX(), getInnerChartTop(), mPressedEntryLinePaint);
        }

        // Draw horizontal line
        if (data.size() > 0 && data.get(0).size() > 2) {
            // The zero line spans from the first dot to the last dot of the first set. It is
            // skipped when that set has two entries or fewer.
            ChartSet line = data.get(0);
            ChartEntry firstEntry = line.getEntry(0);
            ChartEntry lastEntry = line.getEntry(line.size() - 1);
            canvas.drawLine(firstEntry.getX(), zeroPosition, lastEntry.getX(), zeroPosition, mGridPaint);
        }

        // Subtracting half of ascent plus descent centres the label on the zero line. Ascent is
        // negative, so with ascent -15 and descent 5 the baseline sits 5 px below zeroPosition.
        float labelY = zeroPosition - (mLabelsPaint.descent() + mLabelsPaint.ascent()) / 2;
        canvas.drawText(
                mZeroDbTick,
                getVerticalController().getLabelsHorizontalPosition(),
                labelY,
                mLabelsPaint);

        // Top is above bottom in screen coordinates, so the spacing is negative. With top 0,
        // bottom 600 and three ticks per side it is -100, which places ticks 100, 200 and 300 px
        // above and below the zero line.
        float tickSpacing = (getInnerChartTop() - getInnerChartBottom())/ (mNumTicks * 2f);

        float x0 = getVerticalController().getLabelsHorizontalPosition();
        float x1 = x0 + mTickLength;
        for (int i = -mNumTicks; i <= mNumTicks; i++) {
            if (i != 0) { // Zero will always be drawn as text, skip it here
                canvas.drawLine(x0, zeroPosition + i * tickSpacing,
                        x1, zeroPosition + i * tickSpacing, mTickPaint);
            }
        }

        super.onDrawChart(canvas, data);
    }

    public EqualizerWidget setPressedEntryLinePaint(Paint paint){
        mPressedEntryLinePaint = paint;
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Uses the smaller of the two available sizes for both sides, so a 1080 by 600 spec
        // measures as 600 by 600.
        int size = width > height ? height : width;
        setMeasuredDimension(size, size);
    }

    @Override
    protected void drawSmoothLine(Canvas canvas, LineSet points) {
        float startY = getInnerChartBottom();
        ChartEntry prevPoint;
        ChartEntry entry;
        Path path = new Path();
        Path widePath = new Path();
        // begin is one past the set's start. With a start of 0 and an end of 3, size is 2 and a
        // curve is drawn. With an end of 2, size is 1 and the set falls back to straight lines.
        int begin = points.getBegin() + 1;
        int end = points.getEnd();
        int size = end - begin;

        if (size < 2) {
            drawLine(canvas, points);
            return;
        }

        prevPoint = null;

        // The path starts at entry 0, and each later entry is joined to the previous one by a
        // cubic segment.
        for (int i = 0; i < end; i++) {
            entry = points.getEntry(i);

            if (i == 0) {
                path.moveTo(entry.getX(), entry.getY());
                widePath.moveTo(entry.getX(), entry.getY());
            } else {
                ChartEntry next = null;
                if (i < end - 1) {
                    next = points.getEntry(end - 1);
                }
                if (next != null) {
                    getSlope(entry, next);
                }
                getSlope(prevPoint, entry);

                // Both control points sit halfway across the segment, one at the previous point's
                // height and one at the current point's height. From (0, 10) to (40, 30) the
                // controls are (20, 10) and (20, 30), so the curve leaves and meets each dot
                // horizontally.
                float control0X = prevPoint.getX() + (entry.getX() - prevPoint.getX()) / 2;
                float control0Y = prevPoint.getY();
                float control1X = prevPoint.getX() + (entry.getX() - prevPoint.getX()) / 2;
                float control1Y = entry.getY();

                path.cubicTo(control0X, control0Y, control1X, control1Y,
                        entry.getX(), entry.getY());

                // The same curve is built separately for drawBackground. Only path is stroked as
                // the line.
                widePath.cubicTo(control0X, control0Y, control1X, control1Y,
                        entry.getX(), entry.getY());
            }

            prevPoint = entry;
        }

        // Draw background
        if (points.hasFill() || points.hasGradientFill()) {
            // The fill is drawn only when the set has a solid or gradient fill. It goes before the
            // line stroke so the curve stays on top of the fill.
            drawBackground(canvas, widePath, points, startY);
        }

        // Draw line
        canvas.drawPath(path, getLinePaint());
    }

    /**
     * Rise over run between two entries, in screen coordinates.
     */
    private static float getSlope(ChartEntry entryA, ChartEntry entryB) {
        return (entryB.getY() - entryA.getY()) /
                (entryB.getX() - entryA.getX());
    }

    /**
     * Registered in init as the entry click listener. It takes no action, because pressed entries
     * are handled through onTouchEvent and onDrawChart.
     */
    @Override
    public void onClick(int setIndex, int entryIndex, Rect rect) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        if (isEnabled()) {
            // When the base chart does not consume the event, the event only feeds the double-tap
            // detector and ends any drag.
            if (!super.onTouchEvent(event)) {
                mGestureDetector.onTouchEvent(event);
                isDragging = false;
            } else {

                // A move on a pressed entry is a drag. Any other event ends the drag and, when no
                // entry is pressed, goes to the double-tap detector.
                if (isRegionClicked() && event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (!isDragging) {
                        final float entryY = getData().get(getSetClicked()).getEntry(getIndexClicked()).getY();
                        yDelta = event.getY() - entryY;
                        isDragging = true;
                    }

                    // The finger position minus the stored offset is the dot's new position. With
                    // the dot at 300 and a first touch at 310, a move to 250 places the dot at
                    // 240.
                    float chartValue = posToChartValue(event.getY() - yDelta);
                    changeEntryValue(getSetClicked(), getIndexClicked(), chartValue);

                } else {
                    isDragging = false;
                    if (!isRegionClicked()) {
                        mGestureDetector.onTouchEvent(event);
                    }
                }
                result = true;
            }
        }

        return result;
    }

    @Override
    public void setEnabled(boolean enabled) {

        super.setEnabled(enabled);

        // resetting clicked entry info if disabled
        if (!enabled) {
            // Clears the pressed entry so no guide line or drag remains on a disabled chart, and
            // lets the parent intercept touches again.
            setRegionClicked(-1, -1);

            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
    }

    private float posToChartValue(float pos) {
        // Clamps to the inner chart before conversion, so a drag past an edge gives the top or
        // bottom value instead of one beyond the axis range.
        pos = Math.max(pos, getInnerChartTop());
        pos = Math.min(pos, getInnerChartBottom());
        return getVerticalController().posToValue(pos);
    }

    protected void changeEntryValue(int setIndex, int entryIndex, float value) {
        ChartSet chartSet = getData().get(setIndex);
        ChartEntry entry = chartSet.getEntry(entryIndex);
        // Changes of 0.01 or less in chart units are ignored, which skips redraws and listener
        // calls for tiny finger movements.
        if (Math.abs(entry.getValue() - value) > 0.01) {
            entry.setValue(value);
            Animation oldAnimation = getChartAnimation();
            // The animation is removed for this update so the curve follows the finger at once,
            // and the previous animation is then restored for later data changes.
            setChartAnimation(null);
            notifyDataUpdate();
            setChartAnimation(oldAnimation);
            if (mOnEqEntryValueChangedListener != null) {
                // The listener receives the value in dB, mapped back from the chart value and
                // clamped to the limits.
                mOnEqEntryValueChangedListener.onEqEntryValueChanged(entryIndex, mapChartToDbValue(value));
            }
        }
    }

    public float mapDbToChartValue(float dbValue) {
        dbValue = limitDbVal(dbValue);
        // Positive values are scaled by the maximum and negative ones by the minimum. With limits
        // -12 and 12, 6 dB maps to 0.5, and -6 dB maps to -1 * -6 / -12 = -0.5.
        return dbValue > 0 ? (dbValue / (float) getMaximumDb()) :
                -1 * dbValue / (float) (getMinimumDb());
    }

    public float mapChartToDbValue(float chartValue) {
        // Reverses the mapping. With limits -12 and 12, 0.5 gives 6 dB and -0.5 gives -1 * -0.5 *
        // -12 = -6 dB. A value of zero takes the negative branch and gives 0.
        float dbValue = chartValue > 0 ? chartValue * (float)getMaximumDb() :
                -1 * chartValue * getMinimumDb();
        return limitDbVal(dbValue);
    }

    float limitDbVal(float dbValue) {
        // Clamps to the int limits, so with limits -12 and 12 a value of 15 becomes 12.
        if (dbValue < getMinimumDb()) {
            return getMinimumDb();
        } else if (dbValue > getMaximumDb()) {
            return getMaximumDb();
        }
        return dbValue;
    }

    @Override
    public ChartView updateValues(int index, float[] newValues) {
        // Incoming dB values are converted to chart values before the base chart updates the set
        // at the given index.
        float[] mappedValues = new float[newValues.length];
        for (int i = 0; i < mappedValues.length; i++) {
            mappedValues[i] = mapDbToChartValue(newValues[i]);
        }
        super.updateValues(index, mappedValues);
        return this;
    }

    @Override
    protected int getEntryDeselectTimeout() {
        return mDeselectTimeoutMillis;
    }

    public void setMaxValue(float maxValue){
        mMaxValue = maxValue;
    }

    public void setMinValue(float minValue){
        mMinValue = minValue;
    }

    public void setDoubleClickListener(OnDoubleClickListener doubleClickListener){
        mDoubleClickListener = doubleClickListener;
    }

    public void setOnEqEntryValueChangedListener(OnEqEntryValueChangedListener l) {
        mOnEqEntryValueChangedListener = l;
    }

    public interface OnDoubleClickListener{
        void onDoubleClick(View view);
    }

    public interface OnEqEntryValueChangedListener {

        void onEqEntryValueChanged(int entryIndex, float entryValueDb);
    }

}
