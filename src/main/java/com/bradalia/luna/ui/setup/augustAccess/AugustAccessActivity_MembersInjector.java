/*
 * Fills the dependencies of an already created AugustAccessActivity. Each injectMembers call takes
 * one value from each of the two providers and passes it to the static setters of
 * AbstractNavigationActivity_MembersInjector, which write the navigation base class's members.
 * create wraps the given providers in a new injector.
 */
package com.bradalia.luna.ui.setup.augustAccess;

import com.bradalia.luna.dagger.BrandedUrlCreator;
import com.bradalia.luna.ui.main.AbstractNavigationActivity_MembersInjector;
import com.bradalia.luna.utils.UjetHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AugustAccessActivity_MembersInjector
    implements MembersInjector<AugustAccessActivity> {
  public final Provider<UjetHelper> ujetHelperProvider;

  public final Provider<BrandedUrlCreator> brandedUrlCreatorProvider;

  public AugustAccessActivity_MembersInjector(
      Provider<UjetHelper> ujetHelperProvider,
      Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
    this.ujetHelperProvider = ujetHelperProvider;
    this.brandedUrlCreatorProvider = brandedUrlCreatorProvider;
  }

  public static MembersInjector<AugustAccessActivity> create(
      Provider<UjetHelper> ujetHelperProvider,
      Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
    return new AugustAccessActivity_MembersInjector(
        ujetHelperProvider, brandedUrlCreatorProvider);
  }

  @Override
  public void injectMembers(AugustAccessActivity instance) {
    // get() runs on every injection, so the providers' scoping decides whether instances are
    // shared or new.
    AbstractNavigationActivity_MembersInjector.injectUjetHelper(
        instance, ujetHelperProvider.get());
    AbstractNavigationActivity_MembersInjector.injectBrandedUrlCreator(
        instance, brandedUrlCreatorProvider.get());
  }
}
