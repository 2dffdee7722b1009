package com.melsazo.here.model.interfaces;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Platform-agnostic persistence service interface.
 */
public interface IPersister
{
    /**
     * Persists the object
     */
    boolean persist(Object object, OutputStream outputStream);

    /**
     * Loads a persisted object
     */
    <T> T load(Class<T> clazz, InputStream inputStream);
}
