/*
 * Gives a MarsSetupActivity its BrandedUrlCreator: injectMembers asks the one stored provider for
 * a value and hands it to injectBrandedUrlCreator, which assigns the activity's field directly.
 */
package com.bradalia.luna.ui.setup.doorbell;

import com.bradalia.luna.dagger.BrandedUrlCreator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MarsSetupActivity_MembersInjector implements MembersInjector<MarsSetupActivity> {
  public final Provider<BrandedUrlCreator> brandedUrlCreatorProvider;

  public MarsSetupActivity_MembersInjector(
      Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
    this.brandedUrlCreatorProvider = brandedUrlCreatorProvider;
  }

  public static MembersInjector<MarsSetupActivity> create(
      Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
    return new MarsSetupActivity_MembersInjector(brandedUrlCreatorProvider);
  }

  @Override
  public void injectMembers(MarsSetupActivity instance) {
    injectBrandedUrlCreator(instance, brandedUrlCreatorProvider.get());
  }

  /**
   * Static, so the field can be set on an instance without an injector; whatever the field held is
   * overwritten.
   */
  public static void injectBrandedUrlCreator(MarsSetupActivity instance,
      BrandedUrlCreator brandedUrlCreator) {
    instance.brandedUrlCreator = brandedUrlCreator;
  }
}
