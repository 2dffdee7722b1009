/*
 * Dagger module that exposes the single App instance both as App and as Context. It derives the
 * Bluetooth manager from that context, and the adapter in turn from the manager.
 */
package com.melsazo.hereactivelistening.app.modules;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.melsazo.hereactivelistening.app.App;

import dagger.Module;
import dagger.Provides;

@Module
public class AndroidServiceModule {

    /**
     * The App given at construction; every Context this module provides is this same object.
     */
    private final App app;

    public AndroidServiceModule(App app) {
        this.app = app;
    }

    @Provides
    App provideApp() {
        return app;
    }

    @Provides
    Context provideContext() {
        return app;
    }

    @Provides
    BluetoothManager provideBluetoothManager(Context ctx) {
        return (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    @Provides
    BluetoothAdapter provideBluetoothAdapter(BluetoothManager bluetoothManager) {
        return bluetoothManager.getAdapter();
    }
}
