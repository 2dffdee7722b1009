/*
 * Module that supplies the IAppModel passed to its constructor. Every request returns that same
 * instance, with no scope involved.
 */
package com.melsazo.hereactivelistening.app.modules;

import com.melsazo.here.model.interfaces.IAppModel;

import dagger.Module;
import dagger.Provides;

@Module
public class AppModelModule {

    IAppModel appModel;

    public AppModelModule(IAppModel model) {
        appModel = model;
    }

    @Provides
    IAppModel provideAppModel() {
        return appModel;
    }
}
