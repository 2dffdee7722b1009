package com.melsazo.here.model.impl;

import com.melsazo.here.Utils;
import com.melsazo.here.model.interfaces.IDevice;
import com.squareup.otto.Bus;

import java.util.concurrent.Callable;

import bolts.Task;

/**
 * Base of the physical and the demo device. Devices are equal when their ids are, so a device
 * found again in a later scan matches the one already known.
 */
public abstract class BaseDevice implements IDevice {

    @Override
    public boolean equals(Object o) {
        return o instanceof BaseDevice && getId().equals(((BaseDevice) o).getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    /**
     * Posts on the UI thread without waiting, as device events always arrive there. A failure is
     * logged.
     */
    static void postInMainThread(final Bus bus, final Object event) {
        Utils.logIfFaulted(Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                bus.post(event);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR));
    }
}
