/*
 * Keeps one on/off flag per toast kind and tells bus listeners when the flags may have changed.
 * The constructor injects its dependencies through the app graph, registers for bus events and
 * runs a first sync. After that, every subscribed event calls syncState, which recomputes all
 * flags from the BLE provider and the app model and then posts ToastStateChangedEvent on the UI
 * thread. Readers such as ToastViewManager query isToastActive, which also honours a global enable
 * switch kept apart from the per-toast flags.
 */
package com.melsazo.hereactivelistening.toasts;

import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

import bolts.Task;

import com.melsazo.here.model.ble.BleManager;
import com.melsazo.here.model.ble.HereBleDeviceProvider;
import com.melsazo.here.model.events.DeviceEvents;
import com.melsazo.here.model.interfaces.DeviceUtils;
import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.here.model.interfaces.IBleManager;
import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.app.App;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.concurrent.Callable;

import javax.inject.Inject;

public class ToastStateManager {
    private static String TAG = ToastStateManager.class.getSimpleName();
    @Inject
    HereBleDeviceProvider mBleProvider;
    @Inject
    Bus mBus;
    @Inject
    IAppModel mAppModel;

    boolean mEnabled = true;
    /**
     * Indexed by ToastType ordinal, so its length always matches the enum; entries start false and
     * are filled by the constructor's first syncState.
     */
    boolean[] mToastStates = new boolean[ToastType.values().length];

    @Inject
    public ToastStateManager() {
        // Injection must come before register and syncState, since syncState reads mBleProvider
        // and mAppModel and register needs mBus.
        App.getInstance().getAppGraphComponent().inject(this);
        mBus.register(this);
        syncState();
    }

    void syncState() {
        // Each flag is rebuilt from scratch on every sync, so no flag depends on its previous
        // value. The Bluetooth toast is on when the adapter is off or BLE is unsupported; for
        // example, an enabled adapter without BLE support still gives true.
        mToastStates[ToastType.BluetoothToast.ordinal()] = !mBleProvider.isBluetoothEnabled() || !mBleProvider.isBleSupported();
        mToastStates[ToastType.BudsSleeping.ordinal()] = mAppModel.getActiveOrDemoDevice().isSleepModeEnabled();
        mToastStates[ToastType.BudsCharging.ordinal()] = DeviceUtils.isCharging(mAppModel.getActiveOrDemoDevice());
        mToastStates[ToastType.NoBudsConnectedToast.ordinal()] = mAppModel.getActiveOrDemoDevice().isDemoDevice();
        mToastStates[ToastType.NoBudsPairedToast.ordinal()] = mAppModel.getKnownDevices().isEmpty();
        mToastStates[ToastType.FilterEnabled.ordinal()] = mAppModel.getActiveOrDemoDevice().getActiveFilters().size() > 0;
        mToastStates[ToastType.BypassEnabledToast.ordinal()] = DeviceUtils.isBypassEnabled(mAppModel.getActiveOrDemoDevice());
        // True only when the active device is a demo device and location is off; with a real
        // device this is false whatever the location setting.
        mToastStates[ToastType.LocationServicesToast.ordinal()] = mAppModel.getActiveOrDemoDevice().isDemoDevice() && !mBleProvider.isLocationEnabled();

        postToastStateChangedEvent();
    }

    public enum ToastType {
        // The order is the priority: ToastViewManager walks this list from the bottom up,
        // shows the first active toast it finds and hides all others.
        FilterEnabled               (R.string.toast_filter_enabled, 0),
        BypassEnabledToast          (R.string.toast_bypass_enabled,
                                     R.string.toast_bypass_turn_off_button),
        BudsSleeping                (R.string.toast_buds_sleeping,
                                     R.string.toast_buds_sleeping_action_button),
        BudsCharging                (R.string.toast_buds_charging, 0),
        NoBudsConnectedToast        (R.string.toast_no_device_connected,
                                     R.string.toast_no_device_view_buds_action),
        NoBudsPairedToast           (R.string.toast_no_device_paired,
                                     R.string.toast_no_device_pair_action),
        BluetoothToast              (R.string.toast_bt_disabled,
                                     R.string.toast_bt_disabled_settings_button),
        LocationServicesToast       (R.string.toast_location_disabled,
                                     R.string.toast_location_disabled_settings_button);

        /**
         * String resources for the toast text and for its action button; FilterEnabled and
         * BudsCharging pass 0 as the action text.
         */
        @StringRes
        final int mUserMessage;
        @StringRes
        final int mActionText;

        ToastType(@StringRes int message, @StringRes int actionText) {
            mUserMessage = message;
            mActionText = actionText;
        }

        /**
         * Returns a new fragment on each call; ToastViewManager calls it only when no fragment
         * with the type's tag is present.
         */
        Fragment getNewToastFragment() {
            return ToastFragment.newInstance(this);
        }
    }

    /**
     * Example: with mEnabled false every type reads inactive even if its flag is true, and the
     * stored flags count again as soon as it is re-enabled, without a sync.
     */
    public boolean isToastActive(ToastType toast) {
        return mEnabled && mToastStates[toast.ordinal()];
    }

    /**
     * Called at the end of every syncState and from setToastsManagerEnabled, so an event goes out
     * even when no flag changed; the returned Task is discarded.
     */
    public void postToastStateChangedEvent() {
        // Subscribers are notified on the UI thread.
        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                mBus.post(new ToastStateChangedEvent());
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    public void setToastsManagerEnabled(boolean enabled) {
        mEnabled = enabled;
        postToastStateChangedEvent();
    }

    public boolean isToastManagerEnabled() {
        return mEnabled;
    }

    /**
     * All seven handlers ignore the event's contents and run a full syncState, so supporting a new
     * trigger only needs another handler of this shape.
     */
    @Subscribe
    public void onBluetoothStateChanged(IBleManager.BluetoothAvailabilityEvent event) {
        syncState();
    }

    @Subscribe
    public void onLocationServicesChanged(BleManager.LocationAvailabilityEvent event) {
        syncState();
    }

    @Subscribe
    public void onPowerStateEvent(DeviceEvents.BudsPowerStateChangedEvent event) {
        syncState();
    }

    @Subscribe
    public void onDeviceChangedEvent(IAppModel.ActiveDeviceChangedEvent event) {
        syncState();
    }

    @Subscribe
    public void onFiltersChanged(DeviceEvents.FiltersUpdatedEvent event) {
        syncState();
    }

    @Subscribe
    public void onKnownDevicesChanged(IAppModel.KnownDevicesChanged event) {
        syncState();
    }

    @Subscribe
    public void onBypassChanged(DeviceEvents.BypassChangedEvent event) {
        syncState();
    }


    /**
     * Carries no data; subscribers read the current state back through isToastActive.
     */
    public static class ToastStateChangedEvent{}
}
