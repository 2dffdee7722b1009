package com.melsazo.hereactivelistening.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Button;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.infra.BaseActivity;
import com.melsazo.hereactivelistening.infra.ContentView;

/**
 * Screen closed by its ready button. Finishing returns to the activity below it.
 */
@ContentView(R.layout.activity_get_ready)
public class OnboardingGetReadyActivity extends BaseActivity {

    @Bind(R.id.onboarding_im_ready_button)
    Button mImReadyButton;

    @Override
    protected void onCreateEx(@Nullable Bundle savedInstanceState) {
        super.onCreateEx(savedInstanceState);



    }

    /**
     * Finishing only, with no state written.
     */
    @OnClick(R.id.onboarding_im_ready_button)
    public void onImReadyClicked() {
        finish();
    }

    public static Intent getNavigationIntent(Context context) {
        return new Intent(context, OnboardingGetReadyActivity.class);
    }
}
