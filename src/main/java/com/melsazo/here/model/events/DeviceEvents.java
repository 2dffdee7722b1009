/*
 * Defines the event objects that devices post on the Otto bus when their connection state,
 * settings or battery change. Every event extends DeviceEvent, so a subscriber always gets the
 * changed device and an EventArgs bag, which may be null. Subclasses add the new value, a change
 * kind or both. Some carry nothing else, so the subscriber reads the current state from the
 * device. DemoDevice builds these and posts them through BaseDevice.postInMainThread, so
 * subscribers receive them on the UI thread.
 */
package com.melsazo.here.model.events;

import com.melsazo.here.model.impl.BiquadFilterGroup;
import com.melsazo.here.model.impl.EffectImpl;
import com.melsazo.here.model.impl.EqualizerConfig;
import com.melsazo.here.model.impl.FilterImpl;
import com.melsazo.here.model.impl.MutableEqualizerConfig;
import com.melsazo.here.model.interfaces.IDevice;

import java.util.HashMap;
import java.util.Map;

/**
 * Events posted by devices on the bus. Each carries the device and the optional arguments of the
 * call that caused it.
 */
public class DeviceEvents {

    /**
     * Class-keyed arguments, usually the analytics reasons of a change.
     */
    public static class EventArgs {
        /**
         * The map holds one value per class: a second put with the same class replaces the first.
         */
        private final Map<Class<?>, Object> mArgs = new HashMap<>();

        /**
         * Shorthand for a new bag with one entry; put returns the same bag, so more entries can be
         * chained on.
         */
        public static <E> EventArgs with(Class<E> type, E value) {
            return new EventArgs().put(type, value);
        }

        public <E> EventArgs put(Class<E> type, E value) {
            mArgs.put(type, value);
            return this;
        }

        /**
         * Returns null when no value was put for this class.
         */
        public <T> T get(Class<T> type) {
            // A missing entry passes through cast as null, so callers must handle null.
            return type.cast(mArgs.get(type));
        }
    }

    public static abstract class DeviceEvent {
        /**
         * Both fields are final and set once by the subclass constructor. mArgs may be null, as
         * DemoDevice passes when a change has no reason to report, so check it before calling get.
         */
        public final IDevice mDevice;
        public final EventArgs mArgs;

        /**
         * The constructor is package-private, so only classes in this package can subclass
         * DeviceEvent.
         */
        DeviceEvent(IDevice device, EventArgs args) {
            mDevice = device;
            mArgs = args;
        }
    }

    public static class DeviceStateEvent extends DeviceEvent {
        /**
         * DemoDevice posts Usable from initializeForUse, and Connecting then Connected from
         * connect, with no real link behind them.
         */
        public enum StateEvent {
            Connecting,
            Connected,
            Disconnected,
            Usable
        }

        public final StateEvent mStateEvent;

        public DeviceStateEvent(IDevice device, EventArgs args, StateEvent stateEvent) {
            super(device, args);
            mStateEvent = stateEvent;
        }
    }

    /**
     * A whole-config change has a change type and band index -1. A single band change has a null
     * change type.
     */
    public static class EqChangedEvent extends DeviceEvent {
        public enum ChangeType {
            Reset,
            Restored
        }

        /**
         * DemoDevice passes the config object it keeps, not a snapshot, so a subscriber that reads
         * it later also sees changes made after the post.
         */
        public final EqualizerConfig mEqualizerConfig;
        public final ChangeType mChangeType;
        public final BiquadFilterGroup mBand;
        public final int mBandIndex;

        /**
         * This is the whole-config form, where mBand is null. DemoDevice posts Reset after zeroing
         * the EQ gains. It posts Restored when disabling a filter brings back an EQ with some
         * non-zero gain.
         */
        public EqChangedEvent(IDevice device, EventArgs args, MutableEqualizerConfig config, ChangeType changeType) {
            super(device, args);
            mEqualizerConfig = config;
            mChangeType = changeType;
            mBand = null;
            mBandIndex = -1;
        }

        /**
         * This is the single-band form: mBandIndex is mBand's position among the config's bands,
         * as given to setEqBiquads.
         */
        public EqChangedEvent(IDevice device, EventArgs args, MutableEqualizerConfig config, BiquadFilterGroup band, int bandIndex) {
            super(device, args);
            mEqualizerConfig = config;
            mChangeType = null;
            mBand = band;
            mBandIndex = bandIndex;
        }
    }

    public static class FiltersUpdatedEvent extends DeviceEvent {
        public enum ChangeType {
            Added,
            Removed
        }

        public final FilterImpl mFilter;
        public final ChangeType mChangeType;

        public FiltersUpdatedEvent(IDevice device, EventArgs args, FilterImpl filter, ChangeType changeType) {
            super(device, args);
            mFilter = filter;
            mChangeType = changeType;
        }
    }

    /**
     * mEffect is null for AllChanged.
     */
    public static class EffectsUpdatedEvent extends DeviceEvent {
        /**
         * DemoDevice posts AllChanged when the active effects are replaced as a whole: cleared on
         * enabling a filter, or brought back from the backup.
         */
        public enum ChangeType {
            Added,
            Removed,
            AllChanged
        }

        public final EffectImpl mEffect;
        public final ChangeType mChangeType;

        public EffectsUpdatedEvent(IDevice device, EventArgs args, EffectImpl effect, ChangeType changeType) {
            super(device, args);
            mEffect = effect;
            mChangeType = changeType;
        }
    }

    /**
     * The event carries no value, so subscribers read isHighSplEnabled from mDevice.
     */
    public static class SplChangedEvent extends DeviceEvent {
        public SplChangedEvent(IDevice device, EventArgs args) {
            super(device, args);
        }
    }

    public static class BatteryLevelChangedEvent extends DeviceEvent {
        public BatteryLevelChangedEvent(IDevice device, EventArgs args) {
            super(device, args);
        }
    }

    public static class BypassChangedEvent extends DeviceEvent {
        public BypassChangedEvent(IDevice device, EventArgs args) {
            super(device, args);
        }
    }

    /**
     * The states are of the device's own power-state type, e.g. HereBleDevice.PowerState.
     */
    public static class BudsPowerStateChangedEvent extends DeviceEvent {
        /**
         * These are typed as Object so each device type can use its own states, and subscribers
         * must cast them. For example, a DemoDevice going to sleep posts Awake as the previous
         * state and NapApp as the new one.
         */
        public final Object mPrevState;
        public final Object mNewState;

        public BudsPowerStateChangedEvent(IDevice device, EventArgs args, Object prevState, Object newState) {
            super(device, args);
            mPrevState = prevState;
            mNewState = newState;
        }
    }

    public static class VolumeChangedEvent extends DeviceEvent {
        public final int mVolume;

        public VolumeChangedEvent(IDevice device, EventArgs args, int volume) {
            super(device, args);
            mVolume = volume;
        }
    }
}
