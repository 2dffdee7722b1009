/*
 * Supplies the Bus passed to its constructor as the event bus binding for injection.
 */
package com.melsazo.here.model;

import com.squareup.otto.Bus;

import dagger.Module;
import dagger.Provides;

@Module
public class EventBusModule
{
    Bus mBus;

    public EventBusModule(Bus bus)
    {
        mBus = bus;
    }

    @Provides
    Bus provideBus()
    {
        return mBus;
    }
}
