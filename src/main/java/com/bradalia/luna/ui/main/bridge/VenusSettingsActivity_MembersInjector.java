/*
 * Sets the brandedUrlCreator field of a VenusSettingsActivity: injectMembers takes one value from
 * the stored provider per call and hands it to the static setter, which assigns the field
 * directly.
 */
package com.bradalia.luna.ui.main.bridge;

import com.bradalia.luna.dagger.BrandedUrlCreator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VenusSettingsActivity_MembersInjector implements MembersInjector<VenusSettingsActivity> {
  public final Provider<BrandedUrlCreator> brandedUrlCreatorProvider;

  public VenusSettingsActivity_MembersInjector(
      Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
    this.brandedUrlCreatorProvider = brandedUrlCreatorProvider;
  }

  public static MembersInjector<VenusSettingsActivity> create(
      Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
    return new VenusSettingsActivity_MembersInjector(brandedUrlCreatorProvider);
  }

  @Override
  public void injectMembers(VenusSettingsActivity instance) {
    injectBrandedUrlCreator(instance, brandedUrlCreatorProvider.get());
  }

  /**
   * Static, so a caller that already holds a BrandedUrlCreator can set it without building this
   * injector; the activity's launchHelp reads this field.
   */
  public static void injectBrandedUrlCreator(VenusSettingsActivity instance,
      BrandedUrlCreator brandedUrlCreator) {
    instance.brandedUrlCreator = brandedUrlCreator;
  }
}
