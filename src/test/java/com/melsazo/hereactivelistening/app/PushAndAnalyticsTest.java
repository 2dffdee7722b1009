/*
 * Checks two outward paths. A Parse push broadcast should post a notification only while the
 * PushNotifEnabled preference is on, and tapping that notification should open the pushed uri.
 * Selecting a dashboard tab should send a view_screen track event through Segment. Each step that
 * posts work is followed by AppRunner.settle, so the assertions see its result.
 */
package com.melsazo.hereactivelistening.app;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.melsazo.hereactivelistening.AppRunner;
import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.dashboard.DashboardActivity;
import com.melsazo.hereactivelistening.launch.SplashActivity;
import com.melsazo.hereactivelistening.preferences.IDopplerPreferencesManager;
import com.segment.analytics.Analytics;
import com.segment.analytics.Middleware;
import com.segment.analytics.integrations.TrackPayload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushAndAnalyticsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushShowsANotificationOnlyWhenEnabledAndOpensItsUri() throws Exception {
        // The app is launched first so that App.getInstance and its graph exist before the
        // preferences manager is fetched from it.
        AppRunner.launch(SplashActivity.getNavigationIntent(app));
        IDopplerPreferencesManager preferences = App.getInstance().getAppGraphComponent().getPreferencesManager();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The intent mimics a Parse push delivery: the RECEIVE action, limited to this package,
        // with a JSON payload in com.parse.Data. Its alert becomes the notification text and its
        // uri is where a tap leads.
        Intent push = new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", "{\"alert\":\"New filters\",\"uri\":\"here://dashboard/filters\"}");

        // With pushes off, the same broadcast must leave the notification manager empty.
        preferences.setPreference(IDopplerPreferencesManager.Preference.PushNotifEnabled, false);
        app.sendBroadcast(push);
        AppRunner.settle();
        assertEquals(0, notifications.size());

        preferences.setPreference(IDopplerPreferencesManager.Preference.PushNotifEnabled, true);
        app.sendBroadcast(push);
        AppRunner.settle();
        // The disabled round posted nothing, so index 0 is the notification just shown.
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("New filters", shadowOf(shown).getContentText());
        // Sending the content intent stands in for the user's tap; the next activity recorded on
        // the application must carry the push's uri as its data.
        shown.contentIntent.send();
        AppRunner.settle();
        assertEquals("here://dashboard/filters", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void screenViewsReachSegment() throws Exception {
        AppRunner.signedInUser();
        DashboardActivity dashboard = (DashboardActivity) AppRunner.launch(DashboardActivity.getNavigationIntent(app));
        BlockingQueue<TrackPayload> tracked = new LinkedBlockingQueue<>();
        // Reflection replaces the Analytics instance's middleware list with one middleware. It
        // copies each payload into the queue, then passes it on so the chain still completes. The
        // cast means any payload other than a track would throw here.
        Field middlewares = Analytics.class.getDeclaredField("middlewares");
        middlewares.setAccessible(true);
        middlewares.set(Analytics.with(app), Collections.singletonList((Middleware) chain -> {
            tracked.add((TrackPayload) chain.payload());
            chain.proceed(chain.payload());
        }));
        ((TabLayout) dashboard.findViewById(R.id.tabs)).getTabAt(2).select();
        AppRunner.settle();
        // The queue blocks, so a payload added from another thread is still picked up within ten
        // seconds. On timeout poll returns null, and the next line fails with a
        // NullPointerException.
        TrackPayload track = tracked.poll(10, TimeUnit.SECONDS);
        assertEquals("view_screen", track.event());
        assertEquals("filters_tab", track.properties().getString("screen"));
    }
}
