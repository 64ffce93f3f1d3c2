/*
 * Sets an AirbnbDialogFragment's userPromptManager and brandedUrlCreator fields from two
 * providers. injectMembers takes one value from each provider and passes it to the matching static
 * setter. The setters are public and static, so they can be called with just an instance and a
 * value, the way AugustAccessActivity_MembersInjector calls its base class's setters. create wraps
 * the given providers in a new injector.
 */
package com.bradalia.luna.ui.setup.augustWorksWith.Airbnb;

import com.bradalia.luna.dagger.BrandedUrlCreator;
import com.bradalia.luna.promt.UserPromptManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AirbnbDialogFragment_MembersInjector
    implements MembersInjector<AirbnbDialogFragment> {
  public final Provider<UserPromptManager> userPromptManagerProvider;

  public final Provider<BrandedUrlCreator> brandedUrlCreatorProvider;

  public AirbnbDialogFragment_MembersInjector(
      Provider<UserPromptManager> userPromptManagerProvider,
      Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
    this.userPromptManagerProvider = userPromptManagerProvider;
    this.brandedUrlCreatorProvider = brandedUrlCreatorProvider;
  }

  public static MembersInjector<AirbnbDialogFragment> create(
      Provider<UserPromptManager> userPromptManagerProvider,
      Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
    return new AirbnbDialogFragment_MembersInjector(
        userPromptManagerProvider, brandedUrlCreatorProvider);
  }

  @Override
  public void injectMembers(AirbnbDialogFragment instance) {
    // The providers are queried on every call, so their scopes decide whether the fragment gets
    // shared or new objects.
    injectUserPromptManager(instance, userPromptManagerProvider.get());
    injectBrandedUrlCreator(instance, brandedUrlCreatorProvider.get());
  }

  public static void injectUserPromptManager(
      AirbnbDialogFragment instance, UserPromptManager userPromptManager) {
    // A plain field write with no null check, so whatever the provider returned is stored
    // unchanged.
    instance.userPromptManager = userPromptManager;
  }

  public static void injectBrandedUrlCreator(
      AirbnbDialogFragment instance, BrandedUrlCreator brandedUrlCreator) {
    instance.brandedUrlCreator = brandedUrlCreator;
  }
}
