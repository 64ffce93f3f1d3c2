/*
 * Sets two injected fields on the application object, each from a provider passed in at creation
 * time.
 */
package com.bradalia.luna;

import com.bradalia.luna.utils.RemoteConfig;
import com.bradalia.luna.utils.UjetHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class Luna_MembersInjector implements MembersInjector<Luna> {
  public final Provider<UjetHelper> ujetHelperProvider;
  public final Provider<RemoteConfig> remoteConfigProvider;

  public Luna_MembersInjector(
      Provider<UjetHelper> ujetHelperProvider, Provider<RemoteConfig> remoteConfigProvider) {
    this.ujetHelperProvider = ujetHelperProvider;
    this.remoteConfigProvider = remoteConfigProvider;
  }

  public static MembersInjector<Luna> create(
      Provider<UjetHelper> ujetHelperProvider, Provider<RemoteConfig> remoteConfigProvider) {
    return new Luna_MembersInjector(ujetHelperProvider, remoteConfigProvider);
  }

  @Override
  public void injectMembers(Luna instance) {
    // Each provider's get() runs at injection time: the UJet helper first, then the remote config.
    injectUJet(instance, ujetHelperProvider.get());
    injectRemoteConfig(instance, remoteConfigProvider.get());
  }

  /**
   * Static, so a single field can be set directly without building an injector instance.
   */
  public static void injectUJet(Luna instance, UjetHelper ujetHelper) {
    instance.ujetHelper = ujetHelper;
  }

  public static void injectRemoteConfig(Luna instance, RemoteConfig remoteConfig) {
    instance.remoteConfig = remoteConfig;
  }
}
