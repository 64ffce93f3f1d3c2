/*
 * Sets Promo's package-private remoteConfig field, which the Promo constructor needs set before it
 * reads the promo JSON.
 */
package com.bradalia.luna.promt.promo;

import com.bradalia.luna.utils.RemoteConfig;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class Promo_MembersInjector implements MembersInjector<Promo> {
  private final Provider<RemoteConfig> remoteConfigProvider;

  public Promo_MembersInjector(Provider<RemoteConfig> remoteConfigProvider) {
    this.remoteConfigProvider = remoteConfigProvider;
  }

  public static MembersInjector<Promo> create(Provider<RemoteConfig> remoteConfigProvider) {
    return new Promo_MembersInjector(remoteConfigProvider);
  }

  @Override
  public void injectMembers(Promo instance) {
    // Queries the provider on each call, so each injected Promo gets whatever the provider returns
    // at that moment.
    injectRemoteConfig(instance, remoteConfigProvider.get());
  }

  public static void injectRemoteConfig(Promo instance, RemoteConfig remoteConfig) {
    instance.remoteConfig = remoteConfig;
  }
}
