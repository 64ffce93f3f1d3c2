/*
 * Fills the deviceCapabilityDao field of an AutoLockSettingsActivity from a Dagger Provider. The
 * Provider is kept from construction, or from the create factory, and each injectMembers call asks
 * it for a value. That value then goes to the static injectDeviceCapabilityDao, which writes the
 * activity's field directly and can be called without an injector instance.
 */
package com.bradalia.luna.ui.settings.lock;

import com.bradalia.luna.database.dao.DeviceCapabilityDao;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AutoLockSettingsActivity_MembersInjector implements MembersInjector<AutoLockSettingsActivity> {
  public final Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider;

  public AutoLockSettingsActivity_MembersInjector(
      Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider) {
    this.deviceCapabilityDaoProvider = deviceCapabilityDaoProvider;
  }

  public static MembersInjector<AutoLockSettingsActivity> create(
      Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider) {
    return new AutoLockSettingsActivity_MembersInjector(deviceCapabilityDaoProvider);
  }

  @Override
  public void injectMembers(AutoLockSettingsActivity instance) {
    injectDeviceCapabilityDao(instance, deviceCapabilityDaoProvider.get());
  }

  public static void injectDeviceCapabilityDao(AutoLockSettingsActivity instance,
      DeviceCapabilityDao deviceCapabilityDao) {
    instance.deviceCapabilityDao = deviceCapabilityDao;
  }
}
