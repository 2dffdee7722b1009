/*
 * Opens and lists packaged assets through the application context from ContextProvider, turning
 * the checked IOException into an unchecked RuntimeException that names the path.
 */
package com.melsazo.here.model.impl;

import com.melsazo.here.ContextProvider;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;

class ModelImplUtils {
  private static final String TAG = ModelImplUtils.class.getSimpleName();

  public static InputStream getInputStreamForAsset(final String assetPath) {
    InputStream istream;

    try {
      istream = ContextProvider.get().getAssets().open(assetPath);
    } catch (IOException e) {
      throw new RuntimeException("Can't open asset input stream: " + assetPath, e);
    }

    return istream;
  }

  /**
   * AssetManager.list returns bare entry names, so callers join each one onto dir themselves.
   */
  public static String[] getFilesInAssetDirectory(final String dir) {
    try {
      return ContextProvider.get().getAssets().list(dir);
    } catch (IOException e) {
      throw new RuntimeException("Error getting list of assets in dir: " + dir, e);
    }
  }

  private static Gson getGson() {
    GsonBuilder gsonBuilder = new GsonBuilder();
    return gsonBuilder.excludeFieldsWithoutExposeAnnotation().create();
  }
}
