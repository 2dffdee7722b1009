/*
 * Keeps the vertical AxisController's pixel range in step with the view size and turns entry
 * values into pixel positions stored on each ChartEntry. onSizeChanged sets the inner top and
 * bottom, then calls notifyDataUpdate, which computes every entry's x and its start and target y.
 * setProgress interpolates the y values, either once at 1 or on each frame of the chart Animation,
 * and invalidates. onDraw paints axes and labels from that state before the subclass's
 * onDrawChart, and onTouchEvent hit-tests the same positions to record the selected set and entry.
 * Setters only store values and do not invalidate; border values, spacings and the radius reach
 * entry positions only at the next size change or notifyDataUpdate.
 */
package com.melsazo.hereactivelistening.widgets.chart;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melsazo.hereactivelistening.widgets.chart.animation.Animation;
import com.melsazo.hereactivelistening.widgets.chart.listener.OnEntryClickListener;
import com.melsazo.hereactivelistening.widgets.chart.tools.Tools;

import java.util.ArrayList;

/**
 * Lays out its sets between the axis border values, draws the axes and labels, and selects the
 * entry under a touch. Subclasses draw the sets in onDrawChart.
 */
public abstract class ChartView extends View {

    /**
     * A set added after layout keeps x 0 and y NaN until the next notifyDataUpdate, so no touch
     * can hit its entries before then.
     */
    private final ArrayList<ChartSet> mData = new ArrayList<>();
    private final AxisController mVerticalController = new AxisController();
    private final Paint mLabelsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private AxisController.LabelPosition mXLabels = AxisController.LabelPosition.OUTSIDE;
    private boolean mHasXAxis = true;
    private boolean mHasYAxis = true;
    private float mAxisLabelsSpacing;
    private float mBorderSpacing;
    private float mClickableRadius;

    private Animation mAnimation;
    /**
     * Entry y positions, per set, when the last update started and where it ends.
     */
    private float[][] mFromY;
    private float[][] mToY;

    private OnEntryClickListener mEntryListener;
    /**
     * -1 in both means no selection; isRegionClicked needs both to be set.
     */
    private int mSetClicked = -1;
    private int mIndexClicked = -1;

    /**
     * Created once and passed to every Animation.start, so each frame's fraction from 0 to 1
     * becomes the progress of the latest update.
     */
    private final ValueAnimator.AnimatorUpdateListener mAnimationListener =
            new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    setProgress(animator.getAnimatedFraction());
                }
            };

    /**
     * Posted after a release or cancel, and removed on the next press, so an older delayed
     * deselect never clears a new press.
     */
    private final Runnable mDeselect = new Runnable() {
        @Override
        public void run() {
            setRegionClicked(-1, -1);
        }
    };

    {
        // The label height used for the bottom inset in onSizeChanged follows from this size and
        // the typeface.
        mLabelsPaint.setTextSize(Tools.fromDpToPx(12));
    }

    public ChartView(Context context) {
        super(context);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Draws the sets over the axes and labels, with the entries already placed.
     */
    protected abstract void onDrawChart(Canvas canvas, ArrayList<ChartSet> data);

    public void addData(ChartSet set) {
        mData.add(set);
    }

    public ArrayList<ChartSet> getData() {
        return mData;
    }

    /**
     * Sets the values of one set; they show on the next notifyDataUpdate.
     */
    public ChartView updateValues(int setIndex, float[] values) {
        // A shorter array leaves the remaining entries at their old values. A longer one throws
        // IndexOutOfBoundsException from getEntry.
        ChartSet set = mData.get(setIndex);
        for (int i = 0; i < values.length; i++) {
            set.getEntry(i).setValue(values[i]);
        }
        return this;
    }

    /**
     * Moves the entries to their values, through the chart animation if one is set. Entries not
     * yet shown start from the zero line. Before the first layout this waits for onSizeChanged.
     */
    public void notifyDataUpdate() {
        if (getHeight() == 0) {
            return;
        }
        float zero = getZeroPosition();
        float left = getPaddingLeft() + mBorderSpacing;
        // Usable width between the border spacings. For example, view width 400, no padding and
        // spacing 20 give left 20 and width 360.
        float width = getWidth() - getPaddingRight() - mBorderSpacing - left;
        mFromY = new float[mData.size()][];
        mToY = new float[mData.size()][];
        for (int s = 0; s < mData.size(); s++) {
            ChartSet set = mData.get(s);
            mFromY[s] = new float[set.size()];
            mToY[s] = new float[set.size()];
            for (int i = 0; i < set.size(); i++) {
                ChartEntry entry = set.getEntry(i);
                // Entries are spread evenly from left to left + width; with five entries and the
                // numbers above, x is 20, 110, 200, 290, 380. A single entry is centred instead,
                // which also avoids dividing by zero.
                entry.mX = set.size() == 1 ? left + width / 2 : left + i * width / (set.size() - 1);
                // Starts from the entry's current y, which may be mid-animation. An update during
                // an animation therefore continues from where the entry is instead of jumping.
                mFromY[s][i] = Float.isNaN(entry.mY) ? zero : entry.mY;
                // With min 0, max 10, top 10 and bottom 210, value 5 maps to 210 - 0.5 * 200 =
                // 110.
                mToY[s][i] = mVerticalController.valueToPos(entry.mValue);
            }
        }
        if (mAnimation != null) {
            // Animation.start cancels any earlier run and reports fractions from 0 to 1 through
            // mAnimationListener.
            mAnimation.start(mAnimationListener);
        } else {
            // Without an animation, entries jump straight to their targets.
            setProgress(1);
        }
    }

    private void setProgress(float progress) {
        for (int s = 0; s < mData.size(); s++) {
            for (int i = 0; i < mData.get(s).size(); i++) {
                // Linear interpolation: going from 210 to 110, progress 0.25 gives 210 + (110 -
                // 210) * 0.25 = 185.
                mData.get(s).getEntry(i).mY = mFromY[s][i] + (mToY[s][i] - mFromY[s][i]) * progress;
            }
        }
        invalidate();
    }

    public void show() {
        notifyDataUpdate();
    }

    public void show(Animation animation) {
        // Kept for later updates too, not just this one.
        mAnimation = animation;
        show();
    }

    public Animation getChartAnimation() {
        return mAnimation;
    }

    public void setChartAnimation(Animation animation) {
        mAnimation = animation;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Room for one line of entry labels below the inner chart: ascent-to-descent height plus
        // the spacing, or 0 when entry labels are off.
        float labelsHeight = mXLabels == AxisController.LabelPosition.NONE ? 0
                : mLabelsPaint.descent() - mLabelsPaint.ascent() + mAxisLabelsSpacing;
        // Inset by the clickable radius so dots at the border values stay inside the view.
        mVerticalController.mTop = getPaddingTop() + mClickableRadius;
        mVerticalController.mBottom = h - getPaddingBottom() - labelsHeight - mClickableRadius;
        // Value labels start at the left padding, the same x as the y axis line.
        mVerticalController.mLabelsX = getPaddingLeft();
        // Positions depend on top and bottom, so entries are laid out again for the new size.
        notifyDataUpdate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getInnerChartTop();
        float bottom = getInnerChartBottom();
        // Subtracting the midpoint of ascent and descent from a value's y puts the baseline where
        // the text's vertical centre lands on that y.
        float textCenter = (mLabelsPaint.descent() + mLabelsPaint.ascent()) / 2;
        if (mHasXAxis) {
            // Axes use the labels paint, so they share its color.
            canvas.drawLine(left, bottom, getWidth() - getPaddingRight(), bottom, mLabelsPaint);
        }
        if (mHasYAxis) {
            canvas.drawLine(left, top, left, bottom, mLabelsPaint);
        }
        if (mVerticalController.mLabelPosition != AxisController.LabelPosition.NONE) {
            // One label per step from min up to max. With 0, 10 and step 3 the labels are 0, 3, 6
            // and 9, so max gets no label when the step does not divide the range.
            for (int value = mVerticalController.mMinValue; value <= mVerticalController.mMaxValue;
                    value += mVerticalController.mStep) {
                canvas.drawText(Integer.toString(value), left,
                        mVerticalController.valueToPos(value) - textCenter, mLabelsPaint);
            }
        }
        if (mXLabels != AxisController.LabelPosition.NONE && !mData.isEmpty()) {
            // The baseline sits one descent above the bottom padding, so descenders stay inside
            // the view.
            float y = getHeight() - getPaddingBottom() - mLabelsPaint.descent();
            // Labels come only from the first set; other sets' entries get no labels of their own.
            ChartSet set = mData.get(0);
            for (int i = 0; i < set.size(); i++) {
                ChartEntry entry = set.getEntry(i);
                canvas.drawText(entry.mLabel, entry.mX - mLabelsPaint.measureText(entry.mLabel) / 2, y, mLabelsPaint);
            }
        }
        // Drawn last, so sets appear on top of the axes and labels.
        onDrawChart(canvas, mData);
    }

    /**
     * A press within the clickable radius of an entry selects it until getEntryDeselectTimeout()
     * after the release, which also reports the click. Always consumes the touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(mDeselect);
                // Clears any earlier selection first, so a press away from every entry leaves
                // nothing selected.
                setRegionClicked(-1, -1);
                for (int s = 0; s < mData.size(); s++) {
                    for (int i = 0; i < mData.get(s).size(); i++) {
                        ChartEntry entry = mData.get(s).getEntry(i);
                        // The hit area is a square of side twice the radius, not a circle, and the
                        // first match in set-then-entry order wins. An entry with NaN y never
                        // matches.
                        if (Math.abs(event.getX() - entry.mX) <= mClickableRadius
                                && Math.abs(event.getY() - entry.mY) <= mClickableRadius) {
                            setRegionClicked(s, i);
                            // Keeps a pager from taking over while the entry is dragged.
                            getParent().requestDisallowInterceptTouchEvent(true);
                            return true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only a release whose press began on an entry reports a click; where the finger
                // is on release is not checked.
                if (isRegionClicked()) {
                    if (mEntryListener != null) {
                        ChartEntry entry = mData.get(mSetClicked).getEntry(mIndexClicked);
                        // The hit square truncated to ints: an entry at (100.5, 50) with radius 10
                        // gives 90, 40, 110, 60.
                        mEntryListener.onClick(mSetClicked, mIndexClicked, new Rect(
                                (int) (entry.mX - mClickableRadius), (int) (entry.mY - mClickableRadius),
                                (int) (entry.mX + mClickableRadius), (int) (entry.mY + mClickableRadius)));
                    }
                    // With the default timeout of 0, the selection clears almost at once after the
                    // release.
                    postDelayed(mDeselect, getEntryDeselectTimeout());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture clears the selection the same way but reports no click.
                postDelayed(mDeselect, getEntryDeselectTimeout());
                break;
        }
        // Returning true for ACTION_DOWN, even away from every entry, keeps the rest of the
        // gesture coming to this view.
        return true;
    }

    /**
     * Milliseconds a released entry stays selected.
     */
    protected int getEntryDeselectTimeout() {
        // Subclasses override this to keep a released entry highlighted longer.
        return 0;
    }

    /**
     * Selects an entry, or clears the selection with -1, -1.
     */
    public void setRegionClicked(int setIndex, int entryIndex) {
        mSetClicked = setIndex;
        mIndexClicked = entryIndex;
        // Redraws so that a subclass can show the change of selection.
        invalidate();
    }

    public boolean isRegionClicked() {
        return mSetClicked != -1 && mIndexClicked != -1;
    }

    public int getSetClicked() {
        return mSetClicked;
    }

    public int getIndexClicked() {
        return mIndexClicked;
    }

    public float getInnerChartTop() {
        return mVerticalController.mTop;
    }

    public float getInnerChartBottom() {
        return mVerticalController.mBottom;
    }

    /**
     * The y position of value 0.
     */
    public float getZeroPosition() {
        // The bottom when min is 0. With min -10 and max 10 it is halfway between top and bottom.
        return mVerticalController.valueToPos(0);
    }

    public AxisController getVerticalController() {
        return mVerticalController;
    }

    public void setOnEntryClickListener(OnEntryClickListener listener) {
        mEntryListener = listener;
    }

    public void setClickablePointRadius(float radius) {
        mClickableRadius = radius;
    }

    /**
     * The vertical range; step is the distance between value labels.
     */
    public void setAxisBorderValues(int minValue, int maxValue, int step) {
        // Axis labels use the new range at the next draw, but entries move only at the next
        // notifyDataUpdate. min and max must differ, because valueToPos divides by their
        // difference.
        mVerticalController.mMinValue = minValue;
        mVerticalController.mMaxValue = maxValue;
        mVerticalController.mStep = step;
    }

    public void setStep(int step) {
        mVerticalController.mStep = step;
    }

    /**
     * Entry labels, centred under the entries.
     */
    public void setXLabels(AxisController.LabelPosition position) {
        // Switching to or from NONE changes the bottom inset only at the next size change.
        mXLabels = position;
    }

    /**
     * Value labels, from the left edge.
     */
    public void setYLabels(AxisController.LabelPosition position) {
        mVerticalController.mLabelPosition = position;
    }

    public void setXAxis(boolean hasAxis) {
        mHasXAxis = hasAxis;
    }

    public void setYAxis(boolean hasAxis) {
        mHasYAxis = hasAxis;
    }

    /**
     * Gap between the inner chart bottom and the entry labels.
     */
    public void setAxisLabelsSpacing(float spacing) {
        mAxisLabelsSpacing = spacing;
    }

    /**
     * Horizontal gap between each side and the first or last entry.
     */
    public void setBorderSpacing(float spacing) {
        mBorderSpacing = spacing;
    }

    public void setTypeface(Typeface typeface) {
        // The label height depends on the typeface, and the bottom inset picks it up only at the
        // next size change.
        mLabelsPaint.setTypeface(typeface);
    }

    public void setLabelsColor(int color) {
        mLabelsPaint.setColor(color);
    }
}
