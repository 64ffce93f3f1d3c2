/*
 * Builds RemoteConfig instances from a provider of FirebaseRemoteConfig for the
 * dependency-injection graph.
 */
package com.bradalia.luna.utils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RemoteConfig_Factory implements Factory<RemoteConfig> {
  public final Provider<FirebaseRemoteConfig> remoteConfigProvider;

  public RemoteConfig_Factory(Provider<FirebaseRemoteConfig> remoteConfigProvider) {
    this.remoteConfigProvider = remoteConfigProvider;
  }

  @Override
  public RemoteConfig get() {
    // Each get asks the provider again and returns a new RemoteConfig; this class caches nothing,
    // so any single-instance scoping has to come from whatever wraps it.
    return newInstance(remoteConfigProvider.get());
  }

  public static RemoteConfig_Factory create(Provider<FirebaseRemoteConfig> remoteConfigProvider) {
    return new RemoteConfig_Factory(remoteConfigProvider);
  }

  public static RemoteConfig newInstance(FirebaseRemoteConfig remoteConfig) {
    return new RemoteConfig(remoteConfig);
  }
}
