/*
 * Decides whether any toast should be visible and tells a delegate. updateToastState asks
 * ToastStateManager about every ToastType not in the ignore list, then calls onToastShown if one
 * is active and onToastHidden otherwise. It runs on onStart, on setToastsToIgnore and on each
 * ToastStateChangedEvent from the bus. onStart registers with the bus and onStop unregisters, so
 * events are handled only between the two calls.
 */
package com.melsazo.hereactivelistening.toasts;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class ToastManager {

    private static final String TAG = ToastViewManager.class.getSimpleName();
    ToastStateManager mToastStateManager;
    Bus mBus;
    /**
     * Holds the last result of updateToastState; it stays false until a delegate is set and an
     * update runs.
     */
    boolean mToastShowing;

    ToastManagerDelegate mDelegate;

    List<ToastStateManager.ToastType> mToastsToIgnore = new ArrayList<>();

    @Inject
    public ToastManager(ToastStateManager toastStateManager, Bus bus) {
        mBus = bus;
        mToastStateManager = toastStateManager;
    }

    public void setToastsToIgnore(ToastStateManager.ToastType... toastsToIgnore) {
        // Replaces the ignore list rather than adding to it; calling with no arguments ignores
        // nothing.
        mToastsToIgnore.clear();
        Collections.addAll(mToastsToIgnore, toastsToIgnore);
        updateToastState();
    }

    public void setDelegate(ToastManagerDelegate delegate) {
        this.mDelegate = delegate;
    }

    public void onStart() {
        mBus.register(this);
        updateToastState();
    }

    public void onStop() {
        mBus.unregister(this);
    }

    /**
     * Synchronized so that concurrent callers cannot interleave updates of mToastShowing and the
     * delegate calls; with no delegate it does nothing and leaves mToastShowing unchanged.
     */
    protected synchronized void updateToastState() {
        if (mDelegate != null) {
            ToastStateManager.ToastType currentType = null;
            ToastStateManager.ToastType[] allToasts = ToastStateManager.ToastType.values();
            // Scans from the last constant to the first and stops at the first active, non-ignored
            // type; only whether a match exists affects the outcome.
            for (int index = allToasts.length - 1; index >= 0; index--) {
                ToastStateManager.ToastType type = allToasts[index];
                if (!mToastsToIgnore.contains(type) && mToastStateManager.isToastActive(type)) {
                    currentType = type;
                    break;
                }
            }

            if (currentType != null) {
                mToastShowing = true;
                mDelegate.onToastShown();
            } else {
                mToastShowing = false;
                mDelegate.onToastHidden();
            }
        }
    }

    public boolean isToastShowing() {
        return mToastShowing;
    }

    @Subscribe
    public void onToastStateChanged(ToastStateManager.ToastStateChangedEvent event) {
        updateToastState();
    }

    public interface ToastManagerDelegate {
        public void onToastHidden();
        public void onToastShown();
    }
}
