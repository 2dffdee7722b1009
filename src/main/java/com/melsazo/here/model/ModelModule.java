/*
 * Binds the model-layer interfaces to concrete classes for Dagger. The app model and user manager
 * are scoped singletons. The persister, asset loader, data loader and config are resolved again on
 * each request.
 */
package com.melsazo.here.model;

import com.melsazo.here.model.impl.AppConfigImpl;
import com.melsazo.here.model.impl.AppModel.AppModelImpl;
import com.melsazo.here.model.impl.GsonModelPersisterImpl;
import com.melsazo.here.model.impl.ModelDataLoaderImpl;
import com.melsazo.here.model.impl.UserManagerImpl;
import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.here.model.interfaces.IAssetLoader;
import com.melsazo.here.model.interfaces.IPersister;
import com.melsazo.here.model.interfaces.IUserManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class ModelModule {

    /**
     * Singleton scope means every injection of IAppModel within one component receives the same
     * AppModelImpl.
     */
    @Provides @Singleton
    IAppModel provideAppModel(AppModelImpl appModelImpl){
        return appModelImpl;
    }


    /**
     * Each call builds a new GsonModelPersisterImpl, so IPersister and IAssetLoader injections
     * never share an instance.
     */
    @Provides
    IPersister providePersister() {
        return new GsonModelPersisterImpl();
    }

    @Provides
    IAssetLoader provideAssetLoader() { return new GsonModelPersisterImpl();}

    @Provides
    IAppModel.IModelDataLoader provideModelDataLoader(ModelDataLoaderImpl modelDataLoaderImpl) {
        return modelDataLoaderImpl;
    }

    @Provides
    AppConfigImpl provideAppConfig(AppConfigImpl appConfigImpl){
        return appConfigImpl;
    }

    @Provides @Singleton IUserManager provideUserManager(UserManagerImpl userManagerImpl)
    {
        return userManagerImpl;
    }



}
