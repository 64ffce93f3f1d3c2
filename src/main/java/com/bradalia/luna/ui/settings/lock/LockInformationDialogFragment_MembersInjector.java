/*
 * Sets the deviceCapabilityDao field of a LockInformationDialogFragment from a Dagger Provider.
 * The constructor or the create factory stores that Provider, and injectMembers fetches a value
 * from it on each call. It passes the value to the static injectDeviceCapabilityDao, which assigns
 * the fragment's field and can also be used on its own.
 */
package com.bradalia.luna.ui.settings.lock;

import com.bradalia.luna.database.dao.DeviceCapabilityDao;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LockInformationDialogFragment_MembersInjector implements MembersInjector<LockInformationDialogFragment> {
  public final Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider;

  public LockInformationDialogFragment_MembersInjector(
      Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider) {
    this.deviceCapabilityDaoProvider = deviceCapabilityDaoProvider;
  }

  public static MembersInjector<LockInformationDialogFragment> create(
      Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider) {
    return new LockInformationDialogFragment_MembersInjector(deviceCapabilityDaoProvider);
  }

  @Override
  public void injectMembers(LockInformationDialogFragment instance) {
    injectDeviceCapabilityDao(instance, deviceCapabilityDaoProvider.get());
  }

  public static void injectDeviceCapabilityDao(LockInformationDialogFragment instance,
      DeviceCapabilityDao deviceCapabilityDao) {
    instance.deviceCapabilityDao = deviceCapabilityDao;
  }
}
