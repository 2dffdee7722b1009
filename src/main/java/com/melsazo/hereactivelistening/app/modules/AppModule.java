/*
 * Module for app-wide services. Each binding is @AppScope, so a component keeps one preferences
 * manager, one ToastStateManager and one HereAnalyticsEngine.
 */
package com.melsazo.hereactivelistening.app.modules;

import com.melsazo.hereactivelistening.analytics.HereAnalyticsEngine;
import com.melsazo.hereactivelistening.analytics.SegmentAnalyticsEngine;
import com.melsazo.hereactivelistening.preferences.DopplerPreferencesManagerImpl;
import com.melsazo.hereactivelistening.preferences.IDopplerPreferencesManager;
import com.melsazo.hereactivelistening.toasts.ToastStateManager;

import dagger.Module;
import dagger.Provides;

@Module
public class AppModule {

    /**
     * Binds the interface to the implementation instance that arrives as a parameter, so Dagger
     * must be able to build DopplerPreferencesManagerImpl itself.
     */
    @AppScope
    @Provides
    IDopplerPreferencesManager providePreferencesManager(DopplerPreferencesManagerImpl preferencesManagerImpl) {
        return preferencesManagerImpl;
    }

    @AppScope
    @Provides
    ToastStateManager provideToastStateManager() {
        return new ToastStateManager();
    }

    @AppScope
    @Provides
    HereAnalyticsEngine provideAnalyticsEngine(SegmentAnalyticsEngine segmentAnalyticsEngine) {
        return new HereAnalyticsEngine(segmentAnalyticsEngine);
    }
}
