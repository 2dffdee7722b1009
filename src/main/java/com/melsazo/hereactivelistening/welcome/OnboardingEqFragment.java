/*
 * Shows a read-only equalizer demo during onboarding. onCreate takes the band names from the
 * active or demo device. onViewCreated gives the widget its range and zeroed values. Becoming
 * visible starts a two-step animation that posted runnables drive. Hiding the page or destroying
 * the view clears the animating flag, and the widget is then reset to the zero values.
 */
package com.melsazo.hereactivelistening.welcome;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.Bind;

import com.melsazo.here.model.impl.BiquadFilterGroup;
import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.analytics.IAnalyticsEngine;
import com.melsazo.hereactivelistening.infra.BaseFragment;
import com.melsazo.hereactivelistening.infra.ContentView;
import com.melsazo.hereactivelistening.widgets.EqualizerWidget;
import com.melsazo.hereactivelistening.widgets.chart.animation.Animation;

import java.util.List;

@ContentView(R.layout.fragment_onboarding_eq)
public class OnboardingEqFragment extends BaseFragment {

    @Bind(R.id.live_eq_view) EqualizerWidget mEqualizerWidget;
    private String[] bandNames;
    private float[] bandValues;
    /**
     * True from the moment an animation is requested until its end step runs or the page is
     * hidden, and it blocks a second start.
     */
    private boolean animating;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<BiquadFilterGroup> bands = getAppModel().getActiveOrDemoDevice()
                .getEqualizerConfig()
                .getBands();
        bandNames = new String[bands.size()];
        for (int i = 0; i < bandNames.length; i++) {
            bandNames[i] = bands.get(i).getName();
        }
        // All zeros, one per band; this array is the resting state the widget is reset to.
        bandValues = new float[bandNames.length];
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEqualizerWidget.setMaxValue(getAppModel().getDeviceConfig()
                .getAcousticConfig()
                .getDeviceEqualizerConfig()
                .getMaxValue());
        mEqualizerWidget.setMinValue(getAppModel().getDeviceConfig()
                .getAcousticConfig()
                .getDeviceEqualizerConfig()
                .getMinValue());
        // Disabled so the user cannot change bands; the chart moves only through the animation.
        mEqualizerWidget.setEnabled(false);
        mEqualizerWidget.addData(bandNames, bandValues);
        mEqualizerWidget.show();
    }

    public static OnboardingEqFragment newInstance() {

        return new OnboardingEqFragment();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            startAnimation();
            if (getHereAnalyticsEngine() != null) {
                getHereAnalyticsEngine().navigatedTo(IAnalyticsEngine.Screen.OnboardingEq);
            }
        } else if(mEqualizerWidget != null && mEqualizerWidget.getChartAnimation() != null) {
            animating = false;
            mEqualizerWidget.getChartAnimation().cancel();
            mEqualizerWidget.setChartAnimation(null);
            mEqualizerWidget.updateValues(0, bandValues);
            mEqualizerWidget.setRegionClicked(-1, -1);
            mEqualizerWidget.notifyDataUpdate();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag makes a still-pending end step take the reset branch, and lets a later
        // visible hint start again.
        animating = false;
    }

    private void startAnimation() {
        if (!animating && mEqualizerWidget != null) {
            animating = true;
            final EqualizerWidget widget = mEqualizerWidget;
            // Indexes 1 and 3 are written below, so the device must report at least four bands.
            final float[] values = new float[bandNames.length];
            final Runnable endAction = new Runnable() {
                @Override
                public void run() {
                    // Second step: band 3 goes to half the minimum dB (for a -12 minimum, -6)
                    // while band 1 stays at the maximum, and region (0, 3) is highlighted.
                    if (animating) {
                        values[3] = widget.getMinimumDb() / 2; // some soft value
                        widget.updateValues(0, values);
                        widget.notifyDataUpdate();
                        widget.setRegionClicked(0, 3);
                        // Removes this runnable from the widget's animation before the flag is
                        // cleared, so the sequence stops after two steps.
                        widget.getChartAnimation().setEndAction(null);
                        animating = false;
                    }
                    else {
                        // The page was hidden or the view destroyed partway through, so the widget
                        // goes back to the zero values with no highlight.
                        widget.setChartAnimation(null);
                        widget.updateValues(0, bandValues);
                        widget.setRegionClicked(-1, -1);
                        widget.notifyDataUpdate();
                    }
                }
            };
            Runnable startAction = new Runnable() {
                @Override
                public void run() {
                    widget.setRegionClicked(0, 1); // peak value
                    values[1] = (float) widget.getMaximumDb();
                    Animation animation = new Animation(1000);
                    animation.setEndAction(endAction);
                    widget.setChartAnimation(animation);
                    widget.updateValues(0, values);
                    widget.notifyDataUpdate();
                }
            };
            // Posted, so the first step runs from the widget's message queue after the current
            // call returns.
            mEqualizerWidget.post(startAction);
        }
    }
}
