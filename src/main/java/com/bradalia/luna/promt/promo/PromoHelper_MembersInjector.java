/*
 * Writes the two package-private injected fields of PromoHelper, either from stored providers in
 * injectMembers or from given values through the static setters.
 */
package com.bradalia.luna.promt.promo;

import com.bradalia.luna.dagger.BrandedUrlCreator;
import com.bradalia.luna.utils.RemoteConfig;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PromoHelper_MembersInjector implements MembersInjector<PromoHelper> {
  private final Provider<RemoteConfig> remoteConfigProvider;

  private final Provider<BrandedUrlCreator> brandedUrlCreatorProvider;

  public PromoHelper_MembersInjector(Provider<RemoteConfig> remoteConfigProvider,
      Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
    this.remoteConfigProvider = remoteConfigProvider;
    this.brandedUrlCreatorProvider = brandedUrlCreatorProvider;
  }

  public static MembersInjector<PromoHelper> create(Provider<RemoteConfig> remoteConfigProvider,
      Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
    return new PromoHelper_MembersInjector(remoteConfigProvider, brandedUrlCreatorProvider);
  }

  @Override
  public void injectMembers(PromoHelper instance) {
    // Both providers are queried on every call, and nothing is cached here.
    injectRemoteConfig(instance, remoteConfigProvider.get());
    injectBrandedUrlCreator(instance, brandedUrlCreatorProvider.get());
  }

  /**
   * Static so subclass injectors such as PromoHelperImpl_MembersInjector can set the field without
   * an instance of this class.
   */
  public static void injectRemoteConfig(PromoHelper instance, RemoteConfig remoteConfig) {
    instance.remoteConfig = remoteConfig;
  }

  /**
   * Same pattern for brandedUrlCreator, which showAirbnbPromo uses to build the FAQ link.
   */
  public static void injectBrandedUrlCreator(PromoHelper instance,
      BrandedUrlCreator brandedUrlCreator) {
    instance.brandedUrlCreator = brandedUrlCreator;
  }
}
