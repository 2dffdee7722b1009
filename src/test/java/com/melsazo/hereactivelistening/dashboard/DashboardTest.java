package com.melsazo.hereactivelistening.dashboard;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsazo.here.ContextProvider;
import com.melsazo.here.model.impl.DemoDevice;
import com.melsazo.here.model.interfaces.IDevice;
import com.melsazo.hereactivelistening.widgets.EqualizerWidget;
import com.melsazo.hereactivelistening.widgets.chart.ChartEntry;
import com.melsazo.here.model.impl.EffectImpl;
import com.melsazo.here.model.impl.FilterImpl;
import com.melsazo.hereactivelistening.AppRunner;
import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.filters.FilterListActivity;
import com.melsazo.hereactivelistening.launch.SplashActivity;
import com.melsazo.hereactivelistening.preferences.IDopplerPreferencesManager.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import buds.StandInBuds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private DashboardActivity dashboard;
    /**
     * The shared static DemoDevice, set by openOnDemoDevice; the same object lives on across tests
     * in this JVM.
     */
    private DemoDevice demo;

    /**
     * Sign-in plus finished onboarding and pairing make the splash forward to the dashboard, as
     * StartTest checks for the same preferences.
     */
    private void openOnDemoDevice() {
        AppRunner.signedInUser();
        AppRunner.setPreference(Preference.HasFinishedOnboardingCompletely, true);
        AppRunner.setPreference(Preference.HasPairedDeviceAtLeastOnce, true);
        dashboard = (DashboardActivity) AppRunner.launch(SplashActivity.getNavigationIntent(RuntimeEnvironment.getApplication()));
        demo = DemoDevice.sDefaultDemoDevice;
    }

    private static void touch(View view, int action, float x, float y, long time) {
        // Both downTime and eventTime are set to time, with meta state 0. The event is recycled
        // after dispatch because obtain takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void showTab(int tab) {
        ((ViewPager) dashboard.findViewById(R.id.dashboard_pager)).setCurrentItem(tab);
        AppRunner.settle();
    }

    @Test
    public void withBudsVolumeAndEqFollowTheirGestures() throws Exception {
        StandInBuds buds = AppRunner.budsInRange();
        dashboard = AppRunner.dashboardWithBuds(buds, "");
        // Waits until the arc is enabled, which the buds-less test shows it isn't until buds
        // connect. The device is read only afterwards, so it is the connected one.
        AppRunner.until(() -> dashboard.findViewById(R.id.volume_control).isEnabled());
        IDevice device = ContextProvider.getModelComponent().getAppModel().getActiveOrDemoDevice();

        // a drag to the right end of the arc sets +7 dB, a double tap goes back to 0
        View arc = dashboard.findViewById(R.id.volume_control);
        long now = SystemClock.uptimeMillis();
        // Width - 1 keeps the point inside the view. Mid-height at the right edge is the arc's far
        // end, 50 ms from press to release.
        touch(arc, MotionEvent.ACTION_DOWN, arc.getWidth() - 1, arc.getHeight() / 2f, now);
        touch(arc, MotionEvent.ACTION_UP, arc.getWidth() - 1, arc.getHeight() / 2f, now + 50);
        AppRunner.settle();
        assertEquals(7, device.getVolume());
        assertEquals("7", ((TextView) dashboard.findViewById(R.id.volume_value)).getText().toString());
        now = SystemClock.uptimeMillis();
        for (int tap = 0; tap < 2; tap++) {
            // Taps at now and now + 100, each held 30 ms, at the top centre of the arc (y = 1),
            // are close enough to count as one double tap.
            touch(arc, MotionEvent.ACTION_DOWN, arc.getWidth() / 2f, 1, now + tap * 100);
            touch(arc, MotionEvent.ACTION_UP, arc.getWidth() / 2f, 1, now + tap * 100 + 30);
        }
        AppRunner.settle();
        assertEquals(0, device.getVolume());

        // high dB warns the first time only
        View highDb = dashboard.findViewById(R.id.hi_db_switch);
        highDb.performClick();
        AppRunner.settle();
        assertTrue(device.isHighSplEnabled());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // Three clicks in all leave the switch on: on, off, on. The second switch-on must show no
        // new dialog.
        highDb.performClick();
        highDb.performClick();
        AppRunner.settle();
        assertTrue(device.isHighSplEnabled());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // dragging a band up raises its gain; reset brings it back
        showTab(1);
        EqualizerWidget eq = dashboard.findViewById(R.id.live_eq_view);
        // Entry 2 of the first dataset is the third band, the same one read as getBands().get(2)
        // below.
        ChartEntry band = eq.getData().get(0).getEntry(2);
        now = SystemClock.uptimeMillis();
        // Press on the band's point, a small move on that same point, then a move and release at
        // the chart's inner top.
        touch(eq, MotionEvent.ACTION_DOWN, band.getX(), band.getY(), now);
        touch(eq, MotionEvent.ACTION_MOVE, band.getX(), band.getY(), now + 20);
        touch(eq, MotionEvent.ACTION_MOVE, band.getX(), eq.getInnerChartTop(), now + 50);
        touch(eq, MotionEvent.ACTION_UP, band.getX(), eq.getInnerChartTop(), now + 100);
        AppRunner.settle();
        // Only a gain above 1 is required, not a set maximum.
        assertTrue(device.getEqualizerConfig().getBands().get(2).getGain() > 1);
        // The menu is rebuilt and settled before menu_symbol_textview is looked up and clicked.
        // The click must bring band 2's gain back to exactly 0.
        dashboard.invalidateOptionsMenu();
        AppRunner.settle();
        dashboard.findViewById(R.id.menu_symbol_textview).performClick();
        AppRunner.settle();
        assertEquals(0, device.getEqualizerConfig().getBands().get(2).getGain(), 0);
    }

    @Test
    public void eqShowsTheBandsOfTheBudsThatComeInAfterTheDemoDevice() throws Exception {
        // The fragment gives the buds three bands: Low at gain 3.0, and Mid and High at 0. The
        // equaliser must then hold three entries, whatever it held for the demo device before.
        dashboard = AppRunner.dashboardWithBuds(AppRunner.budsInRange(), "\"mDefaultFilter\":{\"eqConfig\":{\"bands\":["
                + "{\"name\":\"Low\",\"gain\":3.0,\"biquads\":[]},{\"name\":\"Mid\",\"gain\":0.0,\"biquads\":[]},"
                + "{\"name\":\"High\",\"gain\":0.0,\"biquads\":[]}]}}");
        showTab(1);
        assertEquals(3, ((EqualizerWidget) dashboard.findViewById(R.id.live_eq_view)).getData().get(0).size());
    }

    @Test
    public void withoutBudsTheBannerShowsAndVolumeAndEqWait() {
        openOnDemoDevice();
        View arc = dashboard.findViewById(R.id.volume_control);
        assertFalse(arc.isEnabled());
        assertFalse(dashboard.findViewById(R.id.hi_db_switch).isEnabled());
        assertTrue(dashboard.findViewById(R.id.toast_user_message).isShown());
        int volume = demo.getVolume();
        long now = SystemClock.uptimeMillis();
        // The same far-end touch that set 7 with buds must leave the demo device's volume
        // unchanged.
        touch(arc, MotionEvent.ACTION_DOWN, arc.getWidth() - 1, arc.getHeight() / 2f, now);
        touch(arc, MotionEvent.ACTION_UP, arc.getWidth() - 1, arc.getHeight() / 2f, now + 50);
        AppRunner.settle();
        assertEquals(volume, demo.getVolume());

        showTab(1);
        // The equaliser on tab 1 waits for buds too.
        assertFalse(dashboard.findViewById(R.id.live_eq_view).isEnabled());
    }

    @Test
    public void effectsToggleUpToTheMaximum() {
        openOnDemoDevice();
        showTab(1);
        RecyclerView effects = dashboard.findViewById(R.id.effects_selector);
        int count = effects.getAdapter().getItemCount();
        // More effects than the cap are needed, so that clicking them all tests the cap.
        assertTrue(count > demo.maxNumOfActiveEffects());
        for (int i = 0; i < count; i++) {
            // Each row is scrolled into view and settled first, because
            // findViewHolderForAdapterPosition returns null for rows not laid out.
            effects.scrollToPosition(i);
            AppRunner.settle();
            effects.findViewHolderForAdapterPosition(i).itemView.performClick();
            AppRunner.settle();
        }
        assertEquals(demo.maxNumOfActiveEffects(), demo.getActiveEffects().size());
        EffectImpl first = demo.getActiveEffects().iterator().next();
        // The second pass clicks every row again, this time without scrolling, and one fewer than
        // the cap must stay active.
        for (int i = 0; i < count; i++) {
            effects.findViewHolderForAdapterPosition(i).itemView.performClick();
            AppRunner.settle();
        }
        assertEquals(demo.maxNumOfActiveEffects() - 1, demo.getActiveEffects().size());
    }

    @Test
    public void filtersTabShowsCategoriesTogglesAFilterAndOpensMore() {
        openOnDemoDevice();
        showTab(2);
        RecyclerView categories = dashboard.findViewById(R.id.filters_list);
        // There are three categories. The first, Tune In, has an image, a "2 filters" label and
        // two preview items.
        assertEquals(3, categories.getAdapter().getItemCount());
        View row = categories.findViewHolderForAdapterPosition(0).itemView;
        assertNotNull(((android.widget.ImageView) row.findViewById(R.id.filter_category_image)).getDrawable());
        assertEquals("Tune In", ((TextView) row.findViewById(R.id.category_label)).getText().toString());
        assertEquals("2 filters", ((TextView) row.findViewById(R.id.filters_count_label)).getText().toString());
        ViewGroup previews = row.findViewById(R.id.filter_item_container);
        assertEquals(2, previews.getChildCount());

        // Clicking the first preview must make exactly one filter active, one in category 1.
        previews.getChildAt(0).performClick();
        AppRunner.settle();
        assertEquals(1, demo.getActiveFilters().size());
        FilterImpl active = demo.getActiveFilters().iterator().next();
        assertEquals(Integer.valueOf(1), active.getCategoryId());

        row.findViewById(R.id.filter_category_more_button).performClick();
        AppRunner.settle();
        // Robolectric only records the start, so the intent is taken from the dashboard and
        // started through AppRunner. The list must then hold the category's 2 filters, matching
        // the count label.
        android.content.Intent more = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(FilterListActivity.class.getName(), more.getComponent().getClassName());
        FilterListActivity list = (FilterListActivity) AppRunner.start(more);
        AppRunner.settle();
        RecyclerView filters = list.findViewById(R.id.recycler_view);
        assertEquals(2, filters.getAdapter().getItemCount());
    }
}
