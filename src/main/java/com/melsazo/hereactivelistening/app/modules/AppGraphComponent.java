/*
 * Application-wide Dagger component under @AppScope. It combines AndroidServiceModule, AppModule
 * and EventBusModule with bindings exported by ModelComponent, which must be supplied when the
 * component is built. Its getters hand shared objects such as the preferences manager to code that
 * is not injected, as the push receiver does through App. Each inject method fills the @Inject
 * members of one activity, fragment or helper type.
 */
package com.melsazo.hereactivelistening.app.modules;

import android.content.Context;

import com.melsazo.here.model.EventBusModule;
import com.melsazo.here.model.ModelComponent;
import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.here.model.interfaces.IUserManager;
import com.melsazo.hereactivelistening.analytics.HereAnalyticsArgsFactory;
import com.melsazo.hereactivelistening.analytics.HereAnalyticsEngine;
import com.melsazo.hereactivelistening.app.App;
import com.melsazo.hereactivelistening.app.DopplerUserManagerDelegate;
import com.melsazo.hereactivelistening.dashboard.DashboardActivity;
import com.melsazo.hereactivelistening.dashboard.FilterCategoriesFragment;
import com.melsazo.hereactivelistening.dashboard.LiveEQFragment;
import com.melsazo.hereactivelistening.filters.FilterListFragment;
import com.melsazo.hereactivelistening.infra.BaseActivity;
import com.melsazo.hereactivelistening.infra.BaseFragment;
import com.melsazo.hereactivelistening.pairing.PairHereBleBudsFragment;
import com.melsazo.hereactivelistening.preferences.IDopplerPreferencesManager;
import com.melsazo.hereactivelistening.profile.ProfileFragment;
import com.melsazo.hereactivelistening.registration.UserRegisterActivity;
import com.melsazo.hereactivelistening.registration.UserSignInActivity;
import com.melsazo.hereactivelistening.settings.BleScanningActivity;
import com.melsazo.hereactivelistening.settings.DeviceInfoFragment;
import com.melsazo.hereactivelistening.settings.HereBleDeviceOtaDebugActivity;
import com.melsazo.hereactivelistening.settings.SettingsFragment;
import com.melsazo.hereactivelistening.toasts.ToastStateManager;

import dagger.Component;

@AppScope
@Component(
        modules = {AndroidServiceModule.class, AppModule.class, EventBusModule.class},
        dependencies = ModelComponent.class)
public interface AppGraphComponent {

    // Bindings marked @AppScope, such as the preferences manager and the analytics engine, come
    // back as one instance per component.
    Context getContext();
    IDopplerPreferencesManager getPreferencesManager();
    HereAnalyticsEngine getHereAnalyticsEngine();
    // Neither AndroidServiceModule nor AppModule provides these two types, so they resolve through
    // the component's other sources.
    IUserManager getUserManager();
    DopplerUserManagerDelegate getUserManagerDelegate();
    IAppModel getAppModel();

    // Each overload fills only the members visible on its parameter type. A subclass passed
    // through a base overload such as BaseActivity gets only the base class's members.
    void inject(BleScanningActivity activity);
    void inject(HereBleDeviceOtaDebugActivity activity);
    void inject(DeviceInfoFragment fragment);
    void inject(SettingsFragment settingsFragment);
    void inject(PairHereBleBudsFragment pairHereBleBudsFragment);
    void inject(App app);
    void inject(ToastStateManager toastStateManager);
    void inject(HereAnalyticsEngine hereAnalyticsEngine);
    void inject(HereAnalyticsArgsFactory hereAnalyticsArgsFactory);
    void inject(BaseActivity baseActivity);
    void inject(BaseFragment baseFragment);
    void inject(UserRegisterActivity userRegisterActivity);
    void inject(UserSignInActivity userSignInActivity);
    void inject(DashboardActivity dashboardActivity);
    void inject(ProfileFragment profileFragment);
    void inject(FilterListFragment filterListFragment);
    void inject(LiveEQFragment liveEQFragment);
    void inject(FilterCategoriesFragment filterCategoriesFragment);
}
