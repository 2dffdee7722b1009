/*
 * Fragment that shows one toast type from ToastStateManager: its message, an optional action
 * button and, for the filter toast, a tap handler on the whole view. newInstance stores the type's
 * string in the arguments, and onCreate turns it back into the enum. onViewCreated and the click
 * handler then switch on that value. The actions change the active or demo device's state, open
 * the system location or Bluetooth settings, or start the device list or pairing screens.
 */
package com.melsazo.hereactivelistening.toasts;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsazo.here.model.events.DeviceEvents;
import com.melsazo.here.model.interfaces.DeviceUtils;
import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.analytics.IAnalyticsEngine;
import com.melsazo.hereactivelistening.infra.BaseFragment;
import com.melsazo.hereactivelistening.infra.ContentView;
import com.melsazo.hereactivelistening.pairing.PairHereBleBudsActivity;
import com.melsazo.hereactivelistening.settings.ViewDevicesActivity;

@ContentView(R.layout.fragment_toast)
public class ToastFragment extends BaseFragment {

    private static final String ARG_TOAST_TYPE = "ARG_TOAST_TYPE";

    @Bind(R.id.toast_user_message)
    TextView mUserMessage;
    @Bind(R.id.toast_action_text_button)
    TextView mActionButton;

    ToastStateManager.ToastType mToastType;

    /**
     * Passing the type through arguments rather than a field lets it survive the system recreating
     * the fragment.
     */
    public static ToastFragment newInstance(ToastStateManager.ToastType toastType) {
        ToastFragment fragment = new ToastFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TOAST_TYPE, toastType.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String typeString = getArguments().getString(ARG_TOAST_TYPE);
        // valueOf needs the stored string to equal a constant's name, so this depends on
        // ToastType's toString returning the name; an unknown string throws
        // IllegalArgumentException.
        mToastType = ToastStateManager.ToastType.valueOf(typeString);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUserMessage.setText(mToastType.mUserMessage);
        switch (mToastType) {
            case FilterEnabled:
                // Tapping anywhere on the filter toast disables filters and reloads the equalizer,
                // tagging the change with the Filter reason for EQ and effect and the EqEnabled
                // reason for the filter change.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DeviceEvents.EventArgs args = DeviceEvents.EventArgs.with(IAnalyticsEngine.EqChangedReason.class,
                                IAnalyticsEngine.EqChangedReason.Filter)
                                .put(IAnalyticsEngine.EffectChangedReason.class,
                                        IAnalyticsEngine.EffectChangedReason.Filter)
                                .put(IAnalyticsEngine.FilterChangedReason.class,
                                        IAnalyticsEngine.FilterChangedReason.EqEnabled);
                        DeviceUtils.disableFiltersAndReloadEq(getAppModel().getActiveOrDemoDevice(), args);
                    }
                });
                break;
            default:
                // Other toasts have no touch interaction
                break;
        }
        // mActionText is used as a string resource id, where zero or less means no action; for
        // example, 0 hides the button with GONE so it takes no space.
        if (mToastType.mActionText <= 0) {
            mActionButton.setVisibility(View.GONE);
        } else {
            mActionButton.setText(mToastType.mActionText);
        }
    }

    @OnClick(R.id.toast_action_text_button)
    public void onToastActionButtonClicked() {
        switch (mToastType) {
            case BudsSleeping:
                // Sleep mode is turned off, with null passed as the second argument.
                getAppModel().getActiveOrDemoDevice().setSleepModeEnabled(false, null);
                break;
            case BypassEnabledToast:
                // Bypass is turned off, with BypassToast recorded as the reason.
                DeviceUtils.setBypassEnabled(getAppModel().getActiveOrDemoDevice(), false,
                        DeviceEvents.EventArgs.with(IAnalyticsEngine.BypassChangedReason.class,
                                IAnalyticsEngine.BypassChangedReason.BypassToast));
                break;
            // The braces give each case its own intent variable; these cases open the system
            // location and Bluetooth settings screens.
            case LocationServicesToast: {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                getContext().startActivity(intent);
            }
                break;
            case BluetoothToast: {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                getContext().startActivity(intent);
            }
                break;
            // The device list and pairing screens are opened using the host activity as context.
            case NoBudsConnectedToast:
                startActivity(ViewDevicesActivity.getNavigationIntent(getActivity()));
                break;
            case NoBudsPairedToast:
                startActivity(PairHereBleBudsActivity.getNavigationIntent(getActivity()));
                break;
            default:
                // Other toasts have no action
                break;
        }
    }
}
