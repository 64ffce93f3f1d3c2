/*
 * Sets the BrandedUrlCreator on an IncompatiblePhoneForSetupActivity: injectMembers takes one
 * value from the stored provider and passes it to injectBrandedUrlCreator, which assigns the
 * activity's field directly.
 */
package com.bradalia.luna.ui.setup.lock;

import com.bradalia.luna.dagger.BrandedUrlCreator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IncompatiblePhoneForSetupActivity_MembersInjector implements MembersInjector<IncompatiblePhoneForSetupActivity> {
  public final Provider<BrandedUrlCreator> brandedUrlCreatorProvider;

  public IncompatiblePhoneForSetupActivity_MembersInjector(
      Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
    this.brandedUrlCreatorProvider = brandedUrlCreatorProvider;
  }

  /**
   * Static factory that returns a new injector for the given provider, as the constructor does.
   */
  public static MembersInjector<IncompatiblePhoneForSetupActivity> create(
      Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
    return new IncompatiblePhoneForSetupActivity_MembersInjector(brandedUrlCreatorProvider);
  }

  @Override
  public void injectMembers(IncompatiblePhoneForSetupActivity instance) {
    injectBrandedUrlCreator(instance, brandedUrlCreatorProvider.get());
  }

  /**
   * Public and static, so the field can be set on an instance without going through injectMembers.
   */
  public static void injectBrandedUrlCreator(IncompatiblePhoneForSetupActivity instance,
      BrandedUrlCreator brandedUrlCreator) {
    instance.brandedUrlCreator = brandedUrlCreator;
  }
}
