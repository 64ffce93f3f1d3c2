/*
 * Dagger members injector for LockSettingsActivity. It holds two providers and, in injectMembers,
 * assigns the device-capability DAO and the branded URL creator to the activity's fields. The
 * static inject methods each set one field and can be called without an injector instance.
 */
package com.bradalia.luna.ui.settings;

import com.bradalia.luna.dagger.BrandedUrlCreator;
import com.bradalia.luna.database.dao.DeviceCapabilityDao;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LockSettingsActivity_MembersInjector implements MembersInjector<LockSettingsActivity> {
  public final Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider;

  public final Provider<BrandedUrlCreator> brandedUrlCreatorProvider;

  public LockSettingsActivity_MembersInjector(
      Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider,
      Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
    this.deviceCapabilityDaoProvider = deviceCapabilityDaoProvider;
    this.brandedUrlCreatorProvider = brandedUrlCreatorProvider;
  }

  public static MembersInjector<LockSettingsActivity> create(
      Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider,
      Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
    return new LockSettingsActivity_MembersInjector(
        deviceCapabilityDaoProvider, brandedUrlCreatorProvider);
  }

  @Override
  public void injectMembers(LockSettingsActivity instance) {
    // Each call asks the providers again, and their scoping decides whether a new object comes
    // back. The DAO is set before the URL creator.
    injectDeviceCapabilityDao(instance, deviceCapabilityDaoProvider.get());
    injectBrandedUrlCreator(instance, brandedUrlCreatorProvider.get());
  }

  public static void injectDeviceCapabilityDao(LockSettingsActivity instance,
      DeviceCapabilityDao deviceCapabilityDao) {
    instance.deviceCapabilityDao = deviceCapabilityDao;
  }

  public static void injectBrandedUrlCreator(LockSettingsActivity instance,
      BrandedUrlCreator brandedUrlCreator) {
    instance.brandedUrlCreator = brandedUrlCreator;
  }
}
