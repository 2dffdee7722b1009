/*
 * Robolectric test of the four-page onboarding pager, reached from splash through the welcome
 * screen's get-started button. open walks that path. assertIndicator checks that, of the four
 * indicator dots, exactly the given one is selected. The test moves through the pages, checks each
 * page's demo widget, and ends with skip.
 */
package com.melsazo.hereactivelistening.welcome;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsazo.hereactivelistening.AppRunner;
import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.launch.SplashActivity;
import com.melsazo.hereactivelistening.widgets.EqualizerWidget;
import com.melsazo.hereactivelistening.widgets.seekarc.VolumeArc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    private OnboardingActivity open() {
        // The casts throw ClassCastException if splash or the button leads to any other screen.
        WelcomeActivity welcome = (WelcomeActivity) AppRunner.launch(SplashActivity.getNavigationIntent(RuntimeEnvironment.getApplication()));
        welcome.findViewById(R.id.welcome_get_started_button).performClick();
        return (OnboardingActivity) AppRunner.follow(welcome);
    }

    private static void assertIndicator(OnboardingActivity onboarding, int page) {
        ViewGroup indicators = onboarding.findViewById(R.id.onboarding_pager_indicator);
        assertEquals(4, indicators.getChildCount());
        for (int i = 0; i < 4; i++) {
            // For page 1, dot 1 must be selected and dots 0, 2 and 3 not.
            assertEquals(i == page, indicators.getChildAt(i).isSelected());
        }
    }

    @Test
    public void fourPagesWithDemosIndicatorsAndSkip() {
        OnboardingActivity onboarding = open();
        ViewPager pager = onboarding.findViewById(R.id.onboarding_pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertIndicator(onboarding, 0);

        // the volume demo sweeps up to the top and comes back to rest at 0 dB
        VolumeArc arc = onboarding.findViewById(R.id.volume_control);
        assertEquals(88, arc.getProgress());
        assertEquals("0", ((TextView) onboarding.findViewById(R.id.volume_value)).getText().toString());

        pager.setCurrentItem(1);
        AppRunner.settle();
        assertIndicator(onboarding, 1);
        EqualizerWidget eq = onboarding.findViewById(R.id.live_eq_view);
        // On page 1, the equalizer demo is expected to have region 3 selected.
        assertTrue(eq.isRegionClicked());
        assertEquals(3, eq.getIndexClicked());

        pager.setCurrentItem(2);
        AppRunner.settle();
        RecyclerView filters = onboarding.findViewById(R.id.recycler_view);
        assertEquals(3, filters.getAdapter().getItemCount());

        // Skip jumps from page 2 to the last page, 3, and the button is then hidden by alpha 0
        // rather than removed.
        onboarding.findViewById(R.id.onboardring_skip_button).performClick();
        AppRunner.settle();
        assertEquals(3, pager.getCurrentItem());
        assertIndicator(onboarding, 3);
        assertEquals(0f, onboarding.findViewById(R.id.onboardring_skip_button).getAlpha(), 0);
    }
}
