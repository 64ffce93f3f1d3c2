/*
 * Supplies an EulaFragment with its BrandedUrlCreator: injectMembers takes one value from the
 * stored provider and hands it to the static setter, which writes the fragment's field directly.
 */
package com.bradalia.luna.ui.firstRun.signUpFlow;

import com.bradalia.luna.dagger.BrandedUrlCreator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EulaFragment_MembersInjector implements MembersInjector<EulaFragment> {
  public final Provider<BrandedUrlCreator> brandedUrlCreatorProvider;

  public EulaFragment_MembersInjector(Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
    this.brandedUrlCreatorProvider = brandedUrlCreatorProvider;
  }

  public static MembersInjector<EulaFragment> create(
      Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
    return new EulaFragment_MembersInjector(brandedUrlCreatorProvider);
  }

  @Override
  public void injectMembers(EulaFragment instance) {
    injectBrandedUrlCreator(instance, brandedUrlCreatorProvider.get());
  }

  /**
   * Writes straight into the field, so that field must be visible from this package; a caller that
   * already holds a creator can use this without any provider.
   */
  public static void injectBrandedUrlCreator(EulaFragment instance,
      BrandedUrlCreator brandedUrlCreator) {
    instance.brandedUrlCreator = brandedUrlCreator;
  }
}
