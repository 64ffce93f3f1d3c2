/*
 * Gives a ChimeSetupActivity its DeviceCapabilityDao and BrandedUrlCreator. Both providers are
 * stored at construction. injectMembers takes one value from each and passes it to the matching
 * static setter, which writes straight into the activity's field, so those fields must be
 * reachable from this package.
 */
package com.bradalia.luna.ui.setup.doorbell;

import com.bradalia.luna.dagger.BrandedUrlCreator;
import com.bradalia.luna.database.dao.DeviceCapabilityDao;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChimeSetupActivity_MembersInjector implements MembersInjector<ChimeSetupActivity> {
  public final Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider;

  public final Provider<BrandedUrlCreator> brandedUrlCreatorProvider;

  public ChimeSetupActivity_MembersInjector(Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider, Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
    this.deviceCapabilityDaoProvider = deviceCapabilityDaoProvider;
    this.brandedUrlCreatorProvider = brandedUrlCreatorProvider;
  }

  /**
   * Static factory that builds the same injector as the constructor, with no caching added.
   */
  public static MembersInjector<ChimeSetupActivity> create(
      Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider,
      Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
    return new ChimeSetupActivity_MembersInjector(deviceCapabilityDaoProvider, brandedUrlCreatorProvider);
  }

  public static void injectDeviceCapabilityDao(ChimeSetupActivity instance, DeviceCapabilityDao deviceCapabilityDao) {
    instance.deviceCapabilityDao = deviceCapabilityDao;
  }

  public static void injectBrandedUrlCreator(ChimeSetupActivity instance,
      BrandedUrlCreator brandedUrlCreator) {
    instance.brandedUrlCreator = brandedUrlCreator;
  }

  @Override
  public void injectMembers(ChimeSetupActivity instance) {
    // Each provider's get() runs once per injected instance, the DAO before the URL creator.
    injectDeviceCapabilityDao(instance, deviceCapabilityDaoProvider.get());
    injectBrandedUrlCreator(instance, brandedUrlCreatorProvider.get());
  }
}
