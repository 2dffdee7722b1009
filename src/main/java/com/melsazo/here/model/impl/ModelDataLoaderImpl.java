/*
 * Loads each kind of static model data from packaged assets by pairing a path from ModelFilePaths
 * with an asset stream from ModelImplUtils and handing both to the injected IAssetLoader.
 * Single-file data is parsed in one call, while filters, effects and equalizer configurations are
 * gathered by walking asset subdirectories. Filters are loaded one file at a time with per-file
 * error handling; the other loaders let exceptions reach the caller.
 */
package com.melsazo.here.model.impl;

import com.melsazo.here.Log;
import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.here.model.interfaces.IAssetLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

public class ModelDataLoaderImpl implements IAppModel.IModelDataLoader {

  private final static String TAG = ModelDataLoaderImpl.class.getSimpleName();
  private final IAssetLoader mAssetLoader;

  @Inject
  public ModelDataLoaderImpl(IAssetLoader assetLoader) {
    mAssetLoader = assetLoader;
  }

  @Override
  public AppConfigImpl loadAppConfig() {
    final String jsonResourceName = ModelFilePaths.getAppConfigPath();
    return mAssetLoader.load(AppConfigImpl.class, ModelImplUtils.getInputStreamForAsset(jsonResourceName));

  }

  @Override
  public List<FilterImpl> loadFilters() {
    final String rootDir = ModelFilePaths.getFilterDir();
    List<FilterImpl> filterList;

    final String[] brandFilterDirs = ModelImplUtils.getFilesInAssetDirectory(rootDir);
    filterList = new ArrayList<>(brandFilterDirs.length);

    for (String brandFilterDirName : brandFilterDirs) {
      File brandFilterDir = new File(rootDir, brandFilterDirName);
      final String brandFilterPath = brandFilterDir.getPath();
      final String[] filterFileNames = ModelImplUtils.getFilesInAssetDirectory(brandFilterPath);
      for (String filterFileName: filterFileNames) {
        // Each file has its own try, so a missing or malformed file is logged and skipped while
        // the rest still load.
        try {
          File filterFile = new File(brandFilterPath, filterFileName);
          final String assetPath = filterFile.getPath();
          Log.d(TAG, "Loading filter at " + assetPath);
          FilterImpl filter = mAssetLoader.load(FilterImpl.class, ModelImplUtils.getInputStreamForAsset(assetPath));
          // Filters that failed to parse (null) or are not visible are left out of the result.
          if (filter != null && filter.isVisible()) {
            filterList.add(filter);
          }
        } catch (Exception e) {
          Log.e(TAG, "Error loading filter at " + filterFileName, e);
        }
      }
    }
    return filterList;
  }

  @Override
  public List<EffectImpl> loadEffects() {
    final String rootDir = ModelFilePaths.getEffectDir();
    List<EffectImpl> effectList;

    final String[] effectIds = ModelImplUtils.getFilesInAssetDirectory(rootDir);
    effectList = new ArrayList<>(effectIds.length);
    for (final String effectId : effectIds) {
      File effectDir = new File(rootDir, effectId);
      final String effectPath = effectDir.getPath();
      // Only the first name listed in each effect directory is loaded; an empty directory makes
      // [0] throw ArrayIndexOutOfBoundsException, which is not caught here.
      final String jsonFullPath = new File(effectDir, ModelImplUtils.getFilesInAssetDirectory(effectPath)[0]).getPath();
      EffectImpl effect = mAssetLoader.load(EffectImpl.class, ModelImplUtils.getInputStreamForAsset(jsonFullPath));
      // Effects that failed to parse or are not enabled are dropped.
      if (effect != null && effect.isEnabled()) {
        effectList.add(effect);
      }
    }
    return effectList;
  }

  @Override
  public List<FilterCategoryImpl> loadFilterCategories() {
    final String categoryFullPath = ModelFilePaths.getFilterCategoriesPath();
    // Arrays.asList gives a fixed-size list backed by the parsed array, so add and remove throw
    // UnsupportedOperationException; the same holds for the other array-based loaders below.
    return Arrays.asList(mAssetLoader.load(FilterCategoryImpl[].class, ModelImplUtils.getInputStreamForAsset(categoryFullPath)));
  }

  @Override
  public List<ServiceImpl> loadServices() {
    final String servicesPath = ModelFilePaths.getServicesPath();
    return Arrays.asList(mAssetLoader.load(ServiceImpl[].class, ModelImplUtils.getInputStreamForAsset(servicesPath)));
  }

  @Override
  public List<ServiceImpl> loadOtaServices() {
    final String otaServicesPath = ModelFilePaths.getOtaServicesPath();
    return Arrays.asList(mAssetLoader.load(ServiceImpl[].class, ModelImplUtils.getInputStreamForAsset(otaServicesPath)));
  }

  @Override
  public DeviceConfig loadDeviceConfig() {
    final String deviceConfigPath = ModelFilePaths.getDeviceConfigPath();
    return mAssetLoader.load(DeviceConfig.class, ModelImplUtils.getInputStreamForAsset(deviceConfigPath));
  }

  @Override
  public List<EqualizerConfig> loadEqualizerConfig() {
    final String rootDir = ModelFilePaths.getEqualizerConfigsDir();
    List<EqualizerConfig> equalizerConfigs;
    final String[] configIds = ModelImplUtils.getFilesInAssetDirectory(rootDir);
    equalizerConfigs = new ArrayList<>(configIds.length);
    for (final String configId : configIds) {
      File configDir = new File(rootDir, configId);
      final String configPath = configDir.getPath();
      // Same layout as effects, one JSON file per directory with only the first listed name read;
      // unlike effects, no enabled check is applied.
      final String jsonFullPath = new File(configDir, ModelImplUtils.getFilesInAssetDirectory(configPath)[0]).getPath();
      EqualizerConfig equalizerConfig = mAssetLoader.load(EqualizerConfig.class, ModelImplUtils.getInputStreamForAsset(jsonFullPath));
      if (equalizerConfig != null) {
        equalizerConfigs.add(equalizerConfig);
      }
    }
    return equalizerConfigs;
  }

  @Override
  public List<BiquadFilterGroup> loadComponentSuppressions() {
    final String componentPath = ModelFilePaths.getComponentSuppressionsPath();
    return Arrays.asList(mAssetLoader.load(BiquadFilterGroup[].class, ModelImplUtils.getInputStreamForAsset(componentPath)));
  }
}
