/*
 * Shows a horizontal effects list and an EqualizerWidget for the active or demo device, and writes
 * the user's changes back to that device. onCreate loads band names and defaults from the device
 * EQ config. updateEqConfig later rebuilds names and gains, then either updates the widget's first
 * data set in place or replaces it when the band names differ. Bus handlers for device, EQ and
 * effect changes refresh the widget, the effect list and the reset menu button. The widget is
 * enabled only while no toast is showing, the tab is visible, and no reset is in its 300 ms
 * lockout.
 */
package com.melsazo.hereactivelistening.dashboard;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.melsazo.here.model.events.DeviceEvents;
import com.melsazo.here.model.impl.BiquadFilterGroup;
import com.melsazo.here.model.impl.EffectImpl;
import com.melsazo.here.model.impl.EqualizerConfig;
import com.melsazo.here.model.impl.MutableBiquadFilterGroup;
import com.melsazo.here.model.interfaces.DeviceUtils;
import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.analytics.IAnalyticsEngine;
import com.melsazo.hereactivelistening.dashboard.data.EffectsAdapter;
import com.melsazo.hereactivelistening.infra.BaseFragment;
import com.melsazo.hereactivelistening.infra.ContentView;
import com.melsazo.hereactivelistening.toasts.ToastManager;
import com.melsazo.hereactivelistening.widgets.EqualizerWidget;
import com.melsazo.hereactivelistening.widgets.chart.animation.Animation;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

/**
 * The {@link LiveEQFragment} purpose is to show the {@link EffectsAdapter} and the {@link EqualizerWidget}
 * and handling updating those to the user actions and updating their status when it is changed by the model.
 */
@ContentView(R.layout.fragment_live_eq)
public class LiveEQFragment extends BaseFragment
        implements EffectsAdapter.EffectItemHandler,
        ToastManager.ToastManagerDelegate,
        EqualizerWidget.OnDoubleClickListener, EqualizerWidget.OnEqEntryValueChangedListener {

    /**
     * bandNames is first loaded from the EQ bands at onCreate. Both are rebuilt from the active
     * device on every updateEqConfig, so gains matches bandNames in length for addData.
     */
    private String[] bandNames;
    /**
     * Null until the first updateEqConfig; after that it has one gain per band, in band order.
     */
    private float[] gains;
    private float[] defaultValues;

    @Bind(R.id.effects_selector) RecyclerView mEffectsView;
    @Bind(R.id.live_eq_view) EqualizerWidget mEqualizerWidget;

    /**
     * Null until onCreateOptionsMenu runs, which is why updateResetButtonVisibility checks it
     * before use.
     */
    TextView resetButton;
    LinearLayoutManager layoutManager;

    @Inject EffectsAdapter effectsAdapter;
    @Inject ToastManager toastManager;


    /**
     * Set true the first time the user drags a band to a gain that differs from the current one by
     * at least 1.
     */
    boolean userEditedEq;
    /**
     * Mirrors the toast manager's shown and hidden callbacks; it is one of the three conditions in
     * updateWidgetEnabled.
     */
    boolean toastVisible;
    /**
     * False only during the 300 ms lockout that resetEqualizer starts.
     */
    boolean eqReady = true;

    /**
     * The Handler is bound to the thread that creates the fragment, so the lockout runnable runs
     * on that thread.
     */
    Handler handler = new Handler();

    public static LiveEQFragment newInstance() {
        LiveEQFragment fragment = new LiveEQFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection runs here, before onViewCreated uses effectsAdapter and toastManager.
        getAppGraphComponent().inject(this);

        setHasOptionsMenu(true);

        // Loading the names here means updateEqConfig always has earlier names to compare against.
        List<BiquadFilterGroup> eqGroups = getAppModel().getActiveOrDemoDevice().getEqualizerConfig().getBands();

        bandNames = new String[eqGroups.size()];
        for (int i = 0; i < bandNames.length; i++) {
            bandNames[i] = eqGroups.get(i).getName(); // Load the proper names from the eq config
        }

        // Each band starts with the same default value taken from the device equalizer config.
        defaultValues = new float[bandNames.length];
        for (int i = 0; i < defaultValues.length; i++) {
            defaultValues[i] = getAppModel().getDeviceConfig().getAcousticConfig().getDeviceEqualizerConfig().getDefaultValue();
        }


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_live_eq, menu);
        MenuItem resetItem = menu.findItem(R.id.live_eq_reset);
        // The reset item uses an action view, so its TextView shows the item title and takes the
        // click itself.
        TextView view = (TextView) (resetItem.getActionView().findViewById(R.id.menu_symbol_textview));
        view.setText(resetItem.getTitle());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetEffectsAndEq(IAnalyticsEngine.EffectChangedReason.ResetButton,
                        IAnalyticsEngine.EqChangedReason.ResetButton);
            }
        });
        resetButton = view;
        // The button exists only from here on, so its first visibility is set now.
        updateResetButtonVisibility();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The range is set before any data is added, so gains are drawn on the device's scale.
        mEqualizerWidget.setMaxValue(getAppModel().getDeviceConfig().getAcousticConfig().getDeviceEqualizerConfig().getMaxValue());
        mEqualizerWidget.setMinValue(getAppModel().getDeviceConfig().getAcousticConfig().getDeviceEqualizerConfig().getMinValue());

        mEqualizerWidget.setDoubleClickListener(this);
        mEqualizerWidget.setOnEqEntryValueChangedListener(this);

        effectsAdapter.setEffectItemHandler(this);

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mEffectsView.setLayoutManager(layoutManager);
        mEffectsView.setAdapter(effectsAdapter);

        getToastViewManager().setToastView(getChildFragmentManager(), R.id.toast_area);
        // Routes toast visibility changes to onToastShown and onToastHidden.
        toastManager.setDelegate(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter and toast manager are started and stopped in step with the fragment.
        effectsAdapter.onStart();
        toastManager.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        effectsAdapter.onStop();
        toastManager.onStop();
    }

    /**
     * Update the mEqualizerWidget using the device's EqualizerConfig
     */
    public void updateEqConfig() {
        EqualizerConfig config = getAppModel().getActiveOrDemoDevice().getEqualizerConfig();
        // Keeps the previous names so the widget can tell whether the band layout changed.
        String[] shownBandNames = bandNames;

        defaultValues = new float[config.getBands().size()];
        bandNames = new String[config.getBands().size()];
        gains = new float[config.getBands().size()];
        for (int i = 0; i < gains.length; i++) {
            bandNames[i] = config.getBands().get(i).getName();
            gains[i] = config.getBands().get(i).getGain().floatValue();
        }
        // If the widget already has data and the names match, for example after a reset on the
        // same device, the values change in place. If the widget is empty or the device has
        // different bands, the data set is rebuilt and animated in over 300 ms.
        if (mEqualizerWidget.getData().size() > 0 && Arrays.equals(shownBandNames, bandNames)) {
            // first data set has been added, update the current one
            mEqualizerWidget.updateValues(0, gains);
            mEqualizerWidget.notifyDataUpdate();
        } else {
            // A device with other bands replaces the data set shown for the previous one.
            mEqualizerWidget.getData().clear();
            mEqualizerWidget.addData(bandNames, gains);
            mEqualizerWidget.show(new Animation(300));
        }
    }

    /**
     * Updating the effects list by refreshing the UI
     */
    public void updateEffects() {
        effectsAdapter.notifyDataSetChanged();
    }

    /**
     * The adapter is refreshed right away, without waiting for the bus event.
     */
    private void disableActiveEffects(IAnalyticsEngine.EffectChangedReason reason) {
        DeviceUtils.disableActiveEffects(getAppModel().getActiveOrDemoDevice(),
                DeviceEvents.EventArgs.with(IAnalyticsEngine.EffectChangedReason.class, reason));
        effectsAdapter.notifyDataSetChanged();
    }

    private void resetEqualizer(IAnalyticsEngine.EqChangedReason reason) {
        DeviceUtils.resetEqualizer(getAppModel().getActiveOrDemoDevice(),
                DeviceEvents.EventArgs.with(IAnalyticsEngine.EqChangedReason.class, reason));

        // updateWidgetEnabled runs at both ends of the lockout, so the widget is disabled when the
        // reset starts and enabled again 300 ms later if the other conditions allow.
        eqReady = false;
        updateWidgetEnabled();
        // Keep the widget disabled for a short while after the reset
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                eqReady = true;
                updateWidgetEnabled();
            }
        }, 300L);
    }

    void updateResetButtonVisibility() {
        boolean show;
        // A showing toast always hides the button. Otherwise it is shown only when some band has
        // nonzero gain or an effect is active.
        if(resetButton != null && toastManager.isToastShowing()) {
            resetButton.setVisibility(View.GONE);
        } else {
            show = hasEqGain() || hasActiveEffects();
            if(resetButton != null) {
                resetButton.setVisibility(show? View.VISIBLE : View.GONE);
            }
        }
    }

    boolean hasEqGain() {
        for (BiquadFilterGroup f : getAppModel().getActiveOrDemoDevice().getEqualizerConfig().getBands()) {
            // Gain is compared exactly with zero, so any leftover gain, however small, keeps reset
            // available.
            if (f.getGain() != 0) {
                return true;
            }
        }
        return false;
    }

    boolean hasActiveEffects() {
        return getAppModel().getActiveOrDemoDevice().getActiveEffects().size() != 0;
    }

    @Override
    public void onDoubleClick(View widget) {
        resetEffectsAndEq(IAnalyticsEngine.EffectChangedReason.ResetGesture, IAnalyticsEngine.EqChangedReason.ResetGesture);
    }

    /**
     * Each step runs only when it has something to undo. For example, with active effects and a
     * flat EQ, only the effects are disabled and no lockout starts.
     */
    void resetEffectsAndEq(IAnalyticsEngine.EffectChangedReason effectReason, IAnalyticsEngine.EqChangedReason eqReason) {
        if (hasActiveEffects()) {
            disableActiveEffects(effectReason);
        }
        if (hasEqGain()) {
            resetEqualizer(eqReason);
        }
    }

    @Override
    public void onEqEntryValueChanged(int index, float value) {
        BiquadFilterGroup group = getAppModel().getActiveOrDemoDevice().getEqualizerConfig().getBands().get(index);
        // Changes of less than 1 from the current gain are dropped. For example, at gain 3.0 a
        // value of 3.6 is ignored, while 4.2 is applied.
        if(Math.abs(group.getGain() - value) < 1) {
            return;
        }
        // Builds a MutableBiquadFilterGroup from the current group with the new gain and passes it
        // to the device for this band index.
        MutableBiquadFilterGroup newBiquads = new MutableBiquadFilterGroup(group);
        newBiquads.setGain((double) value);

        userEditedEq = true;
        // The Manual reason makes onEqChanged refresh only the effects, so the widget being
        // dragged is not rebuilt.
        getAppModel().getActiveOrDemoDevice().setEqBiquads(index, newBiquads,
                DeviceEvents.EventArgs.with(IAnalyticsEngine.EqChangedReason.class, IAnalyticsEngine.EqChangedReason.Manual));
    }

    @Override
    public void onEffectClick(EffectImpl effect) {
        // An active effect can always be turned off, but an inactive one can be turned on only
        // below the maximum. For example, with a maximum of 2 and 2 active, tapping a third does
        // nothing.
        int maxConcurrentActive = getMaxConcurrentActivatedEffects();
        boolean isEffectActive = isEffectActivated(effect);
        boolean atMaxBefore = maxConcurrentActive == getNumActiveEffects();
        if (isEffectActive || !atMaxBefore) {
            DeviceUtils.toggleEffect(getAppModel().getActiveOrDemoDevice(), effect,
                    DeviceEvents.EventArgs.with(IAnalyticsEngine.EffectChangedReason.class,
                            IAnalyticsEngine.EffectChangedReason.Manual));

            // This parses as (max != count) != atMaxBefore and is true when the at-maximum state
            // did not change, so only the tapped item is redrawn. For example, with a maximum of 2
            // and 0 active, turning one on redraws one item; going from 1 to 2 reaches the limit
            // and redraws every item.
            if (maxConcurrentActive != getNumActiveEffects() != atMaxBefore) {
                effectsAdapter.updateEffectItemView(effect); // Updating only the relevant components
            } else {
                effectsAdapter.notifyItemRangeChanged(0, effectsAdapter.getItemCount());
            }
        }
    }

    @Override
    public boolean isEffectActivated(EffectImpl effect) {
        return getAppModel().getActiveOrDemoDevice().getActiveEffects().contains(effect);
    }

    @Override
    public int getMaxConcurrentActivatedEffects() {
        return getAppModel().getActiveOrDemoDevice().maxNumOfActiveEffects();
    }

    @Override
    public int getNumActiveEffects() {
        return getAppModel().getActiveOrDemoDevice().getActiveEffects().size();
    }

    @Subscribe
    public void onDeviceActivityEvent(IAppModel.ActiveDeviceChangedEvent e) {
        // A new device may have different bands, so the widget, reset button and effects are all
        // refreshed.
        updateEqConfig();
        updateResetButtonVisibility();

        updateEffects();
    }

    @Subscribe
    public void onEqChanged(DeviceEvents.EqChangedEvent eqChangedEvent) {
        // A missing argument set, or any reason other than Manual, such as a reset or a filter,
        // means the device changed gains by itself, so the widget is rebuilt from the config.
        if (eqChangedEvent.mArgs != null
                && IAnalyticsEngine.EqChangedReason.Manual == eqChangedEvent.mArgs.get(IAnalyticsEngine.EqChangedReason.class)) {
            updateEffects();
        } else {
            updateEqConfig();
        }
        updateResetButtonVisibility();
    }

    @Subscribe
    public void onEffectsChanged(DeviceEvents.EffectsUpdatedEvent effectsUpdatedEvent) {
        updateResetButtonVisibility();
        updateEffects();
    }

    @Override
    public void onToastShown() {
        // Hides the reset button and disables the widget while the toast is showing.
        toastVisible = true;
        updateResetButtonVisibility();
        updateWidgetEnabled();
    }

    @Override
    public void onToastHidden() {
        // Restores the reset button and widget state once the toast is gone.
        toastVisible = false;
        updateResetButtonVisibility();
        updateWidgetEnabled();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility is one of the enable conditions, so the widget is refreshed whenever the hint
        // changes.
        updateWidgetEnabled();
        if (isVisibleToUser && (getHereAnalyticsEngine() != null)) {
            getHereAnalyticsEngine().navigatedTo(IAnalyticsEngine.Screen.LiveEqTab);
        }
    }

    void updateWidgetEnabled() {
        // This can run from setUserVisibleHint before the view exists, when the widget is still
        // null.
        if(mEqualizerWidget != null) {
            mEqualizerWidget.setEnabled(!toastVisible && getUserVisibleHint() && eqReady);
        }
    }

}
