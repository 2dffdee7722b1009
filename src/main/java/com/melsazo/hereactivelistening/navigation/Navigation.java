/*
 * Decides which screen follows sign-in or onboarding, opens configured URLs either externally or
 * in an in-app web view, and registers deep-link handlers that pick a dashboard tab. Sign-in
 * routing checks pairing and onboarding preferences in turn. Its completed-onboarding branch uses
 * a one-shot pending intent, which callers may store beforehand and which is cleared once used.
 */
package com.melsazo.hereactivelistening.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;

import com.melsazo.here.model.impl.AppConfigImpl;
import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.analytics.IAnalyticsEngine;
import com.melsazo.hereactivelistening.app.App;
import com.melsazo.hereactivelistening.app.modules.AppGraphComponent;
import com.melsazo.hereactivelistening.dashboard.DashboardActivity;
import com.melsazo.hereactivelistening.dashboard.FilterCategoriesFragment;
import com.melsazo.hereactivelistening.pairing.FirstTimePairingActivity;
import com.melsazo.hereactivelistening.preferences.IDopplerPreferencesManager;
import com.melsazo.hereactivelistening.welcome.OnboardingNotificationsActivity;
import com.thefinestartist.finestwebview.FinestWebView;

import java.util.HashMap;
import java.util.Map;

import org.mobiledeeplinking.android.Handler;
import org.mobiledeeplinking.android.MobileDeepLinking;

/**
 * A class for placing navigational logic in one location.
 */
public class Navigation {
    private static final String logTag = Navigation.class.getSimpleName();
    /**
     * One-shot destination held across calls: it is set through
     * setIntentForSuccessfulSignInOrOnboarding, then handed out and cleared by the next
     * getIntentForSuccessfulOnboarding; null means go to the dashboard. Being static, it is shared
     * by every caller in the process.
     */
    private static Intent pendingSuccessIntent;

    public static Intent getIntentForSuccessfulSignIn(Context context) {
        Intent intent;
        AppGraphComponent appGraphComponent = App.getInstance().getAppGraphComponent();
        IDopplerPreferencesManager preferencesManager = appGraphComponent.getPreferencesManager();
        IAppModel appModel = appGraphComponent.getAppModel();
        // Both preferences are unboxed directly, so they must be stored as non-null Booleans.
        Boolean hasPairedDeviceAtLeastOnce = (Boolean) preferencesManager.getPreference(IDopplerPreferencesManager.Preference.HasPairedDeviceAtLeastOnce);
        boolean hasNoPairedDevices = appModel.getKnownDevices().size() == 0;
        // First-time pairing is shown only when no device was ever paired and none is known now.
        // Otherwise unfinished onboarding goes to the notifications step, and finished onboarding
        // goes to the dashboard or the pending intent.
        if (!hasPairedDeviceAtLeastOnce && hasNoPairedDevices) {
            intent = FirstTimePairingActivity.getNavigationIntent(context);
        } else {
            Boolean hasFinishedOnboardingCompletely = (Boolean) preferencesManager.getPreference(IDopplerPreferencesManager.Preference.HasFinishedOnboardingCompletely);
            if (hasFinishedOnboardingCompletely) {
                intent = getIntentForSuccessfulOnboarding(context);
            } else {
                intent = OnboardingNotificationsActivity.getNavigationIntent(context);
            }
        }
        return intent;
    }

    // Used after any Activity is considered completely onboarded
    public static Intent getIntentForSuccessfulOnboarding(Context context) {
        Intent intent;

        if (pendingSuccessIntent == null) {
            intent = DashboardActivity.getNavigationIntent(context);
        } else {
            intent = pendingSuccessIntent;
            // Clearing here means the stored intent is used once; a second call returns the
            // dashboard intent.
            setIntentForSuccessfulSignInOrOnboarding(null);
        }
        return intent;
    }

    public static void setIntentForSuccessfulSignInOrOnboarding(Intent intent) {
        pendingSuccessIntent = intent;
    }

    public static void openAppConfigUrl(Activity activity, AppConfigImpl.UrlType urlType, @Nullable IAnalyticsEngine.Screen analyticsScreen) {

        App.getInstance().getAppGraphComponent().getHereAnalyticsEngine();

        String url = App.getInstance().getAppGraphComponent().getAppModel().getAppConfig().getUrl(urlType);

        // A URL starting with "https" is handed to whichever app handles ACTION_VIEW; any other
        // URL, including plain http, opens in the in-app web view below.
        if (url.startsWith("https")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } else {
            // Otherwise the page is shown in an in-app web view.
            FinestWebView.Builder finestWebViewBuilder = new FinestWebView.Builder(activity);

            finestWebViewBuilder
                    .statusBarColorRes(R.color.charcoalBlackColor)
                    .toolbarColorRes(R.color.charcoalBlackColor)
                    .webViewSupportZoom(false)
                    .showSwipeRefreshLayout(false)
                    .showIconMenu(false)
                    .webViewTextZoom(150)
                    .iconDefaultColorRes(R.color.whiteColor)
                    .titleColorRes(R.color.whiteColor)
                    .titleSizeRes(R.dimen.TextSizeDisplay3)
                    .show(url);
        }

    }

    public static void registerDeepLinkHandlers() {

        // Each handler is registered under a name and returns the map of extras for the deep link;
        // the volume and effects handlers add the tab key and keep every incoming entry.
        MobileDeepLinking.registerHandler("dashboardVolumeHandler", new Handler() {
            @Override
            public Map<String, String> execute(Map<String, String> context) {
                Log.d(logTag, "dashboardVolumeHandler executing");
                context.put(DashboardActivity.EXTRA_TAB_KEY, DashboardActivity.TAB_NAME_VOLUME);
                return context;
            }
        });

        MobileDeepLinking.registerHandler("dashboardFiltersHandler", new Handler() {
            @Override
            public Map<String, String> execute(Map<String, String> context) {
                Log.d(logTag, "dashboardFiltersHandler executing");
                Map<String, String> contextOut = new HashMap<String, String>(2);

                // The focused category is passed on only if the link supplied categoryName.
                String filterCategory = context.get("categoryName");
                contextOut.put(DashboardActivity.EXTRA_TAB_KEY, DashboardActivity.TAB_NAME_FILTERS);
                if (filterCategory != null) {
                    contextOut.put(FilterCategoriesFragment.EXTRA_FOCUSED_CATEGORY, context.get("categoryName"));
                }

                // Emptying the incoming map drops every other parameter. The returned map, the
                // same instance that came in, then holds just the tab key and, if present, the
                // category.
                context.clear();
                context.putAll(contextOut);

                return context;
            }
        });

        MobileDeepLinking.registerHandler("dashboardEffectsHandler",new Handler() {
            @Override
                public Map<String, String> execute(Map<String, String> context) {
                Log.d(logTag, "dashboardEffectsHandler executing");
                context.put(DashboardActivity.EXTRA_TAB_KEY, DashboardActivity.TAB_NAME_EFFECTS);
                return context;
            }
        });

    }
}
