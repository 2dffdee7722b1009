/*
 * Models a pair of BLE earbuds as one device: each address gets a HereBleBud whose delegate routes
 * disconnects and characteristic reads back here, and every write or read goes through one
 * HereBlePayloadDispatcher that queues operations to either or both buds. Settings such as volume,
 * EQ bands, effects, filters, high SPL and bypass live in a lazily loaded DevicePersistableState.
 * Each change is turned into payload operations, queued, persisted in the background and announced
 * as Otto events posted on the UI thread. connect starts the left bud, waits, then starts the
 * right one. initializeForUse must then supply a DeviceConfig before the volume, SPL and trimming
 * code can run, because that code reads mDefaultDeviceConfig.
 */
package com.melsazo.here.model.ble;

import android.bluetooth.BluetoothDevice;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.melsazo.here.ContextProvider;
import com.melsazo.here.Log;
import com.melsazo.here.Utils;
import com.melsazo.here.model.events.DeviceEvents;
import com.melsazo.here.model.impl.BaseDevice;
import com.melsazo.here.model.impl.BiquadFilter;
import com.melsazo.here.model.impl.BiquadFilterGroup;
import com.melsazo.here.model.impl.DeviceConfig;
import com.melsazo.here.model.impl.EffectImpl;
import com.melsazo.here.model.impl.EffectParam;
import com.melsazo.here.model.impl.EqualizerConfig;
import com.melsazo.here.model.impl.FilterImpl;
import com.melsazo.here.model.impl.MutableBiquadFilter;
import com.melsazo.here.model.impl.MutableEqualizerConfig;
import com.melsazo.here.model.impl.MutableFilterImpl;
import com.melsazo.here.model.impl.PersistableState;
import com.melsazo.here.model.interfaces.IBleManager;
import com.google.common.collect.ImmutableSet;
import com.google.gson.annotations.Expose;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

/**
 * Both buds share one persisted state keyed by the "left:right" id. Most getters read that state,
 * so the first getter call loads it synchronously from disk if the constructor's background
 * preload has not finished yet.
 */
public class HereBleDevice extends BaseDevice {

    // The maximum number of effects that can be enabled at any given time
    private static final int MAX_ENABLED_EFFECT_COUNT = 2;

    private static final String TAG = HereBleDevice.class.getSimpleName();

    /**
     * Compared case-insensitively with each supported effect's localized name to find the effect
     * that switches all effects off. toggleEffect also uses it to post an AllChanged event instead
     * of a Removed event.
     */
    private static final String DISABLE_ALL_EFFECT_NAME = "disable all";
    /**
     * The only GPP index that initializeForUse requests and the only one onGppChanged acts on.
     */
    private static final int GPP_INDEX_VOLUME_TRIMMING = 4;
    /**
     * Size of the biquad bank. The five EQ bands in setEqBiquads cover slots 0..13 (1+4+4+4+1 =
     * 14), and operationsToUpdateAllFilterBanks pads every full-bank write up to this count.
     */
    private static final int NUM_BIQUADS_IN_BANK = 14;

    /**
     * Applied with find() to the upper-cased name. The first alternative is H, then L or R, then
     * hex digits, with the side in group 1. The second is HERE-L- or HERE-R-, then hex digits,
     * with the side in group 2. For example "hl0a3f" becomes "HL0A3F" and group 1 is "L".
     */
    static final Pattern sHerePattern = Pattern.compile("H([LR])[A-F0-9]+|HERE-([LR])-[A-F0-9]+");
    private final String mLeftAddress;
    private final String mRightAddress;
    /**
     * The left bud is started first in connect and stopped first in disconnect. Its reads update
     * mLeftBudState.
     */
    private final HereBleBud mLeftBud;
    private final HereBleBud mRightBud;
    /**
     * Single queue for every operation sent to the buds. Operation groups queued here go out in
     * order, and the queue is paused while a bud naps off the charger.
     */
    private final HereBlePayloadDispatcher mDispatcher;
    /**
     * Set only by initializeForUse. boundVolume, operationsToEnableHighSpl and
     * setVolumeTrimmingFromGpp dereference it, so they depend on initialization having run.
     */
    private DeviceConfig mDefaultDeviceConfig;
    /**
     * Injected in the constructor. The device registers on the bus in connect and unregisters in
     * disconnect, and every event is posted through it.
     */
    @Inject
    Bus mBus;
    /**
     * Chain built by connect. isConnecting reports whether it has completed.
     */
    private Task<Void> mConnectTask;
    /**
     * volatile so the double-checked lazy load in getPersistableState publishes a fully built
     * state to other threads.
     */
    private volatile DevicePersistableState mPersistableState;
    private boolean mFilterEnabledHighSpl;
    /**
     * Controls whether each bud's automatic trimming offset is added in operationsToUpdateVolume.
     * It is seeded from the trimming config in initializeForUse and changed by setTrimmingEnabled,
     * and it is not persisted.
     */
    private boolean mTrimmingEnabled;

    /**
     * Losing either bud after it started tears down the whole device. Reads are tagged Left so
     * that onBudStateChanged updates the left BudState.
     */
    HereBleBud.HereBleBudDelegate mLeftDelegate = new HereBleBud.HereBleBudDelegate() {
        @Override
        public void onBudDisconnectedAfterStarting(HereBleBud bud) {
            Log.w(TAG, "left bud disconnected");
            disconnect(null);
        }

        @Override
        public void onWriteFailed(HereBleBud bud, UUID characteristicId, int status) {
            onBudWriteFailed(status);
        }

        @Override
        public void onCharacteristicRead(HereBleBud bud, byte[] data, OperationType type) {
            Log.d(TAG, "Read characteristic. left. type = " + type);
            onBudStateChanged(HereBleDevice.DeviceOrientation.Left, type, data);
        }
    };
    /**
     * Mirror of the left delegate, tagging reads as Right so they update mRightBudState.
     */
    HereBleBud.HereBleBudDelegate mRightDelegate = new HereBleBud.HereBleBudDelegate() {
        @Override
        public void onBudDisconnectedAfterStarting(HereBleBud bud) {
            Log.w(TAG, "right bud disconnected");
            disconnect(null);
        }

        @Override
        public void onWriteFailed(HereBleBud bud, UUID characteristicId, int status) {
            onBudWriteFailed(status);
        }

        @Override
        public void onCharacteristicRead(HereBleBud bud, byte[] data, OperationType type) {
            Log.d(TAG, "Read characteristic. right. type = " + type);
            onBudStateChanged(HereBleDevice.DeviceOrientation.Right, type, data);
        }
    };

    /**
     * budAddress1 is treated as the left bud and budAddress2 as the right one, and the order fixes
     * getId. Preloading the persisted state in the background lets later main-thread getters
     * usually find it ready. The lock in getPersistableState stops the preload and an early getter
     * from loading it twice.
     */
    public HereBleDevice(String budAddress1, String budAddress2) {
        // Must run before anything posts events, because mBus is only set by this injection.
        ContextProvider.getModelComponent().inject(this);
        mLeftAddress = budAddress1;
        mRightAddress = budAddress2;
        mLeftBud = new HereBleBud(budAddress1, mLeftDelegate);
        mRightBud = new HereBleBud(budAddress2, mRightDelegate);
        // 0: Left
        // 1: Right
        mDispatcher = new HereBlePayloadDispatcher(mLeftBud, mRightBud);
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                getPersistableState();
                return null;
            }
        });
    }

    public String getLeftId() {
        return mLeftAddress;
    }

    public String getRightId() {
        return mRightAddress;
    }

    /**
     * Joins the two addresses with a colon, e.g. "AA:BB" and "CC:DD" give "AA:BB:CC:DD". The
     * persisted archive path is built from this id, so a different format would look up a
     * different archive.
     */
    public static String getIdFromBudAddresses(String leftId, String rightId) {
        return leftId + ":" + rightId;
    }

    @Override
    public String getId() {
        return getIdFromBudAddresses(mLeftAddress, mRightAddress);
    }

    /**
     * A null or empty persisted name falls back to the names built by getDefaultName, without
     * storing them.
     */
    @Override
    public String getName() {
        String name = getPersistableState().mName;
        if (TextUtils.isEmpty(name)) {
            name = getDefaultName();
        }
        return name;
    }

    /**
     * Supported effects and filters come from the app model, so every device reports the same
     * lists.
     */
    @Override
    public List<EffectImpl> getSupportedEffects() {
        return ContextProvider.getModelComponent().getAppModel().getEffects();
    }

    @Override
    public List<FilterImpl> getSupportedFilters() {
        return ContextProvider.getModelComponent().getAppModel().getFilters();
    }

    /**
     * Returns an immutable copy of the persisted filter's effect set, so later changes to the
     * state do not show through the returned set.
     */
    @Override
    public Set<EffectImpl> getActiveEffects() {
        return ImmutableSet.copyOf(getPersistableState().mDefaultFilter.getEffects());
    }

    @Override
    public Set<FilterImpl> getActiveFilters() {
        return ImmutableSet.copyOf(getPersistableState().mDefaultFilter.getFilters());
    }

    /**
     * If the persisted filter has no EQ yet, resetEqualizer creates a flat one, stores it, queues
     * its bank writes and posts a Reset event before it is returned.
     */
    @Override
    public EqualizerConfig getEqualizerConfig() {
        if (getPersistableState().mDefaultFilter.getEqualizerConfig() == null) {
            resetEqualizer(null);
        }
        return getPersistableState().mDefaultFilter.getEqualizerConfig();
    }

    /**
     * Stores the band in the persisted EQ, maps the band index to a range of bank slots, and
     * queues one write per slot plus a flush as one serial group. Bands 0 and 4 use the single
     * slots 0 and 13. Bands 1 to 3 use four slots each, starting at 1, 5 and 9. Indices outside
     * 0..4 return from the switch without persisting, queuing or posting.
     */
    @Override
    public void setEqBiquads(int bandIndex, BiquadFilterGroup biquadFilters,
                             @Nullable DeviceEvents.EventArgs eventArgs) {
        MutableEqualizerConfig eq = getPersistableState().mDefaultFilter.getEqualizerConfig();
        eq.setBandFilters(bandIndex, biquadFilters);
        int indexStart;
        int indexCount;
        OperationType opType;
        // For example band 2 covers slots 5, 6, 7 and 8, so indexStart is 5 and indexCount is 4.
        switch (bandIndex) {
            case 0:
                indexStart = 0;
                indexCount = 1;
                opType = OperationType.EqBand0;
                break;
            case 1:
                indexStart = 1;
                indexCount = 4;
                opType = OperationType.EqBand1;
                break;
            case 2:
                indexStart = 5;
                indexCount = 4;
                opType = OperationType.EqBand2;
                break;
            case 3:
                indexStart = 9;
                indexCount = 4;
                opType = OperationType.EqBand3;
                break;
            case 4:
                indexStart = 13;
                indexCount = 1;
                opType = OperationType.EqBand4;
                break;
            default:
                return;
        }
        getPersistableState().persistInBackground();
        // The band is read back from the config after setBandFilters, so the gain scaling inside
        // operationsToUpdateBiquads applies to the stored group.
        List<Operation> operations = operationsToUpdateBiquads(eq.getBands().get(bandIndex),
                indexStart, indexCount, eq.getApplicationMode());
        mDispatcher.queueSerialOperationsGroup(opType, operations);
        postEventInMainThread(new DeviceEvents.EqChangedEvent(this, eventArgs, eq, biquadFilters,
                bandIndex));
    }

    @Override
    public boolean isFilterActive(FilterImpl filter) {
        return getPersistableState().mDefaultFilter.getFilters().contains(filter);
    }

    @Override
    public boolean isEffectActive(EffectImpl effect) {
        return getPersistableState().mDefaultFilter.getEffects().contains(effect);
    }

    /**
     * Only the Active key is acted on; every other configuration key is ignored here.
     */
    @Override
    public void configureEffect(EffectImpl effectImpl, EnumMap<EffectImpl.EffectConfig, Object>
            configs, @Nullable DeviceEvents.EventArgs eventArgs) {
        if (configs.containsKey(EffectImpl.EffectConfig.Active)) {
            toggleEffect(effectImpl, (Boolean) configs.get
                    (EffectImpl.EffectConfig.Active), eventArgs);
        }
    }

    /**
     * Order matters. DisableOthers removes every other active filter first, without restoring the
     * backup, and only then does Active enable or disable the target. Only the presence of
     * DisableOthers is checked, not its value. ReloadPreviousSettingsOnDisable only affects the
     * disable path.
     */
    @Override
    public void configureFilter(FilterImpl filterImpl, EnumMap<FilterImpl.FilterConfig, Object>
            configs, @Nullable DeviceEvents.EventArgs eventArgs) {
        boolean disablePreviousFilters = false;
        if (configs.containsKey(FilterImpl.FilterConfig.ReloadPreviousSettingsOnDisable)) {
            disablePreviousFilters = (Boolean) configs.get(FilterImpl.FilterConfig
                    .ReloadPreviousSettingsOnDisable);
        }
        if (configs.containsKey(FilterImpl.FilterConfig.DisableOthers)) {
            // Passing false means removing these other filters never restores the pre-filter
            // backup settings.
            for (FilterImpl activeFilterImpl : getPersistableState().mDefaultFilter.getFilters()) {
                if (!activeFilterImpl.getFilterId().equals(filterImpl.getFilterId())) {
                    disableFilter(activeFilterImpl, false, null);
                }
            }
        }
        if (configs.containsKey(FilterImpl.FilterConfig.Active)) {
            boolean enable = (Boolean) configs.get
                    (FilterImpl.FilterConfig.Active);
            if (enable) {
                enableFilter(filterImpl, eventArgs);
            } else {
                disableFilter(filterImpl, disablePreviousFilters, eventArgs);
            }
        }
    }

    @Override
    public int maxNumOfActiveEffects() {
        return MAX_ENABLED_EFFECT_COUNT;
    }

    /**
     * Null serials count as empty strings. Equal serials are returned once; different ones are
     * joined, e.g. "A1" and "B2" give "A1:B2".
     */
    public String getFullSerialNumber() {
        String leftSerialNumber = getPersistableState().mLeftBudState.mSerialNumber == null ? "" : getPersistableState().mLeftBudState.mSerialNumber;
        String rightSerialNumber = getPersistableState().mRightBudState.mSerialNumber == null ? "" : getPersistableState().mRightBudState.mSerialNumber;
        if (!leftSerialNumber.equals(rightSerialNumber)) {
            return leftSerialNumber + ":" + rightSerialNumber;
        }
        return leftSerialNumber;
    }

    /**
     * Only the left bud's serial is reported; getFullSerialNumber includes the right bud.
     */
    @Override
    public String getSerialNumber() {
        return getPersistableState().mLeftBudState.mSerialNumber == null ? "" : getPersistableState().mLeftBudState.mSerialNumber;
    }

    /**
     * Null versions become empty strings. Different versions are labeled per bud, e.g. "L: 1.2 R:
     * 1.3".
     */
    @Override
    public String getFirmwareVersion() {
        String left = getPersistableState().mLeftBudState.mFirmwareVersion == null ? "" :
                getPersistableState().mLeftBudState.mFirmwareVersion;
        String right = getPersistableState().mRightBudState.mFirmwareVersion == null ? "" :
                getPersistableState().mRightBudState.mFirmwareVersion;
        if (!left.equals(right)) {
            return "L: " + left + " R: " + right;
        }
        return left;
    }

    /**
     * An unread version (-1) is shown as 0. For example left 6 and right -1 give "L: 6 R: 0".
     */
    @Override
    public String getHardwareVersion() {
        String left = Integer.toString(getPersistableState().mLeftBudState.mHardwareVersion == -1 ? 0 :
                getPersistableState().mLeftBudState.mHardwareVersion);
        String right = Integer.toString(getPersistableState().mRightBudState.mHardwareVersion == -1 ? 0 :
                getPersistableState().mRightBudState.mHardwareVersion);

        if (!left.equals(right)) {
            return "L: " + left + " R: " + right;
        }
        return left;
    }

    /**
     * Worked example: left -1 and right 80 give a minimum of -1, so the maximum, 80, is used. If
     * both are -1 the result stays -1. The result is also recorded in the state's mBatteryLevel
     * before it is returned.
     */
    @Override
    public float getBatteryLevel() {
        // If either bud is -1 (uninitialized), use the battery level of the other bud
        int batteryLevel = Math.min(getPersistableState().mLeftBudState.mBattLevel, getPersistableState().mRightBudState.mBattLevel);
        if (batteryLevel == -1) {
            batteryLevel = Math.max(getPersistableState().mLeftBudState.mBattLevel, getPersistableState().mRightBudState.mBattLevel);
        }

        getPersistableState().mBatteryLevel = batteryLevel;
        return getPersistableState().mBatteryLevel;
    }

    /**
     * An EQ counts as changed when any band gain differs from exactly zero. Gains [0, 0, 1.5, 0,
     * 0] return true, and an empty band list returns false. Callers use this to skip sending a
     * flat EQ.
     */
    boolean isEqStateDirty(EqualizerConfig eqConfig) {
        for (BiquadFilterGroup bandFilter : eqConfig.getBands()) {
            if (bandFilter.getGain().doubleValue() != 0) {
                // At least one of the bands is non-zero
                return true;
            }
        }
        return false;
    }

    /**
     * Steps: back up the current default filter once, reset a non-flat EQ, clear all effects, and
     * make this filter the only active one. Then one serial operation group is built: the filter's
     * effects for both buds, an optional high SPL switch, a full bank rewrite with the filter's
     * suppression biquads, and possibly the filter's EQ. Queuing it as one group keeps these
     * writes in that order.
     */
    private void enableFilter(FilterImpl filterImpl, @Nullable DeviceEvents.EventArgs eventArgs) {
        Log.d(TAG, "Enabling filter " + filterImpl.getLocalizedName() + " " + filterImpl.getFilterId());
        List<Operation> filterOperations = new ArrayList<>();
        // The backup is taken only when none exists. Enabling several filters in a row therefore
        // keeps the settings from before the first one; disableFilter restores and clears it.
        if (getPersistableState().mBackupFilter == null) {
            getPersistableState().mBackupFilter = new MutableFilterImpl(getPersistableState().mDefaultFilter);
        }
        // getEqualizerConfig itself creates and sends a flat EQ when none is stored yet.
        boolean isEqStateDirty = isEqStateDirty(getEqualizerConfig());
        // no need to reset EQ if EQ not dirty. would cause unncessary payloads to be sent
        if (isEqStateDirty) {
            // Reset EQ
            MutableEqualizerConfig defaultEq = new MutableEqualizerConfig(ContextProvider.getModelComponent().getAppModel().getDefaultEqualizerConfig());
            defaultEq.reset();
            getPersistableState().mDefaultFilter.setEqualizerConfig(defaultEq);
            postEventInMainThread(new DeviceEvents.EqChangedEvent(this, eventArgs, defaultEq, DeviceEvents.EqChangedEvent.ChangeType.Reset));
        }

        // clear all effects; the event args are only passed on if the backup had effects
        resetAllEffects(getPersistableState().mBackupFilter.getEffects().size() > 0 ? eventArgs : null);

        // Empties the active set so that after the add below only filterImpl is active.
        for (FilterImpl activeFilter : getPersistableState().mDefaultFilter.getFilters()) {
            getPersistableState().mDefaultFilter.removeFilter(activeFilter);
        }
        getPersistableState().mDefaultFilter.addFilter(filterImpl);
        // Each of the filter's effects gets a left-targeted payload written only to the left bud
        // and a right-targeted one written only to the right bud. These effects are not added to
        // the default filter's effect set, so toggleEffect's limit does not count them.
        for (EffectImpl effect : filterImpl.getEffects()) {
            byte[] leftPayload = HereBlePayloadGenerator.payloadToEnableEffect(effect, EffectParam.TargetIdentifier.left);
            byte[] rightPayload = HereBlePayloadGenerator.payloadToEnableEffect(effect, EffectParam.TargetIdentifier.right);

            filterOperations.add(mDispatcher.createWriteOperation(OperationType.Effects, leftPayload, mLeftBud));
            filterOperations.add(mDispatcher.createWriteOperation(OperationType.Effects, rightPayload, mRightBud));
        }
        // High SPL follows the filter's environment only when the user has not switched it on
        // explicitly and it differs from the current setting. operationsToEnableHighSpl also
        // updates the persisted SPL flags and adds a volume ramp.
        if (!getPersistableState().mHighSplEnabledByUser && filterImpl.getHighSplEnv() != isHighSplEnabled()) {
            filterOperations.addAll(operationsToEnableHighSpl(filterImpl.getHighSplEnv()));
            postEventInMainThread(new DeviceEvents.SplChangedEvent(this, eventArgs));
        }

        // Flattens all suppression groups in order; they fill the bank from slot 0 and the
        // remaining slots become bypass filters. For example three suppression biquads fill slots
        // 0..2, and slots 3..13 are padded.
        List<BiquadFilter> suppressionBiquads = new ArrayList<>();
        for (BiquadFilterGroup biquad : filterImpl.getComponentSuppressions()) {
            suppressionBiquads.addAll(biquad.getBiquadFilters());
        }
        filterOperations.addAll(operationsToUpdateAllFilterBanks(suppressionBiquads,
                filterImpl.getApplicationMode()));
        // The filter's own EQ is sent only when suppression biquads exist as well. Its operations
        // come after the suppression writes and rewrite the whole bank again.
        EqualizerConfig filterEq = filterImpl.getEqualizerConfig();
        if (filterEq != null && filterEq.getBands() != null && filterEq.getBands().size() > 0
                && suppressionBiquads.size() > 0) {
            Log.e(TAG, "Filter EQ config biquads will override component suppression biquads!");
            filterOperations.addAll(operationsToUpdateEqConfig(filterImpl.getEqualizerConfig()));
        }
        mDispatcher.queueSerialOperationsGroup(OperationType.FilterOpGroup,
                filterOperations);
        postEventInMainThread(new DeviceEvents.FiltersUpdatedEvent(this, eventArgs, filterImpl,
                DeviceEvents.FiltersUpdatedEvent.ChangeType.Added));
    }

    /**
     * Removes the filter and announces the removal. Only when asked to, with no filter left and a
     * backup present, does the backup become the default filter again and all persisted settings
     * get resent. High SPL is switched back off only if it is on, the user did not enable it, and
     * the removed filter's environment called for it.
     */
    private void disableFilter(FilterImpl filterImpl, boolean disablePreviousFilters,
                               @Nullable DeviceEvents.EventArgs eventArgs) {
        Log.d(TAG, "Disabling filter " + filterImpl.getLocalizedName() + " " + filterImpl.getFilterId());
        getPersistableState().mDefaultFilter.removeFilter(filterImpl);
        postEventInMainThread(new DeviceEvents.FiltersUpdatedEvent(this, eventArgs, filterImpl,
                DeviceEvents.FiltersUpdatedEvent.ChangeType.Removed));

        if (disablePreviousFilters && getPersistableState().mDefaultFilter.getFilters().size() == 0 &&
                getPersistableState().mBackupFilter != null) {
            getPersistableState().mDefaultFilter = getPersistableState().mBackupFilter;
            getPersistableState().mBackupFilter = null;
            // With true, a flat restored EQ is reset and sent, and restored effects are reapplied,
            // unless bypass is persisted.
            applyDeviceSettingsFromPersistence(true, eventArgs);
            if (getPersistableState().mHighSplEnabled && !getPersistableState().mHighSplEnabledByUser && filterImpl.getHighSplEnv()) {
                scheduleHighSplEnabled(false, false, eventArgs);
            }
        }
    }

    /**
     * Disabling sends the disable payload to both buds even if the effect was not active. Enabling
     * is refused, with only a warning, when the persisted set already holds
     * MAX_ENABLED_EFFECT_COUNT effects; with two active, a third is rejected. Events and
     * persistence follow only a change that was actually sent.
     */
    private void toggleEffect(@NonNull EffectImpl effectImpl, boolean active, @Nullable DeviceEvents.EventArgs eventArgs) {
        if (!active) {
            // Disable effect
            getPersistableState().mDefaultFilter.removeEffect(effectImpl);
            Log.d(TAG, "Disabling effect " + effectImpl.getLocalizedName() + " " + effectImpl.getEffectId());
            byte[] payload = HereBlePayloadGenerator.payloadToDisableEffect(effectImpl);
            mDispatcher.dispatchWriteToBuds(OperationType.Effects, payload);
            // The disable-all effect posts one AllChanged event with a null effect instead of a
            // Removed event for itself.
            if (effectImpl.getLocalizedName().equalsIgnoreCase(DISABLE_ALL_EFFECT_NAME)) {
                postEventInMainThread(new DeviceEvents.EffectsUpdatedEvent(this, eventArgs, null,
                        DeviceEvents.EffectsUpdatedEvent.ChangeType.AllChanged));
            } else {
                postEventInMainThread(new DeviceEvents.EffectsUpdatedEvent(this, eventArgs, effectImpl,
                        DeviceEvents.EffectsUpdatedEvent.ChangeType.Removed));
            }
            getPersistableState().persistInBackground();
        } else {
            // Enable effect
            if (getPersistableState().mDefaultFilter.getEffects().size() >= MAX_ENABLED_EFFECT_COUNT) {
                Log.w(TAG, "Can't enable effect because we reached max effect limit. limit= " +
                        MAX_ENABLED_EFFECT_COUNT + ". effect=" + effectImpl.getLocalizedName());
            } else {
                getPersistableState().mDefaultFilter.addEffect(effectImpl);
                Log.d(TAG, "Enabling effect " + effectImpl.getLocalizedName() + " " + effectImpl.getEffectId());
                byte[] leftPayload = HereBlePayloadGenerator.payloadToEnableEffect(effectImpl, EffectParam.TargetIdentifier.left);
                byte[] rightPayload = HereBlePayloadGenerator.payloadToEnableEffect(effectImpl, EffectParam.TargetIdentifier.right);

                // The left-targeted payload goes only to the left bud and the right-targeted one
                // only to the right bud, queued as one serial group.
                mDispatcher.queueSerialOperationsGroup(OperationType.Effects,
                        mDispatcher.createWriteOperation(OperationType.Effects, leftPayload, mLeftBud),
                        mDispatcher.createWriteOperation(OperationType.Effects, rightPayload, mRightBud));
                postEventInMainThread(new DeviceEvents.EffectsUpdatedEvent(this, eventArgs, effectImpl,
                        DeviceEvents.EffectsUpdatedEvent.ChangeType.Added));
                getPersistableState().persistInBackground();
            }
        }
    }

    /**
     * Registers on the bus before starting so that Bluetooth-off events can tear it down, then
     * posts Connecting. The left bud is started, 2000 ms pass after it succeeds, and then the
     * right bud starts. A failure or cancellation skips the later onSuccessTask steps and reaches
     * continueWith, which disconnects. Success posts Connected. The method is synchronized like
     * disconnect and initializeForUse.
     */
    @Override
    public synchronized void connect(@Nullable final DeviceEvents.EventArgs eventArgs) {
        Log.d(TAG, "Connecting to HereBleDevice with name=" + getName() + ", id=" + getId());
        // Restores the persisted serial-transmit choice on the dispatcher before any traffic is
        // queued.
        mDispatcher.setForceSerialTx(getPersistableState().mForceSerialTx);
        mBus.register(this);
        postDeviceStateEvent(DeviceEvents.DeviceStateEvent.StateEvent.Connecting, eventArgs);
        mConnectTask = mLeftBud.onStart().onSuccessTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) throws Exception {
                return Task.delay(2000L);
            }
        }).onSuccessTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) throws Exception {
                return mRightBud.onStart();
            }
        }).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                // The faulted or cancelled state of either bud's start, or of the delay, reaches
                // here unchanged through the onSuccessTask steps.
                if (task.isCancelled() || task.isFaulted()) {
                    disconnect(eventArgs);
                } else {
                    postDeviceStateEvent(DeviceEvents.DeviceStateEvent.StateEvent.Connected, eventArgs);
                }
                return null;
            }
        });
    }

    /**
     * Can be reached from several places: either bud's delegate, the Bluetooth-off subscriber, a
     * failed connect, or callers. State is persisted first. The right bud is stopped after the
     * left one whatever the left result (continueWithTask), and Disconnected is posted whatever
     * the outcome.
     */
    @Override
    public synchronized void disconnect(@Nullable final DeviceEvents.EventArgs eventArgs) {
        Log.d(TAG, "Disconnecting from HereBleDevice with name=" + getName() + ", id=" + getId());
        getPersistableState().persistInBackground();
        try {
            // Otto throws IllegalArgumentException when unregistering an object that is not
            // registered, which happens on a repeated disconnect; it is swallowed.
            mBus.unregister(this);
        } catch (IllegalArgumentException e) {
        }
        mLeftBud.onStop().continueWithTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) throws Exception {
                return mRightBud.onStop();
            }
        }).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                postDeviceStateEvent(DeviceEvents.DeviceStateEvent.StateEvent.Disconnected, eventArgs);
                return null;
            }
        });
    }

    private void onBudWriteFailed(int err) {
    }

    /**
     * Dispatches a bud's read result by operation type into that bud's BudState. Only the
     * device-info types (HwRev, FwRev, SrlNum) trigger a persist. Types without a case are
     * ignored.
     */
    private void onBudStateChanged(DeviceOrientation orientation, OperationType type, byte[] data) {
        BudState state;
        boolean wereBothBudsSleepingOrCharging;
        if (orientation == DeviceOrientation.Left) {
            state = getPersistableState().mLeftBudState;
        } else {
            state = getPersistableState().mRightBudState;
        }
        switch (type) {
            case HwRev:
                // Four bytes decoded little-endian, e.g. 06 00 00 00 gives 6. Fewer than four
                // bytes throw BufferUnderflowException.
                state.mHardwareVersion = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt();
                getPersistableState().persistInBackground();
                postEventInMainThread(new HereBleDeviceProvider.HereBleDeviceInfoUpdatedEvent(this));
                break;
            case FwRev:
                // Decoded with the platform default charset.
                state.mFirmwareVersion = new String(data);
                getPersistableState().persistInBackground();
                postEventInMainThread(new HereBleDeviceProvider.HereBleDeviceInfoUpdatedEvent(this));
                break;
            case SrlNum:
                state.mSerialNumber = new String(data);
                getPersistableState().persistInBackground();
                postEventInMainThread(new HereBleDeviceProvider.HereBleDeviceInfoUpdatedEvent(this));
                break;
            case Battery:
                // Masking makes the byte unsigned, so 0xFF becomes 255 and cannot be mistaken for
                // the -1 "not read" marker.
                state.mBattLevel = data[0] & 0xff;
                postEventInMainThread(new DeviceEvents.BatteryLevelChangedEvent(this, null));
                break;
            case Gpp:
                onGppChanged(orientation, data);
                break;
            case OnOff:
                // Captured before the update: true when any bud is napping, with or without a
                // charger. The dispatcher is paused while some bud naps off the charger and
                // resumed otherwise. Persisted settings are resent only when the buds leave every
                // nap state. For example left NapApp and right Awake pause; if the right bud then
                // reports NapCharger, the queue resumes without a resend.
                wereBothBudsSleepingOrCharging = isSleepModeEnabled() || isCharging();
                PowerState previousAggregateState = getAggregatePowerState();
                // The byte indexes PowerState by ordinal, so 0..6 map to Awake..ExitLowBatt. Any
                // other value, including a negative byte, throws ArrayIndexOutOfBoundsException.
                state.mPowerState = PowerState.fromOrdinal(data[0]);
                PowerState aggregatedPowerState = getAggregatePowerState();
                if (isSleepModeEnabled() && !isCharging()) {
                    mDispatcher.pause();
                } else {
                    if (wereBothBudsSleepingOrCharging && !isSleepModeEnabled() && !isCharging()) {
                        mDispatcher.resume();
                        applyDeviceSettingsFromPersistence(true, null);
                    } else {
                        mDispatcher.resume();
                    }
                }
                // The power-state event fires when the aggregate state changes (sleeping buds put on
                // the charger too). The battery event is always posted.
                if (aggregatedPowerState != previousAggregateState) {
                    // Compares the aggregate before and after, so a bud moving from NapApp to
                    // NapCharger fires the event even though both states are nap states.
                    postEventInMainThread(new DeviceEvents.BudsPowerStateChangedEvent(this, null, previousAggregateState, aggregatedPowerState));
                }
                postEventInMainThread(new DeviceEvents.BatteryLevelChangedEvent(this, null));
        }
    }

    /**
     * The first byte is a signed length and only 22 goes further. The second byte selects the GPP
     * index.
     */
    void onGppChanged(DeviceOrientation orientation, byte[] data) {
        ByteBuffer dataBuffer = ByteBuffer.wrap(data);
        int payloadLength = dataBuffer.get();
        if (payloadLength == 22) {
            int gppIndex = dataBuffer.get();
            switch (gppIndex) {
                case GPP_INDEX_VOLUME_TRIMMING:
                    // Absolute reads at offset 2 reinterpret the same four bytes, big-endian by
                    // ByteBuffer default, first as an int and then as a float. A pattern equal to
                    // int -1 is skipped.
                    int val = dataBuffer.getInt(2);
                    if (val != -1) {
                        setVolumeTrimmingFromGpp(orientation, dataBuffer.getFloat(2));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Computes corrected = micOffset - trimming. Positive results are scaled by the multiplier,
     * negative ones are kept, and the value is then clamped to the thresholds. For example offset
     * 10, trimming 7, multiplier 0.5 and thresholds -2..2 give 3, then 1.5. Trimming 14 gives -4,
     * clamped to -2. Unknown orientation returns early. mDefaultDeviceConfig must be set.
     */
    void setVolumeTrimmingFromGpp(DeviceOrientation orientation, float trimming) {
        BudState budState;
        float micOffset;
        float outerMicCorrectionMultiplier = mDefaultDeviceConfig.getAcousticConfig().getTrimmingConfig().getOuterMicCorrectionMultiplier();
        switch (orientation) {
            case Left:
                budState = getPersistableState().mLeftBudState;
                micOffset = mDefaultDeviceConfig.getAcousticConfig().getOuterMicData().getLeftMeanRms();
                break;
            case Right:
                budState = getPersistableState().mRightBudState;
                micOffset = mDefaultDeviceConfig.getAcousticConfig().getOuterMicData().getRightMeanRms();
                break;
            default:
                return;
        }

        float corrected = micOffset - trimming;
        if (corrected > 0) {
            corrected *= outerMicCorrectionMultiplier;
        }

        // only apply trimming on HW >= 6, and non-zero trimming values
        if (budState.mHardwareVersion > 5 && trimming != 0) {
            float low = mDefaultDeviceConfig.getAcousticConfig().getTrimmingConfig().getAdjustmentThresholds().getNegative();
            float high = mDefaultDeviceConfig.getAcousticConfig().getTrimmingConfig().getAdjustmentThresholds().getPositive();

            // Held as a pending value until both buds have reported, so the first bud to answer
            // waits for the other.
            budState.mVolTrimmingTemp = Math.min(Math.max(corrected, low), high);

            // Both pending values are adopted together so left and right trimming change in the
            // same volume update.
            if (mDefaultDeviceConfig.getAcousticConfig().getTrimmingConfig().isEnabled()
                    && getPersistableState().mLeftBudState.mVolTrimmingTemp != null
                    && getPersistableState().mRightBudState.mVolTrimmingTemp != null) {
                // setVolume then resends the current volume with the new offsets, unless a bud
                // naps or bypass is on.
                getPersistableState().mLeftBudState.mAutomaticVolumeTrimming = getPersistableState().mLeftBudState.mVolTrimmingTemp;
                getPersistableState().mRightBudState.mAutomaticVolumeTrimming = getPersistableState().mRightBudState.mVolTrimmingTemp;
                // update the volume to compensate for the trimming value change
                setVolume(getPersistableState().mVolume, null);
            }
        } else {
            Log.w(TAG, "Trimming not applied for " + orientation);
        }
    }

    /**
     * Active only between connect and disconnect, while registered on the bus. Bluetooth being
     * switched off disconnects, and being switched on does nothing here.
     */
    @Subscribe
    public synchronized void onBtAvailabilityEvent(IBleManager.BluetoothAvailabilityEvent event) {
        if (!event.mIsBluetoothEnabled) {
            Log.d(TAG, "Bluetooth disabled " + event + " " + this);
            disconnect(null);
        }
    }

    /**
     * Does nothing but log if either bud reports OTA mode. Otherwise it stores the config and
     * queues, in order: TX power, the four info reads, the persisted high SPL state, speaker and
     * mic EQ, notifications, the GPP read, persisted settings and the OnOff read. Usable is posted
     * once all this is queued, not when the buds answer.
     */
    @Override
    public synchronized void initializeForUse(final DeviceConfig config, @Nullable DeviceEvents.EventArgs eventArgs) {
        Log.d(TAG, "initializing device for use; " + getName());
        if (TextUtils.isEmpty(getPersistableState().mName)) {
            getPersistableState().mName = getDefaultName();
        }

        boolean leftIsInOtaMode = mLeftBud.isInOtaMode();
        boolean rightIsInOtaMode = mRightBud.isInOtaMode();
        if (!leftIsInOtaMode && !rightIsInOtaMode) {
            mDefaultDeviceConfig = config;

            DeviceConfig.AcousticConfig ac = mDefaultDeviceConfig.getAcousticConfig();
            // SPL limits start at the low config; scheduleHighSplEnabled below switches them to
            // the persisted choice. Because it passes byUser false, mHighSplEnabledByUser is
            // cleared.
            getPersistableState().mSplLimitsConfig = mDefaultDeviceConfig.getAcousticConfig().getSplConfig().getLow();
            getPersistableState().mAncEnabled = mDefaultDeviceConfig.getAcousticConfig().isAncEnabled();

            // The high TX parameters are used unless the low set is marked as the default.
            DeviceConfig.HwSpecificTxParam txParam = mDefaultDeviceConfig.getBleConfig().getHwSpecificTxParams(0);
            DeviceConfig.TxParam params = txParam.getHigh();
            if (txParam.getLow().isDefault()) {
                params = txParam.getLow();
            }

            mTrimmingEnabled = mDefaultDeviceConfig.getAcousticConfig().getTrimmingConfig().isEnabled();
            setTxPower(params.getHighPower() == 1, params.getTxPower());

            readHwRevision();
            readFirmwareVersion();
            readSerialNumber();
            readBattery();

            // Worked ramp: with normalizations 3 apart, volume 10 and enable true,
            // operationsToEnableHighSpl sends volumes 8, 9 and 10 at the high normalization, then
            // 10 again. Normalization plus volume thus climbs one step at a time instead of
            // jumping by 3.
            scheduleHighSplEnabled(getPersistableState().mHighSplEnabled , false, eventArgs);
            setSpeakerEq(ac.isSpeakerEqEnabled());
            setMicEq(ac.isMicEqEnabled());

            setUpCharacteristicNotifications();
            readGpp(GPP_INDEX_VOLUME_TRIMMING);
            applyDeviceSettingsFromPersistence(true, null);
            readOnOff();
            getPersistableState().persistInBackground();
            postDeviceStateEvent(DeviceEvents.DeviceStateEvent.StateEvent.Usable, eventArgs);
        } else {
            Log.w(TAG, "Bud detected in OTA mode: left=" + leftIsInOtaMode + ", right=" + rightIsInOtaMode);
        }
    }

    /**
     * Each read goes to both buds, and the answers come back through the delegates into
     * onBudStateChanged. The returned Task is the dispatcher's.
     */
    public Task<Void> readOnOff() {
        return mDispatcher.dispatchReadToBuds(OperationType.OnOff).getAsTask();
    }

    public Task<Void> readBattery() {
        return mDispatcher.dispatchReadToBuds(OperationType.Battery).getAsTask();
    }

    public Task<Void> readHwRevision() {
        return mDispatcher.dispatchReadToBuds(OperationType.HwRev).getAsTask();
    }

    public Task<Void> readFirmwareVersion() {
        return mDispatcher.dispatchReadToBuds(OperationType.FwRev).getAsTask();
    }

    public Task<Void> readSerialNumber() {
        return mDispatcher.dispatchReadToBuds(OperationType.SrlNum).getAsTask();
    }

    /**
     * Sent as a write of a request payload tagged Gpp; a Gpp-typed read from a bud is what reaches
     * onGppChanged.
     */
    public Task<Void> readGpp(int index) {
        byte[] payload = HereBlePayloadGenerator.payloadToReadGpp(index);

        return mDispatcher.dispatchWriteToBuds(OperationType.Gpp, payload).getAsTask();
    }

    public void performSystemReset() {
        Log.i(TAG, "Resetting device");
        byte[] payload = HereBlePayloadGenerator.payloadForSystemReset();
        mDispatcher.dispatchWriteToBuds(OperationType.Reset, payload);
    }

    /**
     * Resumes first so the command is not stuck behind a queue paused by an earlier nap. Entering
     * sleep pauses the queue again right after this write. The stored power states change only
     * when OnOff reads arrive.
     */
    @Override
    public void setSleepModeEnabled(boolean sleepModeEnabled, DeviceEvents.EventArgs eventArgs) {
        mDispatcher.resume();
        byte[] payload = HereBlePayloadGenerator.payloadToSetSleepMode(sleepModeEnabled);
        Log.d(TAG, "setSleepModeEnabled " + sleepModeEnabled);
        if (sleepModeEnabled) {
            mDispatcher.dispatchWriteToBudsAndPause(OperationType.OnOff, payload);
        } else {
            mDispatcher.dispatchWriteToBuds(OperationType.OnOff, payload);
        }
    }

    /**
     * NapCharger outranks NapApp, which outranks everything else. Null, DeepSleep, Standby, Reset
     * and ExitLowBatt all count as Awake. For example left NapApp and right NapCharger give
     * NapCharger.
     */
    public PowerState getAggregatePowerState() {
        PowerState leftPstate = getPersistableState().mLeftBudState.mPowerState;
        PowerState rightPstate = getPersistableState().mRightBudState.mPowerState;
        return leftPstate == PowerState.NapCharger || rightPstate == PowerState.NapCharger ? PowerState.NapCharger : leftPstate == PowerState.NapApp || rightPstate == PowerState.NapApp ? PowerState.NapApp : PowerState.Awake;
    }

    /**
     * True when either bud naps for any reason, so it is true whenever isCharging is true.
     */
    @Override
    public boolean isSleepModeEnabled() {
        PowerState leftPstate = getPersistableState().mLeftBudState.mPowerState;
        PowerState rightPstate = getPersistableState().mRightBudState.mPowerState;
        return leftPstate == PowerState.NapCharger || leftPstate == PowerState.NapApp || rightPstate == PowerState.NapCharger || rightPstate == PowerState.NapApp;
    }

    public boolean isCharging() {
        return getPersistableState().mLeftBudState.mPowerState == PowerState.NapCharger || getPersistableState().mRightBudState.mPowerState == PowerState.NapCharger;
    }

    /**
     * Created without naming a bud, unlike the per-bud volume writes.
     */
    Operation operationToSetMicGain(final int micGain) {
        byte[] payload = HereBlePayloadGenerator.payloadToAdjustPgaGain(micGain);
        return mDispatcher.createWriteOperation(OperationType.MicGain, payload);
    }

    /**
     * Resumes the dispatcher briefly so the notification requests are issued even during a nap,
     * then restores the earlier paused state.
     */
    private void setUpCharacteristicNotifications() {
        final boolean isPaused = mDispatcher.isPaused();
        mDispatcher.resume();
        mDispatcher.enableNotifications(OperationType.BatteryDescriptor);
        mDispatcher.enableNotifications(OperationType.OnOffDescriptor);
        if (isPaused) {
            mDispatcher.pause();
        }
    }

    /**
     * Only the user volume is bounded; the final per-bud numbers are not. Worked example: volume
     * 20, normalization -5, left offset 1, right offset 0, trimming on with left 1.4 and right
     * -0.6. Left is round(17.4) = 17 and right is round(14.4) = 14. Needs mSplLimitsConfig, which
     * initializeForUse sets.
     */
    protected List<Operation> operationsToUpdateVolume(int volume) {
        float boundedVolume = boundVolume(volume);
        float normalizable = boundedVolume;
        float normalization = getPersistableState().mSplLimitsConfig.getNormalization();
        boundedVolume = normalization + normalizable;

        boundedVolume = boundedVolume + getPersistableState().mLeftVolumeOffset;
        // Math.round on a float rounds half up, so 14.5 gives 15 and -2.5 gives -2.
        int leftVol = Math.round(boundedVolume + (mTrimmingEnabled ? getPersistableState().mLeftBudState.mAutomaticVolumeTrimming : 0));

        boundedVolume = normalizable + normalization;
        boundedVolume = boundedVolume + getPersistableState().mRightVolumeOffset;
        int rightVol = Math.round(boundedVolume + (mTrimmingEnabled ? getPersistableState().mRightBudState.mAutomaticVolumeTrimming : 0));

        byte[] leftPayload = HereBlePayloadGenerator.payloadForVolume(leftVol);
        byte[] rightPayload = HereBlePayloadGenerator.payloadForVolume(rightVol);

        return Arrays.asList(mDispatcher.createWriteOperation(OperationType.Volume, leftPayload, mLeftBud),
                mDispatcher.createWriteOperation(OperationType.Volume, rightPayload, mRightBud));
    }

    /**
     * Ignored while any bud naps or bypass is on: nothing is sent, stored or posted. The persisted
     * volume is the bounded user volume, not the per-bud values actually sent.
     */
    @Override
    public void setVolume(final int volume, DeviceEvents.EventArgs eventArgs) {
        if (!isSleepModeEnabled() && !isBypassEnabled()) {
            int boundedVolume = boundVolume(volume);
            mDispatcher.queueSerialOperationsGroup(OperationType.Volume,
                    operationsToUpdateVolume(boundedVolume));
            getPersistableState().mVolume = boundedVolume;
            getPersistableState().persistInBackground();
            postEventInMainThread(new DeviceEvents.VolumeChangedEvent(this, eventArgs,
                    boundedVolume));
        }
    }

    /**
     * Clamps into the configured range, e.g. with min 0 and max 30, -3 becomes 0 and 45 becomes
     * 30.
     */
    int boundVolume(int newVolume) {
        DeviceConfig.VolumeConfig volCfg = mDefaultDeviceConfig.getAcousticConfig().getVolumeConfig();
        if (newVolume < volCfg.getMinValue()) {
            newVolume = volCfg.getMinValue();
        } else if (newVolume > volCfg.getMaxValue()) {
            newVolume = volCfg.getMaxValue();
        }
        return newVolume;
    }

    @Override
    public int getVolume() {
        return getPersistableState().mVolume;
    }

    /**
     * The flag is stored before the write is dispatched to both buds; nothing waits for the write.
     */
    void setSpeakerEq(boolean enabled) {
        getPersistableState().mSpeakerEqEnabled = enabled;
        byte[] payload = HereBlePayloadGenerator.payloadToToggleSpeakerEq(enabled);
        mDispatcher.dispatchWriteToBuds(OperationType.SpeakerEq, payload);
    }

    void setMicEq(boolean enabled) {
        getPersistableState().mMicEqEnabled = enabled;
        byte[] payload = HereBlePayloadGenerator.payloadToToggleMicEq(enabled);
        mDispatcher.dispatchWriteToBuds(OperationType.MicEq, payload);
    }

    /**
     * The payload generator takes a disable flag, so the argument is inverted: enabling boost
     * sends disable=false.
     */
    Operation operationToEnablePgaBoost(boolean enable) {
        byte[] payload = HereBlePayloadGenerator.payloadToDisablePgaBoost(!enable);
        return mDispatcher.createWriteOperation(OperationType.PgaBoost, payload);
    }

    void setTxPower(boolean high, int percent) {
        byte[] payload = HereBlePayloadGenerator.payloadToAdjustRfPower(high, percent);
        mDispatcher.dispatchWriteToBuds(OperationType.TxPowerLevel, payload);
    }

    /**
     * The user path. byUser true stops enableFilter from later switching SPL to a filter's
     * environment. A user disable clears that flag, because it is stored as byUser && enable.
     */
    @Override
    public void setHighSplEnabled(boolean enable, @Nullable DeviceEvents.EventArgs eventArgs) {
        scheduleHighSplEnabled(enable, true, eventArgs);
    }

    /**
     * Queued as its own serial group so the ordered volume ramp inside operationsToEnableHighSpl
     * is kept.
     */
    void scheduleHighSplEnabled(boolean enable, boolean byUser, @Nullable DeviceEvents.EventArgs eventArgs) {
        getPersistableState().mHighSplEnabledByUser = byUser && enable;
        mDispatcher.queueSerialOperationsGroup(OperationType.HighSplOpGroup,
                operationsToEnableHighSpl(enable));
        postEventInMainThread(new DeviceEvents.SplChangedEvent(this, eventArgs));
    }

    /**
     * Updates the persisted flag and SPL limits immediately, before any operation runs. When
     * enabling, PGA boost is switched off before the mic gain write; when disabling, it is
     * switched back on after it. The volume is then ramped one step at a time from the old
     * effective level to the new one, and finally resent once more.
     */
    List<Operation> operationsToEnableHighSpl(boolean enable) {
        List<Operation> highSplOperations = new ArrayList<>();

        DeviceConfig.SplConfig splConfig = mDefaultDeviceConfig.getAcousticConfig().getSplConfig();
        // The int cast truncates the difference, e.g. 3.7 becomes 3, which sets the number of ramp
        // steps.
        int deltaVolume = (int) (splConfig.getHigh().getNormalization() - splConfig.getLow().getNormalization());
        int volumeStep = deltaVolume;
        if (!enable) {
            volumeStep = deltaVolume * -1;
        }
        getPersistableState().mHighSplEnabled = enable;
        getPersistableState().mSplLimitsConfig = enable ? mDefaultDeviceConfig.getAcousticConfig()
                .getSplConfig().getHigh() : mDefaultDeviceConfig.getAcousticConfig().getSplConfig().getLow();

        if (enable && mDefaultDeviceConfig.getAcousticConfig().highSPLControlsPgaBoost()) {
            highSplOperations.add(operationToEnablePgaBoost(false));
        }

        highSplOperations.add(operationToSetMicGain(getPersistableState().mSplLimitsConfig.getOuterMicGain()));

        if (!enable && mDefaultDeviceConfig.getAcousticConfig().highSPLControlsPgaBoost()) {
            highSplOperations.add(operationToEnablePgaBoost(true));
        }

        deltaVolume = Math.abs(volumeStep);
        // Reduces volumeStep to +1 or -1. This needs the two normalizations to differ by at
        // least 1 after the int cast; with a zero delta, this integer division throws
        // ArithmeticException.
        volumeStep /= deltaVolume;

        // The ramp starts one full delta away on the opposite side. With volume 10 and delta 3 it
        // starts at 7 when enabling (sending 8, 9, 10) and at 13 when disabling (sending 12, 11,
        // 10).
        int rampedVolume = getPersistableState().mVolume - (volumeStep * deltaVolume);
        for (int i = 1; i <= deltaVolume; i++) {
            rampedVolume += volumeStep;

            highSplOperations.addAll(operationsToUpdateVolume(rampedVolume));
        }

        // Reset the volume to fine-tune rounding errors
        highSplOperations.addAll(operationsToUpdateVolume(getPersistableState().mVolume));

        getPersistableState().persistInBackground();

        return highSplOperations;
    }

    @Override
    public boolean isHighSplEnabled() {
        return getPersistableState().mHighSplEnabled;
    }

    /**
     * Does nothing when the value is unchanged. Enabling queues one group: the disable-all effect,
     * a bank of 14 bypass filters, and user volume 0, which still gets normalization, offsets and
     * trimming added. Stored volume, EQ and effects are left as they are, so disabling restores
     * them through applyDeviceSettingsFromPersistence.
     */
    public void setBypassEnabled(boolean bypass, @Nullable DeviceEvents.EventArgs eventArgs) {
        if (bypass != getPersistableState().mBypassEnabled) {
            getPersistableState().mBypassEnabled = bypass;
            getPersistableState().persistInBackground();

            if (bypass) {
                List<Operation> operations = new ArrayList<>();
                {
                    // disable all effects
                    byte[] payload = HereBlePayloadGenerator.payloadToDisableEffect(getDisableAllEffect());
                    // getDisableAllEffect returns the effect whose localized name matches
                    // DISABLE_ALL_EFFECT_NAME.
                    operations.add(mDispatcher.createWriteOperation(OperationType.Effects, payload));
                }
                {
                    // reset EQ
                    operations.addAll(operationsToUpdateAllFilterBanks(null,
                            ContextProvider.getModelComponent().getAppModel().
                                    getDefaultEqualizerConfig().getApplicationMode()));
                }
                {
                    // set volume to 0
                    operations.addAll(operationsToUpdateVolume(0));
                }
                // While bypass is on, setVolume ignores requests, so this zero level stays until
                // bypass is switched off.
                mDispatcher.queueSerialOperationsGroup(OperationType.BypassOpGroup, operations);
            } else {
                applyDeviceSettingsFromPersistence(true, eventArgs);
            }

            postEventInMainThread(new DeviceEvents.BypassChangedEvent(this, eventArgs));
        }
    }

    public boolean isBypassEnabled() {
        return getPersistableState().mBypassEnabled;
    }

    /**
     * Reports whether the chain started by connect has completed.
     */
    @Override
    public boolean isConnecting() {
        return !mConnectTask.isCompleted();
    }

    /**
     * Copies the app's default EQ, flattens it with reset, stores it, queues a full bank write and
     * posts a Reset event.
     */
    public void resetEqualizer(DeviceEvents.EventArgs eventArgs) {
        Log.d(TAG, "resetting equalizer config for device" + getId());
        MutableEqualizerConfig defaultEq = new MutableEqualizerConfig(ContextProvider.getModelComponent().getAppModel().getDefaultEqualizerConfig());
        defaultEq.reset();
        getPersistableState().mDefaultFilter.setEqualizerConfig(defaultEq);
        applyEqConfig(defaultEq);
        postEventInMainThread(new DeviceEvents.EqChangedEvent(this, eventArgs, defaultEq, DeviceEvents.EqChangedEvent.ChangeType.Reset));
    }

    public void resetEqualizerPassively(DeviceEvents.EventArgs eventArgs) {
    }

    /**
     * Returns the first supported effect whose name matches, or null when none does.
     */
    EffectImpl getDisableAllEffect() {
        for (EffectImpl effect : getSupportedEffects()) {
            if (effect.getLocalizedName().equalsIgnoreCase(DISABLE_ALL_EFFECT_NAME)) {
                return effect;
            }
        }
        return null;
    }

    /**
     * Snapshots the set before toggleEffect so the same effects can be removed from the persisted
     * set afterwards. Only the disable-all payload is sent; no per-effect disable is sent.
     */
    public void resetAllEffects(DeviceEvents.EventArgs eventArgs) {
        Log.d(TAG, "Disabling all effects");
        ImmutableSet<EffectImpl> currentEffects = ImmutableSet.copyOf(getPersistableState().mDefaultFilter.getEffects());
        toggleEffect(getDisableAllEffect(), false, eventArgs);
        for (EffectImpl effect : currentEffects) {
            getPersistableState().mDefaultFilter.removeEffect(effect);
        }
    }

    /**
     * Flattens all bands into one list in band order and multiplies each biquad's multiplier by
     * its band gain, with a null gain counting as 1. For example gain 0.5 and multiplier 2.0 give
     * 1.0. Copies are scaled, so the stored config is unchanged.
     */
    List<Operation> operationsToUpdateEqConfig(EqualizerConfig equalizerConfig) {
        List<BiquadFilter> filterParams = new ArrayList<>();

        for (BiquadFilterGroup band : equalizerConfig.getBands()) {
            float vol = (band.getGain() == null ? 1 : band.getGain().floatValue());

            for (BiquadFilter biquadFilter : band.getBiquadFilters()) {
                MutableBiquadFilter modifiedBiquadFilter = new MutableBiquadFilter(biquadFilter);
                modifiedBiquadFilter.setMultiplier(modifiedBiquadFilter.getMultiplier() * vol);
                filterParams.add(modifiedBiquadFilter);
            }
        }

        return operationsToUpdateAllFilterBanks(filterParams, equalizerConfig.getApplicationMode());
    }

    /**
     * Slot i gets filters[i] as a one-slot batched write. The remaining slots get a single range
     * write of a bypass filter with all parameters zero. The digest is chained from 1 over every
     * slot in order, padding included, so the flush covers all 14 slots. A null list gives 14
     * bypass slots.
     */
    List<Operation> operationsToUpdateAllFilterBanks(List<BiquadFilter> filters, BiquadFilterGroup.ApplicationMode applicationMode) {
        List<Operation> operations = new ArrayList<>();
        // Example: five filters produce five writes, one range write for slots 5..13 (count 9) and
        // one flush, seven operations in all.
        long digest = 1;
        int index = 0;
        BiquadFilter.BiquadPacketMode mode = BiquadFilter.BiquadPacketMode.SetRangeBatched;

        // Set the given filters
        if (filters != null) {
            for (BiquadFilter filter : filters) {
                byte[] payload = HereBlePayloadGenerator.payloadToUpdateBankFilters(index, 1, filter, mode);
                digest = filter.getCombinedDigest(digest);
                operations.add(mDispatcher.createWriteOperation(OperationType.EqParams, payload));

                index++;
            }
        }

        // Fill in the blanks
        if (index < NUM_BIQUADS_IN_BANK) {
            MutableBiquadFilter unityFilter = new MutableBiquadFilter();
            unityFilter.setFilterMode(BiquadFilter.FilterMode.Bypass);
            unityFilter.setFc(0f);
            unityFilter.setMultiplier(0f);
            unityFilter.setQualityFactor(0f);
            byte[] payload = HereBlePayloadGenerator.payloadToUpdateBankFilters(index, NUM_BIQUADS_IN_BANK - index, unityFilter, mode);

            // Padding slots are folded into the digest one per slot, even though they are sent in
            // a single write.
            for (int i = index; i < NUM_BIQUADS_IN_BANK; ++i) {
                digest = unityFilter.getCombinedDigest(digest);
            }
            operations.add(mDispatcher.createWriteOperation(OperationType.EqParams, payload));
        }

        // mode is always SetRangeBatched in this method, so the flush is always appended.
        if (mode == BiquadFilter.BiquadPacketMode.SetRangeBatched) {
            byte[] payloadFlush = HereBlePayloadGenerator.payloadToFlushBatch(0, NUM_BIQUADS_IN_BANK, digest, applicationMode);
            operations.add(mDispatcher.createWriteOperation(OperationType.EqParams, payloadFlush));
        }

        return operations;
    }

    /**
     * Writes count slots from startIndex and stops at slot 13. Slot startIndex+k gets the group's
     * k-th biquad, scaled by a copy when the gain is not 1. The digest starts at 1 on every call
     * and covers only these slots. For band 1 that is slots 1..4: four writes and a flush. A group
     * with fewer biquads than count throws IndexOutOfBoundsException.
     */
    List<Operation> operationsToUpdateBiquads(BiquadFilterGroup biquadGroup, int startIndex, int count, BiquadFilterGroup.ApplicationMode applicationMode) {
        List<Operation> operations = new ArrayList<>();

        List<BiquadFilter> filters = biquadGroup.getBiquadFilters();
        float vol = (biquadGroup.getGain() == null ? 1 : biquadGroup.getGain().floatValue());
        long digest = 1;
        for (int band = startIndex; band < startIndex + count && band < NUM_BIQUADS_IN_BANK; band++) {
            BiquadFilter filter = filters.get(band - startIndex);
            if (vol != 1) {
                MutableBiquadFilter modifiedBiquadFilter = new MutableBiquadFilter(filter);
                modifiedBiquadFilter.setMultiplier(modifiedBiquadFilter.getMultiplier() * vol);
                filter = modifiedBiquadFilter;
            }
            digest = filter.getCombinedDigest(digest);
            byte[] payload = HereBlePayloadGenerator.payloadToUpdateBankFilters(band, 1, filter, BiquadFilter.BiquadPacketMode.SetRangeBatched);
            operations.add(mDispatcher.createWriteOperation(OperationType.EqParams, payload));
        }
        byte[] payloadFlush = HereBlePayloadGenerator.payloadToFlushBatch(startIndex, count, digest, applicationMode);
        operations.add(mDispatcher.createWriteOperation(OperationType.EqParams, payloadFlush));

        return operations;
    }

    @Override
    public boolean isDemoDevice() {
        return false;
    }

    /**
     * Unknown covers names that do not match sHerePattern; setVolumeTrimmingFromGpp ignores it.
     */
    public enum DeviceOrientation {
        Left,
        Right,
        Unknown
    }

    protected void postDeviceStateEvent(final DeviceEvents.DeviceStateEvent.StateEvent
                                                state, @Nullable final DeviceEvents.EventArgs eventArgs) {
        postEventInMainThread(new DeviceEvents.DeviceStateEvent(this, eventArgs, state));
    }

    /**
     * Runs the post on the UI executor, so subscribers run on the main thread whatever the
     * caller's thread. Delivery is asynchronous and may happen after the calling method returns,
     * and a failure is only logged.
     */
    protected void postEventInMainThread(final Object event) {
        Utils.logIfFaulted(Task.call(new Callable<Void>() {

            @Override
            public Void call() {
                mBus.post(event);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR));
    }

    /**
     * A null name logs an error and gives Unknown. The name is upper-cased with Locale.US so
     * lower-case names match, and find() allows a match anywhere in the name. For example
     * "HERE-R-0A1B" leaves group 1 null and group 2 "R", giving Right.
     */
    public static DeviceOrientation getHereDeviceOrientation(String deviceName) {
        if (deviceName == null) {
            Log.e(TAG, "deviceName is null");
            return DeviceOrientation.Unknown;
        }
        Matcher matcher = sHerePattern.matcher(deviceName.toUpperCase(Locale.US));
        if (!matcher.find()) {
            return DeviceOrientation.Unknown;
        }

        String side = matcher.group(1);
        // group(1) is null when only the second alternative matched; its side letter is group(2).
        if (side == null) {
            side = matcher.group(2);
        }
        switch (side) {
            case "L":
                return DeviceOrientation.Left;
            case "R":
                return DeviceOrientation.Right;
            default:
                return DeviceOrientation.Unknown;
        }
    }

    /**
     * A persisted bypass flag is cleared first, because setBypassEnabled returns early when the
     * value is unchanged; clearing it makes the bypass operations go out again. Otherwise filters
     * are restored first and the volume is resent. EQ and effects are restored only when no filter
     * was restored, because enableFilter has already reset both.
     */
    void applyDeviceSettingsFromPersistence(boolean resetEqIfNoPersistedFound, @Nullable DeviceEvents.EventArgs eventArgs) {
        if (getPersistableState().mBypassEnabled) {
            // Bypass is set before the others because it disables everything else
            getPersistableState().mBypassEnabled = false;
            setBypassEnabled(true, eventArgs);
        } else {
            boolean filtersRestored = applyFiltersFromPersistence(eventArgs);
            setVolume(getPersistableState().mVolume, eventArgs);
            if (!filtersRestored) {
                applyEQFromPersistence(resetEqIfNoPersistedFound, eventArgs);
                applyEffectsFromPersistence(resetEqIfNoPersistedFound, eventArgs);
            }
        }
    }


    /**
     * Iterates an immutable copy. Each enableFilter call clears the active set and adds its own
     * filter, so with several persisted filters only the last one iterated stays active.
     */
    boolean applyFiltersFromPersistence(@Nullable DeviceEvents.EventArgs eventArgs) {
        Set<FilterImpl> filters = getActiveFilters();
        boolean filtersRestored = filters != null && filters.size() > 0;
        if (filtersRestored) {
            for (FilterImpl filter : filters) {
                enableFilter(filter, eventArgs);
            }
        }
        return filtersRestored;
    }

    /**
     * Sends and announces the stored EQ only when it is not flat. Otherwise, if requested,
     * resetEqualizer sends a flat default. Returns whether a stored EQ was applied.
     */
    boolean applyEQFromPersistence(final boolean defaultEqIfNoneFound, @Nullable DeviceEvents.EventArgs eventArgs) {
        MutableEqualizerConfig equalizerConfig = getPersistableState().mDefaultFilter.getEqualizerConfig();
        final boolean eqRestored = equalizerConfig != null && isEqStateDirty(equalizerConfig);
        if (eqRestored) {
            final MutableEqualizerConfig restoredConfig = getPersistableState().mDefaultFilter.getEqualizerConfig();
            // Only apply the EQ config if it's needed
            applyEqConfig(getPersistableState().mDefaultFilter.getEqualizerConfig());
            postEventInMainThread(new DeviceEvents.EqChangedEvent(this, eventArgs, restoredConfig, DeviceEvents.EqChangedEvent.ChangeType.Restored));
        } else if (defaultEqIfNoneFound) {
            resetEqualizer(null);
        }
        return eqRestored;
    }

    /**
     * Queued as one serial group so the bank writes and their flush go out together and in order.
     */
    void applyEqConfig(EqualizerConfig equalizerConfig) {
        List<Operation> operations = operationsToUpdateEqConfig(equalizerConfig);
        mDispatcher.queueSerialOperationsGroup(OperationType.EqOpGroup, operations);
    }

    /**
     * The volume is reapplied only on an actual change. The value is not persisted, and
     * initializeForUse overwrites it from the config.
     */
    public void setTrimmingEnabled(boolean trim, @Nullable DeviceEvents.EventArgs eventArgs) {
        boolean oldTrimEnabled = mTrimmingEnabled;
        mTrimmingEnabled = trim;
        if (oldTrimEnabled != trim) {
            // Reapply the volume so the trimming change takes effect
            setVolume(getVolume(), eventArgs);
        }
    }

    public boolean isTrimmingEnabled() {
        return mTrimmingEnabled;
    }

    /**
     * Whether anything was persisted is decided before resetAllEffects clears the effects. Stored
     * effects are matched to supported effects by UUID, ignoring case, so the app model's instance
     * is the one enabled, and toggleEffect's two-effect limit still applies. A single AllChanged
     * event follows if any effect matched.
     */
    boolean applyEffectsFromPersistence(boolean resetWhenNoEffectsFound, @Nullable DeviceEvents.EventArgs eventArgs) {
        Set<EffectImpl> persistedEffects = getPersistableState().mDefaultFilter.getEffects();
        boolean effectsRestored = persistedEffects.size() > 0;
        resetAllEffects(null);
        boolean restoring = false;
        for (EffectImpl persistedEffectImpl : persistedEffects) {
            for (EffectImpl liveEffectImpl : getSupportedEffects()) {
                if (persistedEffectImpl.getUuid().equalsIgnoreCase(liveEffectImpl.getUuid())) {
                    toggleEffect(liveEffectImpl, true, null);
                    restoring = true;
                    break;
                }
            }
        }
        if (restoring) {
            postEventInMainThread(new DeviceEvents.EffectsUpdatedEvent(this, eventArgs, null, DeviceEvents.EffectsUpdatedEvent.ChangeType.AllChanged));
        }
        return effectsRestored;
    }

    void removePersistedState() {
        getPersistableState().clearState();
    }

    /**
     * The flag is stored, applied to the dispatcher at once and persisted; connect reapplies it on
     * the next connection.
     */
    public void setForceSerialTx(boolean forceSerialTx) {
        getPersistableState().mForceSerialTx = forceSerialTx;
        mDispatcher.setForceSerialTx(forceSerialTx);
        getPersistableState().persistInBackground();
    }

    protected void removeBond() {
        unbondDevice(mLeftAddress);
        unbondDevice(mRightAddress);
    }

    /**
     * A bonding attempt is cancelled, an existing bond is removed, and any other state is left
     * alone. The hidden methods are reached by reflection, and failures are only logged.
     */
    void unbondDevice(String address) {
        // The bond state is read once. States other than bonding or bonded, such as BOND_NONE, do
        // nothing beyond the log line.
        BluetoothDevice device = ContextProvider.getModelComponent().getBleManager().getRemoteDevice(address);
        int bondState = device.getBondState();
        Log.i(TAG, "Unbonding device " + device.toString());
        if (bondState == BluetoothDevice.BOND_BONDING) {
            try {
                Class<?> classDevice = device.getClass();
                Method cancelBondProcessMethod = classDevice.getMethod("cancelBondProcess",
                        new Class[]{});
                // The method takes no arguments, so a null argument array is passed. The result is
                // logged only when it is a Boolean.
                Object object = cancelBondProcessMethod.invoke(device, (Object[]) null);
                if ((object instanceof Boolean)) {
                    Log.i(TAG, "cancelBondProcess returned " + object + " for " + device.getAddress());
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage());
            }
        } else if (bondState == BluetoothDevice.BOND_BONDED) {
            try {
                Class<?> classDevice = device.getClass();
                Method removeBondMethod = classDevice.getMethod("removeBond",
                        new Class[]{});
                Object object = removeBondMethod.invoke(device, (Object[]) null);
                if ((object instanceof Boolean)) {
                    Log.i(TAG, "removedBond returned " + object + " for " + device.getAddress());
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage());
            }
        }
    }

    public boolean getForceSerialTx() {
        return getPersistableState().mForceSerialTx;
    }

    /**
     * Always lists the left bud before the right one.
     */
    protected List<HereBleBud> getBuds() {
        return Arrays.asList(mLeftBud, mRightBud);
    }

    protected HereBlePayloadDispatcher getDispatcher() {
        return mDispatcher;
    }

    /**
     * Matches the bud by address; a bud belonging to neither side gives null.
     */
    protected BudState getStateForBud(HereBleBud bud) {
        if (bud.getAddress().equals(mLeftBud.getAddress())) {
            return getPersistableState().mLeftBudState;
        } else if (bud.getAddress().equals(mRightBud.getAddress())) {
            return getPersistableState().mRightBudState;
        }
        return null;
    }

    /**
     * Double-checked locking on the volatile field. The first caller loads from disk while holding
     * the instance lock, the same lock the synchronized methods use. When nothing is stored it
     * falls back to a fresh state keyed by getId. Every getter goes through here, so the first
     * call can block on disk I/O.
     */
    protected DevicePersistableState getPersistableState() {
        if (mPersistableState == null) {
            synchronized (this) {
                if (mPersistableState == null) {
                    // Lazy load persisted state
                    DevicePersistableState state = new DevicePersistableState(getId());
                    // loadPersisted returns null when there is no stored archive, and the fresh
                    // state is kept.
                    DevicePersistableState diskState = (DevicePersistableState) state.loadPersisted();
                    if (diskState != null) {
                        state = diskState;
                    }
                    mPersistableState = state;
                }
            }
        }

        return mPersistableState;
    }

    /**
     * Joins the two Bluetooth names with a colon. If either device or either name is missing, the
     * addresses are used with their colons turned into spaces, e.g. "AA:BB" and "CC:DD" give "AA
     * BB:CC DD".
     */
    protected String getDefaultName() {
        BluetoothDevice leftDevice = ContextProvider.getModelComponent().getBleManager().getRemoteDevice(mLeftAddress);
        BluetoothDevice rightDevice = ContextProvider.getModelComponent().getBleManager().getRemoteDevice(mRightAddress);
        if (leftDevice == null || rightDevice == null ||
                TextUtils.isEmpty(leftDevice.getName()) || TextUtils.isEmpty(rightDevice.getName())) {
            return mLeftAddress.replace(':', ' ') + ":" + mRightAddress.replace(':', ' ');
        }

        return leftDevice.getName() + ":" + rightDevice.getName();
    }

    /**
     * Same load as getPersistableState, but each call builds a new instance that no device shares.
     */
    @Deprecated
    public static DevicePersistableState getStateForDevice(String budId) {
        DevicePersistableState state = new DevicePersistableState(budId);
        DevicePersistableState diskState = (DevicePersistableState) state.loadPersisted();
        if (diskState != null) {
            state = diskState;
        }

        return state;
    }

    /**
     * The order of these constants is part of the decoding, because fromOrdinal maps the byte from
     * the bud by position; reordering changes what each byte means.
     */
    public enum PowerState {
        Awake,
        NapCharger,
        NapApp,
        DeepSleep,
        Standby,
        Reset,
        ExitLowBatt;

        /**
         * Cached because values() returns a new copy of the array on every call.
         */
        private static PowerState[] values = values();

        public static PowerState fromOrdinal(int state) {
            return values[state];
        }
    }

    static class BudState {
        @Expose
        int mHardwareVersion = -1;
        @Expose
        String mFirmwareVersion;
        @Expose
        String mSerialNumber;
        /**
         * Added to each bud's volume when trimming is enabled. It stays 0 until both buds have
         * reported GPP trimming.
         */
        @Expose
        float mAutomaticVolumeTrimming;
        /**
         * -1 means not yet read; getBatteryLevel then falls back to the other bud's level.
         */
        int mBattLevel = -1;
        /**
         * Boxed so that null can mean no report yet; both buds need a value before it is adopted.
         */
        Float mVolTrimmingTemp;
        /**
         * volatile so a state written by a bud callback is seen by readers on other threads. Null
         * until the first OnOff read, and counted as Awake by getAggregatePowerState.
         */
        volatile PowerState mPowerState;
    }

    /**
     * One state per device id, stored under an archive path made of the class name and that id.
     * mDefaultFilter holds the active filters, effects and EQ, and mBackupFilter holds the
     * settings saved by enableFilter.
     */
    public static class DevicePersistableState extends PersistableState {

        @Expose
        MutableFilterImpl mBackupFilter;
        @Expose
        boolean mAncEnabled;
        @Expose
        BudState mLeftBudState = new BudState();
        @Expose
        BudState mRightBudState = new BudState();
        /**
         * Per-bud offsets added after normalization in operationsToUpdateVolume.
         */
        @Expose
        int mLeftVolumeOffset;
        @Expose
        int mRightVolumeOffset;
        /**
         * The bounded user-level volume, before normalization, offsets or trimming are added.
         */
        @Expose
        int mVolume;
        @Expose
        boolean mSpeakerEqEnabled;
        @Expose
        public boolean mForceSerialTx;
        @Expose
        String mDeviceId;
        @Expose
        String mName;
        /**
         * Holds the settings in effect: active filters, enabled effects and the EQ.
         */
        @Expose
        MutableFilterImpl mDefaultFilter = new MutableFilterImpl();
        @Expose
        boolean mBypassEnabled;
        @Expose
        boolean mMicEqEnabled;
        /**
         * Either the low or the high SPL config. It supplies the normalization added to volume and
         * the outer mic gain.
         */
        @Expose
        volatile DeviceConfig.SplLimitsConfig mSplLimitsConfig;
        @Expose
        boolean mHighSplEnabled;
        /**
         * True only after a user enable through setHighSplEnabled; while set, enableFilter leaves
         * high SPL alone.
         */
        @Expose
        boolean mHighSplEnabledByUser;
        /**
         * Written by getBatteryLevel.
         */
        private float mBatteryLevel = -1;

        DevicePersistableState() {
        }

        DevicePersistableState(String deviceId) {
            mDeviceId = deviceId;
        }

        /**
         * For example id "AA:BB:CC:DD" gives the canonical class name followed by ".AA:BB:CC:DD".
         */
        @Override
        protected String getPersistedArchivePath() {
            return DevicePersistableState.class.getCanonicalName() + "." + mDeviceId;
        }
    }
}
