/*
 * Fills the two injected fields of a DoorbellStreamActivity from the providers it holds. The
 * component builds one through create or the constructor and then calls injectMembers on an
 * activity. The static inject methods write a field directly, so a value obtained elsewhere can be
 * set the same way.
 */
package com.bradalia.luna.ui.main.doorbell;

import com.bradalia.luna.database.dao.DeviceCapabilityDao;
import com.bradalia.luna.system.videostream.DoorbellStreamServices;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DoorbellStreamActivity_MembersInjector implements MembersInjector<DoorbellStreamActivity> {
  public final Provider<DoorbellStreamServices> doorbellStreamServicesProvider;

  public final Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider;

  public DoorbellStreamActivity_MembersInjector(
      Provider<DoorbellStreamServices> doorbellStreamServicesProvider,
      Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider) {
    this.doorbellStreamServicesProvider = doorbellStreamServicesProvider;
    this.deviceCapabilityDaoProvider = deviceCapabilityDaoProvider;
  }

  public static MembersInjector<DoorbellStreamActivity> create(
      Provider<DoorbellStreamServices> doorbellStreamServicesProvider,
      Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider) {
    return new DoorbellStreamActivity_MembersInjector(doorbellStreamServicesProvider, deviceCapabilityDaoProvider);
  }

  @Override
  public void injectMembers(DoorbellStreamActivity instance) {
    // The services field is set before the capability store, and each get runs on every
    // injectMembers call, so whether the same instance comes back depends on the provider's
    // binding.
    injectDoorbellStreamServices(instance, doorbellStreamServicesProvider.get());
    injectDeviceCapabilityDao(instance, deviceCapabilityDaoProvider.get());
  }

  public static void injectDoorbellStreamServices(DoorbellStreamActivity instance,
      DoorbellStreamServices doorbellStreamServices) {
    instance.doorbellStreamServices = doorbellStreamServices;
  }

  public static void injectDeviceCapabilityDao(DoorbellStreamActivity instance,
      DeviceCapabilityDao deviceCapabilityDao) {
    instance.deviceCapabilityDao = deviceCapabilityDao;
  }
}
