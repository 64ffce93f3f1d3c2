/*
 * Sets the DeviceCapabilityDao field of a UnityLostKeyActivity from a provider. injectMembers asks
 * the provider for a value on every call and passes it to the static setter, which callers can
 * also use directly with a dao they already hold.
 */
package com.bradalia.luna.ui.settings.lock.unity;

import com.bradalia.luna.database.dao.DeviceCapabilityDao;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UnityLostKeyActivity_MembersInjector implements MembersInjector<UnityLostKeyActivity> {
  public final Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider;

  public UnityLostKeyActivity_MembersInjector(
      Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider) {
    this.deviceCapabilityDaoProvider = deviceCapabilityDaoProvider;
  }

  public static MembersInjector<UnityLostKeyActivity> create(
      Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider) {
    return new UnityLostKeyActivity_MembersInjector(deviceCapabilityDaoProvider);
  }

  @Override
  public void injectMembers(UnityLostKeyActivity instance) {
    // Provider.get runs on each injection, so whether activities share one dao depends on the
    // provider's scope.
    injectDeviceCapabilityDao(instance, deviceCapabilityDaoProvider.get());
  }

  public static void injectDeviceCapabilityDao(UnityLostKeyActivity instance,
      DeviceCapabilityDao deviceCapabilityDao) {
    instance.deviceCapabilityDao = deviceCapabilityDao;
  }
}
