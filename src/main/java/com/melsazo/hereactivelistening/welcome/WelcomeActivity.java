/*
 * Shows the first welcome screen: a muted, looping video plays full screen behind a button that
 * opens the onboarding flow. onCreateEx sets the layout and binds the views itself, which must
 * happen before mVideoView is used. It then prepares the video and starts playback once the player
 * reports it is ready.
 */
package com.melsazo.hereactivelistening.welcome;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.analytics.IAnalyticsEngine;
import com.melsazo.hereactivelistening.infra.BaseActivity;
import com.yqritc.scalablevideoview.ScalableVideoView;

import java.io.IOException;

public class WelcomeActivity extends BaseActivity {
    private static String logTag = WelcomeActivity.class.getSimpleName();

    @Bind(R.id.video)
    ScalableVideoView mVideoView;

    @Bind(R.id.content)
    View mContentView;

    @Bind(R.id.welcome_get_started_button)
    View mGetStartedButton;

    @Override
    protected void onCreateEx(Bundle savedInstanceState) {
        super.onCreateEx(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ButterKnife.bind(this);

        // If the raw video cannot be loaded or prepared, the error is only logged and the screen
        // stays usable without the video.
        try {
            mVideoView.setRawData(R.raw.splash_video);
            mVideoView.setLooping(true);
            mVideoView.setVolume(0.0f, 0.0f);
            mVideoView.prepare(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    mVideoView.start();
                }
            });

        } catch (IOException | IllegalStateException ex) {
            // Swallow this
            Log.e(logTag, "Error setting up video view", ex);
        }

        // Hide system UI
        View decorView = getWindow().getDecorView();
        int flags = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(flags);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen logs the intro view again.
        getHereAnalyticsEngine().navigatedTo(IAnalyticsEngine.Screen.OnboardingIntro);
    }

    @OnClick(R.id.welcome_get_started_button)
    void onGetStartedClicked(View view) {
        Intent i = OnboardingActivity.getNavigationIntent(this);
        startActivity(i);
        // finish keeps the welcome screen out of the back stack once onboarding begins.
        finish();
    }

    public static Intent getNavigationIntent(Context context) {
        return new Intent(context, WelcomeActivity.class);
    }
}
