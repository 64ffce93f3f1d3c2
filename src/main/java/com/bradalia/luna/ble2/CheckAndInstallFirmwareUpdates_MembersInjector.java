/*
 * Dagger members injector that fills CheckAndInstallFirmwareUpdates's deviceCapabilityDao field.
 * create wraps a provider, and each injectMembers call asks that provider for a value and passes
 * it to the static injectDeviceCapabilityDao, which assigns the public field.
 */
package com.bradalia.luna.ble2;

import com.bradalia.luna.database.dao.DeviceCapabilityDao;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CheckAndInstallFirmwareUpdates_MembersInjector implements MembersInjector<CheckAndInstallFirmwareUpdates> {
  public final Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider;

  public CheckAndInstallFirmwareUpdates_MembersInjector(Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider) {
    this.deviceCapabilityDaoProvider = deviceCapabilityDaoProvider;
  }

  public static MembersInjector<CheckAndInstallFirmwareUpdates> create(
      Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider) {
    return new CheckAndInstallFirmwareUpdates_MembersInjector(deviceCapabilityDaoProvider);
  }

  @Override
  public void injectMembers(CheckAndInstallFirmwareUpdates instance) {
    // The provider is queried on each injection; whether it hands back the same object depends on
    // how it is bound.
    injectDeviceCapabilityDao(instance, deviceCapabilityDaoProvider.get());
  }

  public static void injectDeviceCapabilityDao(CheckAndInstallFirmwareUpdates instance,
      DeviceCapabilityDao deviceCapabilityDao) {
    instance.deviceCapabilityDao = deviceCapabilityDao;
  }
}
