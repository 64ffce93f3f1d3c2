/*
 * Gives a SmartLockSetupActivity its DeviceCapabilityDao: injectMembers fetches one value from the
 * stored provider and assigns it through injectDeviceCapabilityDao, which writes the activity's
 * field directly.
 */
package com.bradalia.luna.ui.setup.lock;

import com.bradalia.luna.database.dao.DeviceCapabilityDao;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SmartLockSetupActivity_MembersInjector implements MembersInjector<SmartLockSetupActivity> {
  public final Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider;

  public SmartLockSetupActivity_MembersInjector(
      Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider) {
    this.deviceCapabilityDaoProvider = deviceCapabilityDaoProvider;
  }

  public static MembersInjector<SmartLockSetupActivity> create(
      Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider) {
    return new SmartLockSetupActivity_MembersInjector(deviceCapabilityDaoProvider);
  }

  @Override
  public void injectMembers(SmartLockSetupActivity instance) {
    // get() runs once per injected instance, so each activity receives whatever the provider
    // yields at that moment.
    injectDeviceCapabilityDao(instance, deviceCapabilityDaoProvider.get());
  }

  public static void injectDeviceCapabilityDao(SmartLockSetupActivity instance,
      DeviceCapabilityDao deviceCapabilityDao) {
    instance.deviceCapabilityDao = deviceCapabilityDao;
  }
}
