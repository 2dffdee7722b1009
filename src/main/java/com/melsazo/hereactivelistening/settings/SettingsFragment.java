/*
 * Settings preference list built from R.xml.settings. onCreate loads the XML and then injects the
 * app model, preferences manager and toast state manager from the app graph. onActivityCreated
 * links the URL entries to Navigation and shows the build identifier as the version summary. It
 * then calls updateDebugPreferences, which removes entries by build type. Internal builds keep a
 * debug category whose two checkboxes read and write live state: trimming on the active or demo
 * device, and the toast manager switch.
 */
package com.melsazo.hereactivelistening.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ListView;

import com.melsazo.here.model.impl.AppConfigImpl;
import com.melsazo.here.model.interfaces.DeviceUtils;
import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.here.model.interfaces.IDevice;
import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.app.App;
import com.melsazo.hereactivelistening.buildconfig.HereBuildConfig;
import com.melsazo.hereactivelistening.navigation.Navigation;
import com.melsazo.hereactivelistening.preferences.IDopplerPreferencesManager;
import com.melsazo.hereactivelistening.toasts.ToastStateManager;

import javax.inject.Inject;

public class SettingsFragment extends PreferenceFragment {

    @Inject
    IAppModel appModel;

    @Inject
    IDopplerPreferencesManager preferencesManager;

    @Inject
    ToastStateManager toastStateManager;

    /**
     * Looks up the preference by the key string behind prefResId, so that key must exist in
     * R.xml.settings. A click opens the config URL for urlType and returns true to mark the click
     * as handled.
     */
    private void bindUrlPreference(@StringRes int prefResId, final AppConfigImpl.UrlType urlType) {
        Preference p = getPreferenceScreen().findPreference(getActivity().getString(prefResId));
        p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Navigation.openAppConfigUrl(getActivity(), urlType, null);
                return true;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The XML must load before onActivityCreated, which looks up preferences by key.
        addPreferencesFromResource(R.xml.settings);

        // Injecting here makes appModel and toastStateManager available before
        // updateDebugPreferences runs in onActivityCreated.
        App.getInstance().getAppGraphComponent().inject(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each call pairs one preference key with the URL type it opens; adding a link needs both
        // a key in the XML and a line here.
        bindUrlPreference(R.string.settings_privacy_policy_key, AppConfigImpl.UrlType.PrivacyPolicy);
        bindUrlPreference(R.string.settings_terms_and_conds_key, AppConfigImpl.UrlType.ToS);
        bindUrlPreference(R.string.settings_warranty_key, AppConfigImpl.UrlType.Warranty);
        bindUrlPreference(R.string.settings_about_key, AppConfigImpl.UrlType.About);
        bindUrlPreference(R.string.settings_help_key, AppConfigImpl.UrlType.Help);

        // Bind "App Version" preference to HereBuildConfig
        Preference p = findPreference(getString(R.string.settings_app_version_key));
        p.setSummary(HereBuildConfig.getBuildIdentifier());

        updateDebugPreferences();
    }

    void updateDebugPreferences() {
        // Keep a handle to the currently active device to be used in setting debug preferences.
        final IDevice device = appModel.getActiveOrDemoDevice();

        // Example: a release build removes both share logs and the debug category, a beta build
        // keeps share logs and removes debug, and an internal build keeps both.
        if (!HereBuildConfig.isBetaBuild() && !HereBuildConfig.isInternalBuild()) {
            // Share logs is only shown for beta and internal builds.
            getPreferenceScreen().removePreference(findPreference(getString(R.string.settings_share_logs_key)));
        }

        // Show debug category only for internal builds.
        if (!HereBuildConfig.isInternalBuild()) {
            getPreferenceScreen().removePreference(findPreference(getString(R.string.settings_debug_key)));
        } else {
            // Bind preference for enabling debug options.
            final CheckBoxPreference debugEnableTrimmingPreference =
                    (CheckBoxPreference) findPreference("debug_enable_trimming");
            // The checkbox starts from the device's current trimming state, not from a stored
            // preference value.
            debugEnableTrimmingPreference.setChecked(DeviceUtils.isTrimmingEnabled(device));
            debugEnableTrimmingPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // newValue is the checkbox's new state as a Boolean; returning true lets the
                    // preference accept and show the change.
                    DeviceUtils.setTrimmingEnabled(device, (Boolean) newValue, null);
                    return true;
                }
            });
            final CheckBoxPreference debugEnableToastsPreference =
                    (CheckBoxPreference) findPreference("debug_enable_toasts");
            debugEnableToastsPreference.setChecked(toastStateManager.isToastManagerEnabled());
            debugEnableToastsPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Same pattern as trimming, but the toast switch is stored in
                    // toastStateManager and not tied to a device.
                    toastStateManager.setToastsManagerEnabled((Boolean) newValue);
                    return true;
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Remove the line separator between list items
        ListView list = (ListView) view.findViewById(android.R.id.list);
        list.setDivider(null);
    }
}
