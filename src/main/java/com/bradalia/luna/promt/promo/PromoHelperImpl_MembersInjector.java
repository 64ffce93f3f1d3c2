/*
 * Sets the injected fields of a PromoHelperImpl from providers of RemoteConfig and
 * BrandedUrlCreator.
 */
package com.bradalia.luna.promt.promo;

import com.bradalia.luna.dagger.BrandedUrlCreator;
import com.bradalia.luna.utils.RemoteConfig;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PromoHelperImpl_MembersInjector implements MembersInjector<PromoHelperImpl> {
  private final Provider<RemoteConfig> remoteConfigProvider;

  private final Provider<BrandedUrlCreator> brandedUrlCreatorProvider;

  public PromoHelperImpl_MembersInjector(Provider<RemoteConfig> remoteConfigProvider,
      Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
    this.remoteConfigProvider = remoteConfigProvider;
    this.brandedUrlCreatorProvider = brandedUrlCreatorProvider;
  }

  public static MembersInjector<PromoHelperImpl> create(Provider<RemoteConfig> remoteConfigProvider,
      Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
    return new PromoHelperImpl_MembersInjector(remoteConfigProvider, brandedUrlCreatorProvider);
  }

  /**
   * Both fields are declared on PromoHelper, so it reuses PromoHelper_MembersInjector's static
   * setters. Those setters can write the fields because they are package-private and share this
   * package. Each call draws fresh values from the providers.
   */
  @Override
  public void injectMembers(PromoHelperImpl instance) {
    PromoHelper_MembersInjector.injectRemoteConfig(instance, remoteConfigProvider.get());
    PromoHelper_MembersInjector.injectBrandedUrlCreator(instance, brandedUrlCreatorProvider.get());
  }
}
