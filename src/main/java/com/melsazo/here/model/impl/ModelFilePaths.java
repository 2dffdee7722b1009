/*
 * Builds the asset-relative path of every static configuration file and directory by joining a
 * fixed relative path onto the staticConfig base directory.
 */
package com.melsazo.here.model.impl;

import java.io.File;

public class ModelFilePaths {

  private static final String BASE_DIR = "staticConfig";
  private static final String EFFECT_DIR = "effects";
  private static final String FILTER_DIR = "filters";
  private static final String APP_CONFIG_FILE = "appConfig/appconfig.json";
  private static final String FILTER_CATEGORIES_FILE = "categories/categories.json";
  private static final String SERVICES_FILE = "attributes/attributes.json";
  private static final String OTA_SERVICES_FILE = "ota/ota.json";
  private static final String DEVICE_CONFIG_FILE = "deviceConfig/deviceConfig.json";
  private static final String EQUALIZER_CONFIG_DIR = "equalizer";
  private static final String COMPONENT_SUPPRESSIONS_FILE = "componentSuppressions/biquads.json";

  /**
   * File joins with the platform separator, '/' on Android, and keeps separators already in
   * remainder: getAppConfigPath() yields "staticConfig/appConfig/appconfig.json". The result stays
   * relative with no leading slash, the form AssetManager takes.
   */
  private static String cat(String remainder) {
    return new File(BASE_DIR, remainder).getPath();
  }

  /**
   * Directory paths like this one are listed and walked by ModelDataLoaderImpl, while file paths
   * are opened directly.
   */
  public static String getEffectDir() {
    return cat(EFFECT_DIR);
  }

  public static String getFilterDir() {
    return cat(FILTER_DIR);
  }

  public static String getFilterCategoriesPath() {
    return cat(FILTER_CATEGORIES_FILE);
  }

  public static String getAppConfigPath() {
    return cat(APP_CONFIG_FILE);
  }

  public static String getServicesPath() {
    return cat(SERVICES_FILE);
  }

  public static String getOtaServicesPath() {
    return cat(OTA_SERVICES_FILE);
  }

  public static String getDeviceConfigPath() {
    return cat(DEVICE_CONFIG_FILE);
  }

  public static String getEqualizerConfigsDir() {
    return cat(EQUALIZER_CONFIG_DIR);
  }

  public static String getComponentSuppressionsPath() {
    return cat(COMPONENT_SUPPRESSIONS_FILE);
  }
}
