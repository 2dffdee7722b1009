/*
 * Builds a HereAnalyticsArgsFactory with its no-argument constructor, then fills its fields
 * through the given members injector. Each get() therefore returns a new, fully injected instance.
 */
package com.melsazo.hereactivelistening.analytics;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class HereAnalyticsArgsFactory_Factory implements Factory<HereAnalyticsArgsFactory> {
  private final MembersInjector<HereAnalyticsArgsFactory> membersInjector;

  public HereAnalyticsArgsFactory_Factory(MembersInjector<HereAnalyticsArgsFactory> membersInjector) {
    // The check runs only when assertions are enabled. Otherwise a null injector fails later,
    // inside get().
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public HereAnalyticsArgsFactory get() {
    HereAnalyticsArgsFactory instance = new HereAnalyticsArgsFactory();
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<HereAnalyticsArgsFactory> create(MembersInjector<HereAnalyticsArgsFactory> membersInjector) {
    return new HereAnalyticsArgsFactory_Factory(membersInjector);
  }
}
