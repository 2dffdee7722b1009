/*
 * Objects that can save their state and later restore it.
 */
package com.melsazo.here.model.interfaces;

public interface IPersistable
{
    void persist();
    void loadPersisted();
}
