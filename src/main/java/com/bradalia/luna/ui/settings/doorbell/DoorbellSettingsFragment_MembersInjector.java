/*
 * Fills DoorbellSettingsFragment with a UserPromptManager and a BrandedUrlCreator. Both providers
 * are kept from construction. injectMembers draws one value from each, prompt manager first, and
 * assigns them through two static setters that callers may also invoke on their own.
 */
package com.bradalia.luna.ui.settings.doorbell;

import com.bradalia.luna.dagger.BrandedUrlCreator;
import com.bradalia.luna.promt.UserPromptManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DoorbellSettingsFragment_MembersInjector implements MembersInjector<DoorbellSettingsFragment> {
  public final Provider<UserPromptManager> userPromptManagerProvider;

  public final Provider<BrandedUrlCreator> brandedUrlCreatorProvider;

  public DoorbellSettingsFragment_MembersInjector(
      Provider<UserPromptManager> userPromptManagerProvider,
      Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
    this.userPromptManagerProvider = userPromptManagerProvider;
    this.brandedUrlCreatorProvider = brandedUrlCreatorProvider;
  }

  public static MembersInjector<DoorbellSettingsFragment> create(
      Provider<UserPromptManager> userPromptManagerProvider,
      Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
    return new DoorbellSettingsFragment_MembersInjector(userPromptManagerProvider,
        brandedUrlCreatorProvider);
  }

  @Override
  public void injectMembers(DoorbellSettingsFragment instance) {
    // Values are drawn fresh from the providers on each call; if the first get() throws,
    // brandedUrlCreator is not set.
    injectUserPromptManager(instance, userPromptManagerProvider.get());
    injectBrandedUrlCreator(instance, brandedUrlCreatorProvider.get());
  }

  public static void injectUserPromptManager(DoorbellSettingsFragment instance,
      UserPromptManager userPromptManager) {
    instance.userPromptManager = userPromptManager;
  }

  /**
   * Like the setter above, this assigns without checks and overwrites any earlier value.
   */
  public static void injectBrandedUrlCreator(DoorbellSettingsFragment instance,
      BrandedUrlCreator brandedUrlCreator) {
    instance.brandedUrlCreator = brandedUrlCreator;
  }
}
