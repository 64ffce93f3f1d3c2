/*
 * Fills the activity's brandedUrlCreator field through Dagger's MembersInjector contract. A
 * Provider is held from construction, and each injectMembers call asks it for a value and hands
 * that value to the static setter, which other code can also call directly.
 */
package com.bradalia.luna.ui.settings;

import com.bradalia.luna.dagger.BrandedUrlCreator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MercurySetupActivity_MembersInjector implements MembersInjector<MercurySetupActivity> {
  public final Provider<BrandedUrlCreator> brandedUrlCreatorProvider;

  public MercurySetupActivity_MembersInjector(
      Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
    this.brandedUrlCreatorProvider = brandedUrlCreatorProvider;
  }

  public static MembersInjector<MercurySetupActivity> create(
      Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
    return new MercurySetupActivity_MembersInjector(brandedUrlCreatorProvider);
  }

  @Override
  public void injectMembers(MercurySetupActivity instance) {
    // get() runs on every injection, so whether activities share one creator depends on how the
    // provider is scoped.
    injectBrandedUrlCreator(instance, brandedUrlCreatorProvider.get());
  }

  public static void injectBrandedUrlCreator(
      MercurySetupActivity instance, BrandedUrlCreator brandedUrlCreator) {
    instance.brandedUrlCreator = brandedUrlCreator;
  }
}
