/*
 * Exposes platform services to Dagger: an IPlatform supplied at construction, the logger that
 * platform returns, and an Android Context from ContextProvider.
 */
package com.melsazo.here.model;

import android.content.Context;

import com.melsazo.here.ContextProvider;
import com.melsazo.here.model.interfaces.ILogger;
import com.melsazo.here.model.interfaces.IPlatform;

import dagger.Module;
import dagger.Provides;

@Module
public class PlatformModule {

    private IPlatform mPlatform;

    public PlatformModule(IPlatform iplatform) {
        mPlatform = iplatform;
    }

    @Provides
    Context provideContext(){
        return ContextProvider.get();
    }

    @Provides
    IPlatform providePlatformModule(){
        return mPlatform;
    }

    /**
     * Asks mPlatform for its logger on each request; a null platform throws NullPointerException
     * here.
     */
    @Provides
    ILogger provideLogger(){
        return mPlatform.getLogger();
    }

}
