/*
 * Gives a SignupUserInfoFragment its BrandedUrlCreator: create or the constructor stores the
 * provider, and each injectMembers call takes a value from it and assigns the fragment's field
 * through the static setter.
 */
package com.bradalia.luna.ui.firstRun.signUpFlow;

import com.bradalia.luna.dagger.BrandedUrlCreator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SignupUserInfoFragment_MembersInjector implements MembersInjector<SignupUserInfoFragment> {
  public final Provider<BrandedUrlCreator> brandedUrlCreatorProvider;

  public SignupUserInfoFragment_MembersInjector(
      Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
    this.brandedUrlCreatorProvider = brandedUrlCreatorProvider;
  }

  public static MembersInjector<SignupUserInfoFragment> create(
      Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
    return new SignupUserInfoFragment_MembersInjector(brandedUrlCreatorProvider);
  }

  @Override
  public void injectMembers(SignupUserInfoFragment instance) {
    injectBrandedUrlCreator(instance, brandedUrlCreatorProvider.get());
  }

  /**
   * Assigns the field with no null check, so passing null leaves the fragment without a creator.
   */
  public static void injectBrandedUrlCreator(SignupUserInfoFragment instance,
      BrandedUrlCreator brandedUrlCreator) {
    instance.brandedUrlCreator = brandedUrlCreator;
  }
}
