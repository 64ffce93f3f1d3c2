/*
 * Fills two fields of a RepairConnectionActivity, brandedUrlCreator and deviceCapabilityDao, from
 * Dagger Providers kept since construction or the create factory. injectMembers asks each Provider
 * for a value and sets the URL creator first, then the DAO. Each static setter writes one field
 * directly, so either can be called without an injector instance.
 */
package com.bradalia.luna.ui.settings.lock;

import com.bradalia.luna.dagger.BrandedUrlCreator;
import com.bradalia.luna.database.dao.DeviceCapabilityDao;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RepairConnectionActivity_MembersInjector implements MembersInjector<RepairConnectionActivity> {
  public final Provider<BrandedUrlCreator> brandedUrlCreatorProvider;

  public final Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider;

  public RepairConnectionActivity_MembersInjector(
      Provider<BrandedUrlCreator> brandedUrlCreatorProvider,
      Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider) {
    this.brandedUrlCreatorProvider = brandedUrlCreatorProvider;
    this.deviceCapabilityDaoProvider = deviceCapabilityDaoProvider;
  }

  public static MembersInjector<RepairConnectionActivity> create(
      Provider<BrandedUrlCreator> brandedUrlCreatorProvider,
      Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider) {
    return new RepairConnectionActivity_MembersInjector(brandedUrlCreatorProvider, deviceCapabilityDaoProvider);
  }

  @Override
  public void injectMembers(RepairConnectionActivity instance) {
    injectBrandedUrlCreator(instance, brandedUrlCreatorProvider.get());
    injectCapabilityDao(instance, deviceCapabilityDaoProvider.get());
  }

  public static void injectBrandedUrlCreator(RepairConnectionActivity instance,
      BrandedUrlCreator brandedUrlCreator) {
    instance.brandedUrlCreator = brandedUrlCreator;
  }

  /**
   * Writes the activity's deviceCapabilityDao field even though the method and its parameter are
   * called capabilityDao.
   */
  public static void injectCapabilityDao(RepairConnectionActivity instance,
      DeviceCapabilityDao capabilityDao) {
    instance.deviceCapabilityDao = capabilityDao;
  }
}
