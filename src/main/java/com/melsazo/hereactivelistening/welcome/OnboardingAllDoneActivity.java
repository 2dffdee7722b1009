/*
 * Final onboarding screen. Pressing start records that onboarding is fully finished, opens the
 * screen that Navigation picks after a successful onboarding, and closes this activity.
 */
package com.melsazo.hereactivelistening.welcome;

import android.content.Context;
import android.content.Intent;

import butterknife.OnClick;

import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.infra.BaseActivity;
import com.melsazo.hereactivelistening.infra.ContentView;
import com.melsazo.hereactivelistening.navigation.Navigation;
import com.melsazo.hereactivelistening.preferences.IDopplerPreferencesManager;

@ContentView(R.layout.activity_all_done)
public class OnboardingAllDoneActivity extends BaseActivity {

    @OnClick(R.id.onboarding_all_done_start_button)
    public void onStartClicked() {

        getPreferencesManager().setPreference(
                IDopplerPreferencesManager.Preference.HasFinishedOnboardingCompletely, true);

        Intent intent = Navigation.getIntentForSuccessfulOnboarding(this);

        startActivity(intent);

        // Finishing takes this screen off the back stack, so it is not shown again when the user
        // goes back from the next screen.
        finish();
    }

    public static Intent getNavigationIntent(Context context) {
        return new Intent(context, OnboardingAllDoneActivity.class);
    }
}
