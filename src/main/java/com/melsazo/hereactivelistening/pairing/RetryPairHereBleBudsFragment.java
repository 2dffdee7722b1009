/*
 * Tells the user why pairing the buds failed and offers one action button whose label and effect
 * depend on the failure and on the current device state. newInstance stores the PairError name in
 * the arguments, and onCreate restores it. refreshInstructions rebuilds the screen on every
 * onStart and whenever Otto delivers a Bluetooth or location availability event. Once the blocking
 * condition has cleared, the screen switches from a "turn on" action to a tap-to-continue message.
 * The hosting activity must implement PairHereBleBudsListener, because retrying is handed to it.
 */
package com.melsazo.hereactivelistening.pairing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsazo.here.model.ble.BleManager;
import com.melsazo.here.model.ble.BleUtils;
import com.melsazo.here.model.impl.AppConfigImpl;
import com.melsazo.here.model.interfaces.IBleManager;
import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.infra.BaseFragment;
import com.melsazo.hereactivelistening.infra.ContentView;
import com.melsazo.hereactivelistening.infra.SpanUtils;
import com.melsazo.hereactivelistening.navigation.Navigation;
import com.squareup.otto.Subscribe;

@ContentView(R.layout.fragment_retry_pair_buds)
public class RetryPairHereBleBudsFragment extends BaseFragment {

    private static final String LOG_TAG = RetryPairHereBleBudsFragment.class.getSimpleName();

    /**
     * Argument key that newInstance writes the error name under and onCreate reads back.
     */
    private static final String ARG_PAIR_ERROR = "ARG_PAIR_ERROR";

    /**
     * Hosting activity, cast in onAttach; retryPairing calls it.
     */
    PairHereBleBudsListener listener;
    PairError pairError;

    @Bind(R.id.retry_pair_buds_help_button) TextView mHelpText;
    @Bind(R.id.retry_pair_buds_message) TextView mRetryMessage;
    @Bind(R.id.retry_pair_buds_action_button) Button mActionButton;
    @Bind(R.id.retry_pair_buds_instructions) TextView mInstructionsText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enum.valueOf throws on a missing or unknown name, so this fragment has to be created
        // through newInstance.
        pairError = PairError.valueOf(getArguments().getString(ARG_PAIR_ERROR));
        Log.d(LOG_TAG, "Created retry fragment with pair error " + pairError);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try
        {
            listener = (PairHereBleBudsListener) context;
        }
        catch (ClassCastException e)
        {
            // Rethrown with the context's description so the crash names the host that lacks the
            // interface.
            throw new ClassCastException(context.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The help text gets a clickable span that opens the pairing troubleshooting URL from the
        // app config.
        SpanUtils.getClickableStringRes(mHelpText, new SpanUtils.SpanClickListener()
        {
            @Override
            public void onSpanClicked(View widget)
            {
                Navigation.openAppConfigUrl(getActivity(), AppConfigImpl.UrlType.PairingHelpTroubleshooting, null);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilding here means that coming back from a Settings screen reflects whatever the user
        // changed there.
        refreshInstructions();
    }

    /**
     * Starts from a "continue" button that retries pairing, then lets the three device-state
     * errors override it while their condition still holds. Example: for BluetoothDisabled with
     * Bluetooth still off, the button reads turn-on-Bluetooth and opens Bluetooth settings. If
     * Bluetooth is now on, the instructions are hidden, the message becomes tap-to-continue, and
     * the button keeps the retry action.
     */
    void refreshInstructions() {
        int buttonTextRes = R.string.pair_buds_continue;
        View.OnClickListener listener = new View.OnClickListener() {
            @Override public void onClick(View view) { retryPairing(); } };

        // A zero resource id means the error has no instructions text.
        if (pairError.errorInstructions != 0) {
            mInstructionsText.setText(pairError.errorInstructions);
            mInstructionsText.setVisibility(View.VISIBLE);
        } else {
            mInstructionsText.setVisibility(View.GONE);
        }

        int errorStrId = pairError.errorStrId;
        // The three device-state branches check live state rather than trusting the stored error,
        // because the user may already have fixed it.
        switch (pairError) {
            case BluetoothDisabled:
                if (!BleUtils.isBluetoothEnabled()) {
                    buttonTextRes = R.string.pair_buds_turn_on_bluetooth;
                    listener = new View.OnClickListener() {
                        @Override public void onClick(View view) { openBluetoothSettings(); } };
                } else {
                    mInstructionsText.setVisibility(View.GONE);
                    errorStrId = R.string.pair_buds_tap_to_continue;
                }
                break;
            case LocationServicesDisabled:
                if (BleUtils.isLocationDisabled()) {
                    buttonTextRes = R.string.pair_buds_enable_location;
                    listener = new View.OnClickListener() {
                        @Override public void onClick(View view) { openLocationSettings(); } };
                } else {
                    mInstructionsText.setVisibility(View.GONE);
                    errorStrId = R.string.pair_buds_tap_to_continue;
                }
                break;
            case NeedsLocationPermission:
                if (!BleUtils.hasBlePermission()) {
                    buttonTextRes = R.string.pair_buds_enable_permissions;
                    listener = new View.OnClickListener() {
                        @Override public void onClick(View view) {
                            // Taken before the permission request so the second callback can
                            // measure how long the request took.
                            final long startTime = System.nanoTime();
                            BleUtils.checkBlePermissions(getBus(), new Runnable() {
                                // The first callback only redraws the screen, which goes to
                                // tap-to-continue once the permission is held.
                                @Override public void run() { refreshInstructions(); } }, new Runnable() {
                                @Override public void run() {
                                    long duration = System.nanoTime() - startTime;
                                    // Converts nanoseconds to milliseconds. A reply after 120 ms
                                    // opens the app settings page; one after 2500 ms does nothing.
                                    // Only a reply faster than a person could answer a prompt
                                    // sends the user to settings.
                                    duration /= 1_000_000;
                                    if (duration < 400) {
                                        openAppSettings();
                                    }
                                } });
                        } };
                } else {
                    mInstructionsText.setVisibility(View.GONE);
                    errorStrId = R.string.pair_buds_tap_to_continue;
                }
                break;
            // Any other error shows "try again" but keeps the retry listener.
            default:
                buttonTextRes = R.string.pair_buds_try_again;
                break;
        }
        // The button and message are applied once at the end, so each branch only sets the local
        // values.
        mActionButton.setText(buttonTextRes);
        mActionButton.setOnClickListener(listener);
        mRetryMessage.setText(errorStrId);
    }

    /**
     * Butter Knife's binder attaches this to the help view. It opens the configured Help URL in
     * whatever app handles ACTION_VIEW.
     */
    @OnClick(R.id.retry_pair_buds_help_button) void onHelpClicked() {
        String url = getAppModel().getAppConfig().getUrl(AppConfigImpl.UrlType.Help);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    void retryPairing() {
        listener.retryPairing();
    }

    void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:" URI for this app, so the details screen opens on its own entry.
        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
        intent.setData(uri);
        getContext().startActivity(intent);
    }

    void openBluetoothSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        // The intent is started only if some activity resolves it, so on a device without that
        // screen the tap does nothing.
        if(intent.resolveActivity(getActivity().getPackageManager()) != null)
            getContext().startActivity(intent);
    }

    void openLocationSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        getContext().startActivity(intent);
    }

    @Subscribe
    public void onBluetoothAvailabilityEvent(IBleManager.BluetoothAvailabilityEvent event) {
        refreshInstructions();
    }

    @Subscribe
    public void onLocationAvailabilityEvent(BleManager.LocationAvailabilityEvent event) {
        refreshInstructions();
    }

    public static RetryPairHereBleBudsFragment newInstance(PairError pairError) {
        RetryPairHereBleBudsFragment fragment = new RetryPairHereBleBudsFragment();

        Bundle args = new Bundle();
        // onCreate parses this with valueOf, so toString must return the constant's name.
        args.putString(ARG_PAIR_ERROR, pairError.toString());
        fragment.setArguments(args);

        return fragment;
    }
}
