/*
 * Reads model objects from JSON streams and writes them back as JSON, with both directions sharing
 * one lazily built Gson instance. That Gson handles only @Expose fields and, for AppModelImpl,
 * fills the existing app model from the model component instead of creating a new object. Parse
 * failures are logged and become a null result; write failures become a false result.
 */
package com.melsazo.here.model.impl;

import com.melsazo.here.ContextProvider;
import com.melsazo.here.Log;
import com.melsazo.here.model.impl.AppModel.AppModelImpl;
import com.melsazo.here.model.interfaces.IAssetLoader;
import com.melsazo.here.model.interfaces.IPersister;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.regex.Pattern;

public class GsonModelPersisterImpl implements IAssetLoader, IPersister {

  private final static String TAG = GsonModelPersisterImpl.class.getSimpleName();
  private volatile Gson mGson;

  /**
   * synchronized lets only one thread build the Gson, and volatile publishes the built instance to
   * other threads.
   */
  private synchronized Gson getGson() {
    if (mGson == null) {
      GsonBuilder gsonBuilder = new GsonBuilder();
      mGson = gsonBuilder.excludeFieldsWithoutExposeAnnotation()
          .registerTypeAdapter(AppModelImpl.class, new InstanceCreator<AppModelImpl>() {
            @Override
            public AppModelImpl createInstance(Type type) {
              return (AppModelImpl) ContextProvider.getModelComponent().getAppModel();
            }
          }).create();
    }
    return mGson;
  }

  @Override
  public <T> T load(Class<T> type, InputStream inputStream) {
    Gson gson = getGson();
    T obj;
    // Captured before parsing so the log message can identify the stream.
    final String streamDebugInfo = inputStream.toString();
    try {
      // On JsonParseException the caller receives null, so callers need to check the result.
      obj = gson.fromJson(new CommentsStrippingReader(inputStream), type);
    } catch (JsonParseException e) {
      Log.e(TAG, "Could not load persisted file: " + streamDebugInfo, e);
      obj = null;
    }
    return obj;
  }

  @Override
  public boolean persist(Object object, OutputStream outputStream) {
    boolean success;
    String flattenedJson = getGson().toJson(object);
    try {
      // String.getBytes uses the platform default charset; outputStream is neither flushed nor
      // closed here, so the caller owns it.
      outputStream.write(flattenedJson.getBytes());
      success = true;
    } catch (IOException e) {
      Log.e(TAG, "Could not persist object to output stream", e);
      success = false;
    }
    return success;
  }

  static class CommentsStrippingReader extends BufferedReader {

    /**
     * Matches block and line comments in JSON text.
     */
    static Pattern regex = Pattern.compile(
        "(\\/\\*(\\*(?!\\/)|[^*])*\\*\\/)|(\\/\\/[^\\r\\n]*)",
        Pattern.CASE_INSENSITIVE | Pattern.DOTALL
    );

    public CommentsStrippingReader(InputStream is) {
      super(new InputStreamReader(is));
    }

    @Override
    public String readLine() throws IOException {
      return super.readLine();
    }
  }
}
