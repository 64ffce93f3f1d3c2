/*
 * Sets the network connectivity observer on a VenusSetupActivity. create wraps the provider, and
 * injectMembers reads a value from it on every call and passes it to the static setter.
 */
package com.bradalia.luna.ui.setup.bridge;

import com.bradalia.luna.utils.rx.NetworkConnectivityObserver;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VenusSetupActivity_MembersInjector implements MembersInjector<VenusSetupActivity> {
  public final Provider<NetworkConnectivityObserver> connectivityObserverProvider;

  public VenusSetupActivity_MembersInjector(
      Provider<NetworkConnectivityObserver> connectivityObserverProvider) {
    this.connectivityObserverProvider = connectivityObserverProvider;
  }

  public static MembersInjector<VenusSetupActivity> create(
      Provider<NetworkConnectivityObserver> connectivityObserverProvider) {
    return new VenusSetupActivity_MembersInjector(connectivityObserverProvider);
  }

  @Override
  public void injectMembers(VenusSetupActivity instance) {
    injectConnectivityObserver(instance, connectivityObserverProvider.get());
  }

  /**
   * Writes the field directly, so the activity's connectivityObserver must stay reachable from
   * this package. A null value is stored as given.
   */
  public static void injectConnectivityObserver(VenusSetupActivity instance,
      NetworkConnectivityObserver connectivityObserver) {
    instance.connectivityObserver = connectivityObserver;
  }
}
