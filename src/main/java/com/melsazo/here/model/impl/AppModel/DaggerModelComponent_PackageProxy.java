/*
 * Holds a public, mutable DeviceManager provider field for code in this package.
 */
package com.melsazo.here.model.impl.AppModel;

import javax.inject.Provider;

public final class DaggerModelComponent_PackageProxy {
  public Provider<DeviceManager> deviceManagerProvider;
}
