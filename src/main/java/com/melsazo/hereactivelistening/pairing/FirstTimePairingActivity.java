/*
 * Hosts the onboarding pairing flow by swapping a scanning fragment or a retry fragment into the
 * content container and reacting to the outcome callbacks the fragment sends. On first creation it
 * shows the scanning fragment and immediately starts the get-ready screen. A success records that
 * a device has been paired, tags the bond source as onboarding, opens the notifications screen and
 * closes this activity. A failure shows the retry fragment and hides the title until retryPairing
 * shows it again.
 */
package com.melsazo.hereactivelistening.pairing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.melsazo.here.model.interfaces.IDevice;
import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.analytics.IAnalyticsEngine;
import com.melsazo.hereactivelistening.infra.BaseActivity;
import com.melsazo.hereactivelistening.infra.ContentView;
import com.melsazo.hereactivelistening.preferences.IDopplerPreferencesManager;
import com.melsazo.hereactivelistening.welcome.OnboardingGetReadyActivity;
import com.melsazo.hereactivelistening.welcome.OnboardingNotificationsActivity;

@ContentView(R.layout.activity_first_time_pair_buds)
public class FirstTimePairingActivity extends BaseActivity implements PairHereBleBudsListener {

    public static final String TAG = FirstTimePairingActivity.class.getSimpleName();

    @Bind(R.id.first_time_pair_title)
    TextView mTitleText;

    @Override
    protected void onCreateEx(@Nullable Bundle savedInstanceState) {
        super.onCreateEx(savedInstanceState);
        // This runs only on a fresh start. After recreation the fragment manager restores
        // whichever fragment was showing, and replacing it here would throw away a retry screen.
        if (savedInstanceState == null) {
            retryPairing();
            startActivity(OnboardingGetReadyActivity.getNavigationIntent(this));
        }
        // This is recorded on every creation, including recreation after a configuration change.
        getHereAnalyticsEngine().navigatedTo(IAnalyticsEngine.Screen.OnboardingPairing);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            // The up arrow closes this screen and consumes the event. Other items fall through to
            // the base class.
            case android.R.id.home:
                finish();
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    @Override
    public void onPairingSucceeded(IDevice device) {
        Log.d(TAG, "Pairing succeeded");
        startActivity(OnboardingNotificationsActivity.getNavigationIntent(this));
        // The flag is stored before finish, so later screens can tell that pairing has completed
        // at least once.
        getPreferencesManager().setPreference(IDopplerPreferencesManager.Preference.HasPairedDeviceAtLeastOnce, true);
        getHereAnalyticsEngine().setLastBondSource(IAnalyticsEngine.BondingSource.Onboarding);
        finish();
    }

    @Override
    public void onPairingFailed(PairError error, @Nullable Object details) {
        Log.d(TAG, "Pairing failed");
        getSupportFragmentManager().beginTransaction().replace(R.id.content, RetryPairHereBleBudsFragment.newInstance(error)).commit();
        // The title is hidden only while the retry fragment is shown. retryPairing makes it
        // visible again.
        mTitleText.setVisibility(View.GONE);
    }

    /**
     * This runs at first creation and whenever a retry is requested through the listener
     * interface. It replaces whatever fragment is current with a new scanning fragment.
     */
    @Override
    public void retryPairing() {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, PairHereBleBudsFragment.newInstance()).commit();
        mTitleText.setVisibility(View.VISIBLE);
    }

    public static Intent getNavigationIntent(Context context) {
        return new Intent(context, FirstTimePairingActivity.class);
    }
}
