/*
 * Dagger factory that builds UserPromptManager from providers of its two constructor arguments.
 */
package com.bradalia.luna.promt;

import com.bradalia.luna.database.dao.DeviceCapabilityDao;
import com.bradalia.luna.utils.RemoteConfig;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserPromptManager_Factory implements Factory<UserPromptManager> {
  private final Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider;

  private final Provider<RemoteConfig> remoteConfigProvider;

  public UserPromptManager_Factory(Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider,
      Provider<RemoteConfig> remoteConfigProvider) {
    this.deviceCapabilityDaoProvider = deviceCapabilityDaoProvider;
    this.remoteConfigProvider = remoteConfigProvider;
  }

  /**
   * Asks both providers for a value on every call and constructs a new UserPromptManager each
   * time, because this factory keeps no instance.
   */
  @Override
  public UserPromptManager get() {
    return newInstance(deviceCapabilityDaoProvider.get(), remoteConfigProvider.get());
  }

  public static UserPromptManager_Factory create(
      Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider,
      Provider<RemoteConfig> remoteConfigProvider) {
    return new UserPromptManager_Factory(deviceCapabilityDaoProvider, remoteConfigProvider);
  }

  /**
   * Static path that builds an instance from values already in hand; get() goes through it, and it
   * needs no providers.
   */
  public static UserPromptManager newInstance(DeviceCapabilityDao deviceCapabilityDao,
      RemoteConfig remoteConfig) {
    return new UserPromptManager(deviceCapabilityDao, remoteConfig);
  }
}
