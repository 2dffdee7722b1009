/*
 * Shows and edits the active or demo device's volume and its high-SPL setting on a VolumeArc and a
 * switch. Arc progress is an offset from the configured minimum volume, and onProgressChanged
 * converts it back into a signed volume. It also sends user-driven changes to the device and
 * redraws the number and sign labels. Otto events from the device call syncVolume or reset the
 * switch, and these update the arc without writing back to the device. While a toast is showing or
 * the tab is hidden, both controls are disabled.
 */
package com.melsazo.hereactivelistening.dashboard;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnCheckedChanged;

import com.melsazo.here.model.events.DeviceEvents;
import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.here.model.interfaces.IDevice;
import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.analytics.IAnalyticsEngine;
import com.melsazo.hereactivelistening.infra.BaseFragment;
import com.melsazo.hereactivelistening.infra.ContentView;
import com.melsazo.hereactivelistening.preferences.IDopplerPreferencesManager;
import com.melsazo.hereactivelistening.toasts.ToastManager;
import com.melsazo.hereactivelistening.toasts.ToastStateManager;
import com.melsazo.hereactivelistening.widgets.seekarc.VolumeArc;
import com.squareup.otto.Subscribe;
import com.triggertrap.seekarc.SeekArc;

import java.text.DecimalFormatSymbols;

@ContentView(R.layout.fragment_volume)
public class VolumeFragment extends BaseFragment
    implements ToastManager.ToastManagerDelegate, VolumeArc.OnDoubleClickListener, SeekArc.OnSeekArcChangeListener {

  private static final String TAG = VolumeFragment.class.getSimpleName();

  @Bind(R.id.volume_control) VolumeArc mVolumeControl;
  @Bind(R.id.volume_value) TextView mVolumeValue;
  @Bind(R.id.volume_value_sign) TextView mVolumeValueSign;
  @Bind(R.id.hi_db_switch) Switch mHighDbSwitch;
  /**
   * Signed device volume. It equals getMinVolume() plus the arc progress.
   */
  int volume;

  //region Factory methods

  public static VolumeFragment newInstance() {
    VolumeFragment fragment = new VolumeFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  //endregion

  //region Lifecycle methods

  @Override
  public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    mVolumeControl.setOnSeekArcChangeListener(this);
    mVolumeControl.setDoubleClickListener(this);
    // The arc runs from 0 to max minus min. For example, a range of -10 to 10 gives an arc of 0 to
    // 20.
    mVolumeControl.setMax(getMaxVolume() - getMinVolume());
    syncVolume();

    getToastViewManager().setToastsToIgnore(ToastStateManager.ToastType.FilterEnabled);
    getToastViewManager().setToastView(getChildFragmentManager(), R.id.toast_area);
    getToastViewManager().setDelegate(this);
  }

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("STATE_VOLUME", volume);
  }

  //endregion

  //region SeekArc.OnSeekArcChangeListener methods

  @Override
  public void onProgressChanged(final SeekArc seekArc, final int progress, final boolean fromUser) {
    // Converts progress back to a volume. With a minimum of -10 and a progress of 4, the volume is
    // -6.
    volume = getMinVolume() + progress;
    // Only user-driven changes are written to the device, so arc updates made by syncVolume or
    // onDoubleClick are not sent a second time.
    if (fromUser) {
      IDevice device = getAppModel().getActiveOrDemoDevice();
      device.setVolume(volume, DeviceEvents.EventArgs.with(
          IAnalyticsEngine.VolumeChangedReason.class, IAnalyticsEngine.VolumeChangedReason.Manual));
    }

    // Labels are touched only while the fragment is attached.
    if (isAdded()) {
      String volumeStr;
      // Zero is shown as the locale's zero digit with an empty sign. Any other value shows its
      // magnitude, with the sign in its own view, so -6 becomes "6" and "-".
      if (volume == 0) {
        char zeroDigit = DecimalFormatSymbols.getInstance().getZeroDigit();
        volumeStr = String.valueOf(zeroDigit);
      } else {
        volumeStr = String.format("%d", Math.abs(volume));
      }

      mVolumeValue.setText(volumeStr);

      if (volume < 0) {
        mVolumeValueSign.setText("-");
      } else if (volume == 0) {
        mVolumeValueSign.setText(null);
      } else {
        mVolumeValueSign.setText("+");
      }
    }
  }

  @Override
  public void onStartTrackingTouch(final SeekArc seekArc) {
    //Ignored
  }

  @Override
  public void onStopTrackingTouch(final SeekArc seekArc) {
    //Ignored
  }

  //endregion

  //region OnDoubleClickListener methods

  @Override
  public void onDoubleClick(final View v) {
    IDevice device = getAppModel().getActiveOrDemoDevice();
    volume = 0;
    // Resetting to 0 places the arc at -min, for example 10 when the minimum is -10.
    mVolumeControl.setProgress(volume - getMinVolume());
    device.setVolume(volume, DeviceEvents.EventArgs.with(
        IAnalyticsEngine.VolumeChangedReason.class, IAnalyticsEngine.VolumeChangedReason.ResetGesture));
  }

  //endregion

  //region ToastManagerDelegate methods

  @Override
  public void onToastShown() {
    updateControlsEnabled();
  }

  @Override
  public void onToastHidden() {
    updateControlsEnabled();
  }

  //endregion

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    // Visibility is part of the enabled state, so the controls are re-evaluated on every
    // visibility change.
    super.setUserVisibleHint(isVisibleToUser);
    updateControlsEnabled();
    // Navigation is reported only when the tab becomes visible and an analytics engine is present.
    if (isVisibleToUser && getHereAnalyticsEngine() != null) {
      getHereAnalyticsEngine().navigatedTo(IAnalyticsEngine.Screen.VolumeTab);
    }
  }

  //region Event handling methods

  @Subscribe
  public void onDeviceActivityEvent(IAppModel.ActiveDeviceChangedEvent event) {
    // A new active device may differ in both volume and SPL setting, so both controls are
    // refreshed.
    syncVolume();
    mHighDbSwitch.setChecked(getAppModel().getActiveOrDemoDevice().isHighSplEnabled());
  }

  @Subscribe
  public void onDeviceVolumeChanged(DeviceEvents.VolumeChangedEvent event) {
    syncVolume();
  }

  @Subscribe
  public void onHighSplChangedEvent(DeviceEvents.SplChangedEvent event) {
    // setChecked calls the switch listener, which reaches onCheckedChanged. The value then matches
    // the device, so nothing is written back.
    mHighDbSwitch.setChecked(getAppModel().getActiveOrDemoDevice().isHighSplEnabled());
  }

  //endregion

  @OnCheckedChanged(R.id.hi_db_switch)
  public void onCheckedChanged(boolean isToggled) {
    final IDevice activeDevice = getAppModel().getActiveOrDemoDevice();
    // Acts only when the switch differs from the device. This keeps programmatic setChecked calls
    // from re-sending the value.
    if (isToggled != activeDevice.isHighSplEnabled()) {
      final IDopplerPreferencesManager prefsManager =
          getAppGraphComponent().getPreferencesManager();
      // The explanatory dialog appears only the first time high SPL is switched on. The flag is
      // stored as soon as the dialog is shown, not when it is dismissed.
      if (isToggled &&
          !(Boolean) prefsManager.getPreference(IDopplerPreferencesManager.Preference.HasShownHiDbDialog)) {
        new AlertDialog.Builder(getContext())
            .setTitle(R.string.volume_hi_db_dialog_title)
            .setMessage(R.string.volume_hi_db_dialog_message)
            .setPositiveButton(R.string.signin_error_dialog_ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            })
            .show();
        prefsManager.setPreference(IDopplerPreferencesManager.Preference.HasShownHiDbDialog, true);
      }
      // The setting is applied straight away, without waiting for the dialog to close.
      activeDevice.setHighSplEnabled(isToggled, DeviceEvents.EventArgs.with(
          IAnalyticsEngine.HiDbChangedReason.class, IAnalyticsEngine.HiDbChangedReason.Manual));
    }
  }

  //region Helper methods

  void updateControlsEnabled() {
    // Can be called before the views or toast manager exist, for example from setUserVisibleHint,
    // so each reference is null-checked.
    if (getToastViewManager() != null) {
      boolean enabled = !getToastViewManager().isToastShowing() && getUserVisibleHint();
      if (mVolumeControl != null) {
        mVolumeControl.setEnabled(enabled);
      }

      if (mHighDbSwitch != null) {
        mHighDbSwitch.setEnabled(enabled);
      }
    }
  }

  private int getMinVolume() {
    return getAppModel().getDeviceConfig().getAcousticConfig().getVolumeConfig().getMinValue();
  }

  private int getMaxVolume() {
    return getAppModel().getDeviceConfig().getAcousticConfig().getVolumeConfig().getMaxValue();
  }

  /**
   * Reads the device volume and moves the arc to match. The arc's listener then recomputes the
   * volume and redraws the labels with fromUser false.
   */
  void syncVolume() {
    volume = getAppModel().getActiveOrDemoDevice().getVolume();
    mVolumeControl.setProgress(volume - getMinVolume());
  }

  //endregion
}
