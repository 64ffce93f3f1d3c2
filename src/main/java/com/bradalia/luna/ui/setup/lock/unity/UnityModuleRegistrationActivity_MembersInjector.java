/*
 * Dagger members injector that sets UnityModuleRegistrationActivity's only injected field,
 * brandedUrlCreator. injectMembers asks the provider for a value on every call and hands it to the
 * static setter, which can also be called directly for any instance.
 */
package com.bradalia.luna.ui.setup.lock.unity;

import com.bradalia.luna.dagger.BrandedUrlCreator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UnityModuleRegistrationActivity_MembersInjector implements MembersInjector<UnityModuleRegistrationActivity> {
  public final Provider<BrandedUrlCreator> brandedUrlCreatorProvider;

  public UnityModuleRegistrationActivity_MembersInjector(
      Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
    this.brandedUrlCreatorProvider = brandedUrlCreatorProvider;
  }

  public static MembersInjector<UnityModuleRegistrationActivity> create(
      Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
    return new UnityModuleRegistrationActivity_MembersInjector(brandedUrlCreatorProvider);
  }

  @Override
  public void injectMembers(UnityModuleRegistrationActivity instance) {
    // The value the provider returns on this call is stored as it is.
    injectBrandedUrlCreator(instance, brandedUrlCreatorProvider.get());
  }

  /**
   * This writes the public field directly, with no check for null.
   */
  public static void injectBrandedUrlCreator(UnityModuleRegistrationActivity instance,
      BrandedUrlCreator brandedUrlCreator) {
    instance.brandedUrlCreator = brandedUrlCreator;
  }
}
