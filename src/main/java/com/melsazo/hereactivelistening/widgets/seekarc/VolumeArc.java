/*
 * Extends SeekArc so one touch stream feeds two consumers. While the view is enabled, each event
 * goes first to a GestureDetector that calls the listener on a double tap, and then to SeekArc's
 * own handling, so dragging keeps working. While it is disabled, events are refused before either
 * one sees them.
 */
package com.melsazo.hereactivelistening.widgets.seekarc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.triggertrap.seekarc.SeekArc;

/**
 * Volume arc that reports double taps to its OnDoubleClickListener and ignores touch while
 * disabled.
 */
public class VolumeArc extends SeekArc {

    public interface OnDoubleClickListener {
        void onDoubleClick(View v);
    }

    private OnDoubleClickListener mDoubleClickListener;
    private final GestureDetector mGestureDetector;

    public VolumeArc(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolumeArc(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The detector is built once per view. Its callback reads mDoubleClickListener at tap
        // time, so a listener set after construction still gets the taps.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mDoubleClickListener != null) {
                    mDoubleClickListener.onDoubleClick(VolumeArc.this);
                }
                return true;
            }
        });
    }

    public void setDoubleClickListener(OnDoubleClickListener listener) {
        mDoubleClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // The detector's return value is ignored, so SeekArc's result alone decides whether the
        // event is consumed.
        mGestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
