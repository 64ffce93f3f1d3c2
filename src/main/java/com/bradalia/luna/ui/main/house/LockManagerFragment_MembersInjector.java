/*
 * Supplies LockManagerFragment with its device capability storage, user prompt manager and branded
 * URL creator. create or the constructor stores three Dagger providers. injectMembers later takes
 * one value from each, in that order, and writes it to the fragment through one static setter per
 * field. The setters assign without checks and can be used on their own to set a single
 * dependency.
 */
package com.bradalia.luna.ui.main.house;

import com.bradalia.luna.dagger.BrandedUrlCreator;
import com.bradalia.luna.database.dao.DeviceCapabilityDao;
import com.bradalia.luna.promt.UserPromptManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LockManagerFragment_MembersInjector implements MembersInjector<LockManagerFragment> {
  public final Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider;

  public final Provider<UserPromptManager> userPromptManagerProvider;

  public final Provider<BrandedUrlCreator> brandedUrlCreatorProvider;

  /**
   * Only holds the providers; no dependency is created until injectMembers runs.
   */
  public LockManagerFragment_MembersInjector(
      Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider,
      Provider<UserPromptManager> userPromptManagerProvider,
      Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
    this.deviceCapabilityDaoProvider = deviceCapabilityDaoProvider;
    this.userPromptManagerProvider = userPromptManagerProvider;
    this.brandedUrlCreatorProvider = brandedUrlCreatorProvider;
  }

  public static MembersInjector<LockManagerFragment> create(
      Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider,
      Provider<UserPromptManager> userPromptManagerProvider,
      Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
    return new LockManagerFragment_MembersInjector(deviceCapabilityDaoProvider, userPromptManagerProvider, brandedUrlCreatorProvider);
  }

  @Override
  public void injectMembers(LockManagerFragment instance) {
    // Each call to injectMembers calls get() again, so repeated injection may replace the fields
    // with new instances, depending on the providers' scoping.
    injectDeviceCapabilityDao(instance, deviceCapabilityDaoProvider.get());
    injectUserPromptManager(instance, userPromptManagerProvider.get());
    injectBrandedUrlCreator(instance, brandedUrlCreatorProvider.get());
  }

  public static void injectDeviceCapabilityDao(LockManagerFragment instance,
      DeviceCapabilityDao deviceCapabilityDao) {
    instance.deviceCapabilityDao = deviceCapabilityDao;
  }

  public static void injectUserPromptManager(LockManagerFragment instance,
      UserPromptManager userPromptManager) {
    instance.userPromptManager = userPromptManager;
  }

  public static void injectBrandedUrlCreator(LockManagerFragment instance,
      BrandedUrlCreator brandedUrlCreator) {
    instance.brandedUrlCreator = brandedUrlCreator;
  }
}
