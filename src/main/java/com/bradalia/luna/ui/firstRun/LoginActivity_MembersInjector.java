/*
 * Fills a LoginActivity's brandedUrlCreator field: injectMembers asks the provider for a value
 * each time and hands it to the static injectBrandedUrlCreator, which assigns the field directly.
 */
package com.bradalia.luna.ui.firstRun;

import com.bradalia.luna.dagger.BrandedUrlCreator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginActivity_MembersInjector implements MembersInjector<LoginActivity> {
  public final Provider<BrandedUrlCreator> brandedUrlCreatorProvider;

  public LoginActivity_MembersInjector(Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
    this.brandedUrlCreatorProvider = brandedUrlCreatorProvider;
  }

  /**
   * Static factory that only wraps the constructor around the same provider.
   */
  public static MembersInjector<LoginActivity> create(
      Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
    return new LoginActivity_MembersInjector(brandedUrlCreatorProvider);
  }

  @Override
  public void injectMembers(LoginActivity instance) {
    injectBrandedUrlCreator(instance, brandedUrlCreatorProvider.get());
  }

  public static void injectBrandedUrlCreator(LoginActivity instance,
      BrandedUrlCreator brandedUrlCreator) {
    instance.brandedUrlCreator = brandedUrlCreator;
  }
}
