/*
 * Robolectric tests of the settings area. From the dashboard drawer, the settings screen must show
 * the app version, open the privacy link in a VIEW intent and load the about page in a WebView.
 * The share-logs screen must offer a SEND intent in a chooser, carrying a log file from the app's
 * FileProvider. click finds a preference's row in the fragment's ListView and clicks it, since
 * preferences have no view ids of their own.
 */
package com.melsazo.hereactivelistening.settings;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceFragment;
import android.support.design.widget.NavigationView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.melsazo.hereactivelistening.AppRunner;
import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.dashboard.DashboardActivity;
import com.melsazo.hereactivelistening.settings.logs.ShareLogsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void drawerOpensSettingsWhoseLinksOpenTheirPages() {
        AppRunner.signedInUser();
        Activity dashboard = AppRunner.launch(DashboardActivity.getNavigationIntent(app));
        ((NavigationView) dashboard.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_menu_settings, 0);
        Activity settings = AppRunner.follow(dashboard);
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content);
        assertEquals("1.3.0 (19)", fragment.findPreference(app.getString(R.string.settings_app_version_key)).getSummary());

        click(fragment, R.string.settings_privacy_policy_key);
        // Robolectric opens no browser, so the VIEW intent is read back from the shadow
        // application.
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/here/privacy", browser.getDataString());

        click(fragment, R.string.settings_about_key);
        ViewGroup page = AppRunner.follow(settings).findViewById(android.R.id.content);
        // Reaches the WebView by position, as the second child of the content view's first child,
        // so a change to that layout breaks this line.
        WebView web = (WebView) ((ViewGroup) page.getChildAt(0)).getChildAt(1);
        assertEquals("file:///android_asset/staticConfig/appConfig/about.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void shareLogsOffersTheLogFileInAChooser() throws Exception {
        Activity screen = AppRunner.launch(ShareLogsActivity.getNavigationIntent(app));
        screen.findViewById(R.id.share_logs_button).performClick();
        AppRunner.settle();
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The share goes through a chooser, which wraps the SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri log = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.melsazo.hereactivelistening.fileprovider", log.getAuthority());
        // The \A delimiter makes next() return the whole stream as one token; an empty log would
        // make it throw NoSuchElementException.
        String text = new Scanner(app.getContentResolver().openInputStream(log)).useDelimiter("\\A").next();
        assertTrue(text.contains("App has been successfully initialized"));
    }

    private static void click(PreferenceFragment fragment, int key) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // Matches by identity against the Preference for the key; if no row matches, nothing
            // is clicked.
            if (list.getItemAtPosition(i) == fragment.findPreference(fragment.getString(key))) {
                // The view is null, and the position doubles as the row id.
                list.performItemClick(null, i, i);
            }
        }
    }
}
