/*
 * The last onboarding page, whose single button starts first-time pairing in a new task.
 */
package com.melsazo.hereactivelistening.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.infra.BaseFragment;
import com.melsazo.hereactivelistening.infra.ContentView;
import com.melsazo.hereactivelistening.pairing.FirstTimePairingActivity;

@ContentView(R.layout.fragment_onboarding_register)
public class OnboardingRegisterFragment extends BaseFragment {

    /**
     * Filled in by the view binder and set back to null on unbind.
     */
    @Bind(R.id.onboarding_register_button)
    View mRegisterButton;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @OnClick(R.id.onboarding_register_button)
    public void onRegisterClicked() {
        // getActivity supplies the context, so this handler relies on the fragment being attached
        // when the tap arrives.
        Intent i = FirstTimePairingActivity.getNavigationIntent(getActivity());
        // Start pairing in a fresh task, clearing the onboarding screens beneath it.
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    /**
     * Takes no arguments; the pager adapter creates a fresh fragment through this for position 3.
     */
    public static OnboardingRegisterFragment newInstance() {
        return new OnboardingRegisterFragment();
    }
}
