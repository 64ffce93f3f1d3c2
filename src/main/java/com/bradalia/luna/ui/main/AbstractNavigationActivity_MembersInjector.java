/*
 * Injects two fields into an AbstractNavigationActivity. The constructor keeps one provider per
 * field, and injectMembers draws from each in turn, ujetHelper first and brandedUrlCreator second,
 * passing each value to its own static setter. The setters assign the fields directly and can be
 * called alone when a value is already at hand.
 */
package com.bradalia.luna.ui.main;

import com.bradalia.luna.dagger.BrandedUrlCreator;
import com.bradalia.luna.utils.UjetHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AbstractNavigationActivity_MembersInjector implements MembersInjector<AbstractNavigationActivity> {
  public final Provider<UjetHelper> ujetHelperProvider;

  public final Provider<BrandedUrlCreator> brandedUrlCreatorProvider;

  public AbstractNavigationActivity_MembersInjector(Provider<UjetHelper> ujetHelperProvider,
      Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
    this.ujetHelperProvider = ujetHelperProvider;
    this.brandedUrlCreatorProvider = brandedUrlCreatorProvider;
  }

  public static MembersInjector<AbstractNavigationActivity> create(
      Provider<UjetHelper> ujetHelperProvider,
      Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
    return new AbstractNavigationActivity_MembersInjector(ujetHelperProvider, brandedUrlCreatorProvider);
  }

  @Override
  public void injectMembers(AbstractNavigationActivity instance) {
    // Each injectMembers call invokes get() on both providers again; injecting the same activity
    // twice overwrites both fields with whatever the providers return at that moment.
    injectUjetHelper(instance, ujetHelperProvider.get());
    injectBrandedUrlCreator(instance, brandedUrlCreatorProvider.get());
  }

  public static void injectUjetHelper(AbstractNavigationActivity instance, UjetHelper ujetHelper) {
    instance.ujetHelper = ujetHelper;
  }

  public static void injectBrandedUrlCreator(AbstractNavigationActivity instance,
      BrandedUrlCreator brandedUrlCreator) {
    instance.brandedUrlCreator = brandedUrlCreator;
  }
}
