/*
 * Sets the DeviceCapabilityDao field of a UnitySettingsActivity from a provider. injectMembers
 * asks the provider for a value on every call and passes it to the static setter, which callers
 * can also use directly with a dao they already hold.
 */
package com.bradalia.luna.ui.settings.lock.unity;

import com.bradalia.luna.database.dao.DeviceCapabilityDao;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UnitySettingsActivity_MembersInjector implements MembersInjector<UnitySettingsActivity> {
  public final Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider;

  public UnitySettingsActivity_MembersInjector(
      Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider) {
    this.deviceCapabilityDaoProvider = deviceCapabilityDaoProvider;
  }

  public static MembersInjector<UnitySettingsActivity> create(
      Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider) {
    return new UnitySettingsActivity_MembersInjector(deviceCapabilityDaoProvider);
  }

  @Override
  public void injectMembers(UnitySettingsActivity instance) {
    // Provider.get runs on each injection, so whether activities share one dao depends on the
    // provider's scope.
    injectDeviceCapabilityDao(instance, deviceCapabilityDaoProvider.get());
  }

  public static void injectDeviceCapabilityDao(UnitySettingsActivity instance,
      DeviceCapabilityDao deviceCapabilityDao) {
    instance.deviceCapabilityDao = deviceCapabilityDao;
  }
}
