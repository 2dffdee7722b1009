/*
 * Animates a read-only volume dial on an onboarding page. When the page becomes visible, the arc
 * sweeps from 0 to its top and back down to the position for a volume of 0. onProgressChanged
 * turns each arc position into a signed volume between -22 and +6, shown in two labels. The
 * progress field is written by the change listener and read by the sweep runnables. The sweeping
 * flag halts pending sweep steps once resetArc clears it on a page change or view teardown.
 */
package com.melsazo.hereactivelistening.welcome;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.analytics.IAnalyticsEngine;
import com.melsazo.hereactivelistening.infra.BaseFragment;
import com.melsazo.hereactivelistening.infra.ContentView;
import com.melsazo.hereactivelistening.widgets.seekarc.VolumeArc;
import com.triggertrap.seekarc.SeekArc;

import java.text.DecimalFormatSymbols;

@ContentView(R.layout.fragment_onboarding_volume)
public class OnboardingVolumeFragment extends BaseFragment implements SeekArc.OnSeekArcChangeListener {

    @Bind(R.id.volume_control)
    VolumeArc mVolumeControl;

    @Bind(R.id.volume_value)
    TextView mVolumeValue;

    @Bind(R.id.volume_value_sign)
    TextView mVolumeValueSign;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mVolumeControl.setOnSeekArcChangeListener(this);
        mVolumeControl.setMax(getMaxVolume() - getMinVolume());
        mVolumeControl.setProgress(0);
        // Progress runs from 0 to 112 and is scaled onto the 28-step volume range in
        // onProgressChanged.
        mVolumeControl.setMax(MAX_SOUND_PRESSURE_RANGE);
        // Disabled so the user cannot drag it; the arc is moved from code only.
        mVolumeControl.setEnabled(false);

        // setUserVisibleHint skips the sweep while mVolumeControl is null, so it is called again
        // here once the view is bound. The delayed startSweep then does nothing if that sweep is
        // still running.
        if (getUserVisibleHint()) {
            setUserVisibleHint(getUserVisibleHint());
            mVolumeControl.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startSweep();
                }
            }, 500);
        }
    }

    /**
     * Last progress passed to onProgressChanged; each sweep step moves one from this value.
     */
    int progress;

    @Override
    public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
        this.progress = progress;
        int minVolume = getMinVolume();

        int rangeMax = getMaxVolume() - getMinVolume();
        // Example: progress 56 gives (int)(28 * 0.5) - 22 = -8, progress 112 gives +6, and
        // progress 0 gives -22.
        int volume = (int)(rangeMax * (progress/(float)MAX_SOUND_PRESSURE_RANGE)) + minVolume;

        if (isAdded()) {
            // The value label shows the magnitude only, with the sign in its own view. Zero uses
            // the locale's zero digit and no sign.
            String volumeValueRep = (volume == 0) ?
                    String.valueOf(DecimalFormatSymbols.getInstance().getZeroDigit()):
                    String.format("%d", Math.abs(volume));
            mVolumeValue.setText(volumeValueRep);
            if (volume < 0) {
                mVolumeValueSign.setText("-");
            } else if (volume == 0) {
                mVolumeValueSign.setText("");
            } else {
                mVolumeValueSign.setText("+");
            }
        }
    }

    private static final int MAX_SOUND_PRESSURE_RANGE = 112;
    private int getMinVolume() {
        return -22;
    }

    private int getMaxVolume() {
        return 6;
    }

    @Override
    public void onStartTrackingTouch(SeekArc seekArc) {

    }

    @Override
    public void onStopTrackingTouch(SeekArc seekArc) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getHereAnalyticsEngine() != null) {
            getHereAnalyticsEngine().navigatedTo(IAnalyticsEngine.Screen.OnboardingVolume);
        }
        if (mVolumeControl != null) {
            if (isVisibleToUser) {
                startSweep();
            } else {
                resetArc();
            }
        }
    }

    @Override
    public void onDestroyView() {
        resetArc();
        super.onDestroyView();
    }

    public static OnboardingVolumeFragment newInstance() {
        return new OnboardingVolumeFragment();
    }

    private boolean sweeping;

    private void startSweep() {
        if (!sweeping && mVolumeControl != null) {
            sweeping = true;
            final VolumeArc arc = mVolumeControl;
            arc.setPressed(true);
            arc.setProgress(0);
            final Runnable sweepBack = new Runnable() {
                @Override
                public void run() {
                    if (sweeping) {
                        // volumeToProgress(0) is 88, so the back sweep stops at progress 88, which
                        // onProgressChanged shows as 0.
                        if (progress-1 >= volumeToProgress(0)) {
                            arc.setProgress(progress - 1);
                            arc.postDelayed(this, 15);
                        } else {
                            sweeping = false;
                            arc.setPressed(false);
                        }
                    }
                }
            };
            final Runnable sweepForward = new Runnable() {
                @Override
                public void run() {
                    if (sweeping) {
                        // Steps are posted 15 ms apart, so the forward pass of 112 steps lasts
                        // about 1.7 s before turning back.
                        if (progress+1 <= MAX_SOUND_PRESSURE_RANGE) {
                            arc.setProgress(progress + 1);
                            arc.postDelayed(this, 15);
                        } else {
                            arc.postDelayed(sweepBack, 15);
                        }
                    }
                }
            };
            mVolumeControl.post(sweepForward);
        }
    }

    private void resetArc() {
        // With sweeping cleared, any queued sweep step returns without reposting.
        sweeping = false;
        mVolumeControl.setProgress(0);
    }

    private int volumeToProgress(int volume) {
        volume = volume - getMinVolume();
        int rangeMax = getMaxVolume() - getMinVolume();
        // Example: volume 0 is 22 above the minimum, and 22 * 112 / 28 = 88.
        float percentage = (volume * MAX_SOUND_PRESSURE_RANGE)/(float)rangeMax;
        return (int)percentage;
    }

}
