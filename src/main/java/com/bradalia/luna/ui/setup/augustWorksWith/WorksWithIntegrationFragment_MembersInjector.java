/*
 * Sets a WorksWithIntegrationFragment's brandedUrlCreator field. injectMembers takes a value from
 * the provider stored at construction and writes it through the static setter, which can also be
 * called directly with an instance and a value.
 */
package com.bradalia.luna.ui.setup.augustWorksWith;

import com.bradalia.luna.dagger.BrandedUrlCreator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WorksWithIntegrationFragment_MembersInjector
    implements MembersInjector<WorksWithIntegrationFragment> {
  public final Provider<BrandedUrlCreator> brandedUrlCreatorProvider;

  public WorksWithIntegrationFragment_MembersInjector(
      Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
    this.brandedUrlCreatorProvider = brandedUrlCreatorProvider;
  }

  public static MembersInjector<WorksWithIntegrationFragment> create(
      Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
    return new WorksWithIntegrationFragment_MembersInjector(brandedUrlCreatorProvider);
  }

  @Override
  public void injectMembers(WorksWithIntegrationFragment instance) {
    // get() runs on each injection, so sharing depends on the provider's scope.
    injectBrandedUrlCreator(instance, brandedUrlCreatorProvider.get());
  }

  public static void injectBrandedUrlCreator(
      WorksWithIntegrationFragment instance, BrandedUrlCreator brandedUrlCreator) {
    // Direct assignment, so a null value is stored as given.
    instance.brandedUrlCreator = brandedUrlCreator;
  }
}
