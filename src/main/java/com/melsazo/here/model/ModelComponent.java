/*
 * Declares the injection graph: getters hand out model objects, and inject methods fill the
 * injected members of objects the caller has already constructed. The four listed modules supply
 * the bindings, and @Singleton marks the component scope, so bindings in that scope are shared
 * within one component instance.
 */
package com.melsazo.here.model;

import com.melsazo.here.model.ble.BleManager;
import com.melsazo.here.model.ble.BleModule;
import com.melsazo.here.model.ble.HereBleDevice;
import com.melsazo.here.model.ble.HereBleDeviceOtaManager;
import com.melsazo.here.model.ble.HereBleDeviceProvider;
import com.melsazo.here.model.ble.HereBlePayloadDispatcher;
import com.melsazo.here.model.ble.OtaHereBleBudFinder;
import com.melsazo.here.model.impl.DemoDevice;
import com.melsazo.here.model.impl.DemoDeviceProvider;
import com.melsazo.here.model.impl.EffectImpl;
import com.melsazo.here.model.impl.FilterImpl;
import com.melsazo.here.model.impl.UserImpl;
import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.here.model.interfaces.ILogger;
import com.melsazo.here.model.interfaces.IPersister;
import com.melsazo.here.model.interfaces.IUserManager;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(
        modules = { ModelModule.class, EventBusModule.class, PlatformModule.class, BleModule.class})
public interface ModelComponent
{
    IAppModel getAppModel();
    FilterImpl getFilter();
    EffectImpl getEffect();
    IUserManager getUserManager();
    HereBleDeviceProvider getHereBleDeviceProvider();
    ILogger getLogger();
    BleManager getBleManager();
    IPersister getPersister();

    // Overloads are chosen by the argument's static type, so an object passed through a supertype
    // reference reaches the overload for that supertype, not its own.
    void inject(UserImpl userImpl);
    void inject(HereBleDeviceOtaManager hereBleDeviceOtaManager);
    void inject(HereBleDevice hereBleDevice);
    void inject(OtaHereBleBudFinder otaHereBleBudFinder);
    void inject(HereBlePayloadDispatcher hereBlePayloadDispatcher);
    void inject(DemoDeviceProvider demoDeviceProvider);
    void inject(DemoDevice demoAudioDevice);
}
