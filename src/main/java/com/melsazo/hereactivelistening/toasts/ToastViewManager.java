/*
 * Shows at most one toast fragment inside a host view and hides the others, following
 * ToastStateManager's flags. setToastView supplies the FragmentManager and container id and
 * triggers a first pass; after that, each ToastStateChangedEvent runs updateToastState again. The
 * ignore set, state manager, showing flag and delegate it uses come from ToastManager.
 */
package com.melsazo.hereactivelistening.toasts;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

public class ToastViewManager extends ToastManager {
    private static final String TAG = ToastViewManager.class.getSimpleName();
    /**
     * Zero means not yet set; updateToastState does nothing until both this and mFragManager are
     * supplied.
     */
    @IdRes int mToastViewId;
    FragmentManager mFragManager;

    @Inject
    public ToastViewManager(ToastStateManager toastStateManager, Bus bus) {
        super(toastStateManager, bus);
    }

    /**
     * Initialize this ToastViewManager with information it needs to do its job.
     * @param fragmentManager the FragmentManager to use.
     * @param toastViewId the id for the view that houses the toasts.
     */
    public void setToastView(@NonNull FragmentManager fragmentManager, @IdRes int toastViewId) {
        mFragManager = fragmentManager;
        mToastViewId = toastViewId;
        updateToastState();
    }

    /**
     * Unique per type because it appends the enum constant name, e.g.
     * toast-fragment-BluetoothToast, which lets later passes find the same fragment again.
     */
    String tag(ToastStateManager.ToastType type) {
        return "toast-fragment-" + type.toString();
    }

    @Override
    protected synchronized void updateToastState() {
        if (mFragManager == null || mToastViewId == 0) {
            // the fragment manager and toastviewid are not yet set.
            return;
        }
        try {
            // Do a FragmentManager Transaction for each toast, from the last type to the first
            boolean activatedAToast = false;
            FragmentTransaction transaction;
            ToastStateManager.ToastType[] allToasts = ToastStateManager.ToastType.values();

            // Example: with BluetoothToast and FilterEnabled both active, LocationServicesToast is
            // hidden, BluetoothToast is shown, and FilterEnabled is hidden because a toast was
            // already shown.
            for (int idx = allToasts.length - 1; idx >= 0; idx--) {
                ToastStateManager.ToastType type = allToasts[idx];
                String tag = tag(type);
                Fragment f;
                boolean isIgnored = mToastsToIgnore.contains(type);
                boolean isToastActive = mToastStateManager.isToastActive(type);

                // Ignored types are skipped entirely: their fragments keep whatever visibility
                // they had, and they cannot take the shown slot.
                if (!isIgnored) {
                    if (!activatedAToast && isToastActive) {
                        transaction = mFragManager.beginTransaction();
                        f = mFragManager.findFragmentByTag(tag);

                        if (f == null) {
                            // Create the Fragment if it wasn't already created (add) before showing it.
                            f = type.getNewToastFragment();
                            // The add and the show below go into the same transaction and are
                            // committed together.
                            transaction.add(mToastViewId, f, tag);
                            mFragManager.executePendingTransactions();
                        }

                        transaction.show(f).commit();
                        // Running pending transactions right after each commit makes the fragment
                        // visible to findFragmentByTag later in this pass and in the next one.
                        mFragManager.executePendingTransactions();
                        activatedAToast = true;
                    } else {
                        transaction = mFragManager.beginTransaction();
                        f = mFragManager.findFragmentByTag(tag);

                        if (f != null) {
                            transaction.hide(f).commit();
                        }
                        mFragManager.executePendingTransactions();
                    }
                }
            }

            mToastShowing = activatedAToast;
            // The delegate is told on every pass, even when the shown state did not change.
            if (mDelegate != null) {
                if (mToastShowing) {
                    mDelegate.onToastShown();
                } else {
                    mDelegate.onToastHidden();
                }
            }

        } catch (Exception e) {
            // An exception, such as a commit after the activity saved its state, stops the pass
            // midway; mToastShowing and the delegate are then left as they were.
            Log.e(TAG, "exception when updating ToastViewManager state", e);
        }
    }

    @Override
    public boolean isToastShowing() {
        return mToastShowing;
    }

    @Override
    @Subscribe
    public void onToastStateChanged(ToastStateManager.ToastStateChangedEvent event) {
        updateToastState();
    }
}
