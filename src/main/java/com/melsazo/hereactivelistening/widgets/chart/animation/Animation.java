package com.melsazo.hereactivelistening.widgets.chart.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

/**
 * Moves a chart's entries to their new positions over the duration, then runs the end action.
 * The chart restarts it on every data update while it is set.
 */
public class Animation {

    private final int mDuration;
    private Runnable mEndAction;
    private ValueAnimator mAnimator;

    public Animation(int durationMillis) {
        mDuration = durationMillis;
    }

    public void setEndAction(Runnable endAction) {
        mEndAction = endAction;
    }

    /**
     * Stops a running animation where it is; its end action does not run.
     */
    public void cancel() {
        ValueAnimator animator = mAnimator;
        mAnimator = null;
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * Restarts from the beginning, reporting the progress from 0 to 1 to the listener.
     */
    public void start(ValueAnimator.AnimatorUpdateListener listener) {
        cancel();
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(mDuration);
        animator.addUpdateListener(listener);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared first, so the end action may start this animation again.
                if (mAnimator == animator) {
                    mAnimator = null;
                    if (mEndAction != null) {
                        mEndAction.run();
                    }
                }
            }
        });
        mAnimator = animator;
        animator.start();
    }
}
