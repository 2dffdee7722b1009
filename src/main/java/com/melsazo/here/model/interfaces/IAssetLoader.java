/*
 * Deserializes an object of the requested class from an input stream.
 */
package com.melsazo.here.model.interfaces;

import java.io.InputStream;

public interface IAssetLoader
{
    <T> T load(Class<T> clazz, InputStream inputStream);
}
