/*
 * Injects a database access object and a remote configuration into an onboarding fragment by
 * assigning its fields directly. The factory create wraps two Providers. injectMembers asks each
 * provider for a value and passes it to the matching static setter, the DAO first and the remote
 * config second.
 */
package com.bradalia.luna.ui.firstRun.onboarding;

import com.bradalia.luna.database.dao.DeviceCapabilityDao;
import com.bradalia.luna.utils.RemoteConfig;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class OnboardNewDeviceFragment_MembersInjector implements MembersInjector<OnboardNewDeviceFragment> {
  private final Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider;

  private final Provider<RemoteConfig> remoteConfigProvider;

  public OnboardNewDeviceFragment_MembersInjector(Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider,
      Provider<RemoteConfig> remoteConfigProvider) {
    this.deviceCapabilityDaoProvider = deviceCapabilityDaoProvider;
    this.remoteConfigProvider = remoteConfigProvider;
  }

  public static MembersInjector<OnboardNewDeviceFragment> create(
      Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider,
      Provider<RemoteConfig> remoteConfigProvider) {
    return new OnboardNewDeviceFragment_MembersInjector(deviceCapabilityDaoProvider, remoteConfigProvider);
  }

  @Override
  public void injectMembers(OnboardNewDeviceFragment instance) {
    // get() is called on every injection, so whether the fragment receives a shared or a new
    // instance depends on how each provider is scoped.
    injectDeviceCapabilityDao(instance, deviceCapabilityDaoProvider.get());
    injectRemoteConfig(instance, remoteConfigProvider.get());
  }

  public static void injectDeviceCapabilityDao(OnboardNewDeviceFragment instance,
      DeviceCapabilityDao deviceCapabilityDao) {
    // Plain field assignment, so these fragment fields cannot be private.
    instance.deviceCapabilityDao = deviceCapabilityDao;
  }

  public static void injectRemoteConfig(OnboardNewDeviceFragment instance, RemoteConfig remoteConfig) {
    instance.remoteConfig = remoteConfig;
  }
}
