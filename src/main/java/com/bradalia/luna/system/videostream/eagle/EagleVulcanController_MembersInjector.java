/*
 * Sets the endpointsResolver field on an EagleVulcanController that has already been constructed.
 * The injector keeps a provider of KinesisEndpointsResolver. Each injectMembers call takes one
 * value from that provider and writes it through the static injectEndpointsResolver, which callers
 * can also use directly with a resolver of their own.
 */
package com.bradalia.luna.system.videostream.eagle;

import com.bradalia.luna.system.videostream.eagle.signaling.KinesisEndpointsResolver;

import unnamed.Lazy;
import unnamed.MembersInjector;
import unnamed.Provider;
import unnamed.Providers;

public final class EagleVulcanController_MembersInjector implements MembersInjector<EagleVulcanController> {
  private final Provider<KinesisEndpointsResolver> endpointsResolverProvider;

  public EagleVulcanController_MembersInjector(
      Provider<KinesisEndpointsResolver> endpointsResolverProvider) {
    this.endpointsResolverProvider = endpointsResolverProvider;
  }

  public static MembersInjector<EagleVulcanController> create(
      Provider<KinesisEndpointsResolver> endpointsResolverProvider) {
    return new EagleVulcanController_MembersInjector(endpointsResolverProvider);
  }

  public static MembersInjector<EagleVulcanController> create(
      Lazy<KinesisEndpointsResolver> endpointsResolverProvider) {
    // Wraps the Lazy as a Provider, so both create overloads produce the same kind of injector.
    return new EagleVulcanController_MembersInjector(Providers.asDaggerProvider(endpointsResolverProvider));
  }

  @Override
  public void injectMembers(EagleVulcanController instance) {
    // The provider is queried on every injection, so whether controllers share one resolver
    // depends on what the provider returns.
    injectEndpointsResolver(instance, endpointsResolverProvider.get());
  }

  public static void injectEndpointsResolver(EagleVulcanController instance,
      KinesisEndpointsResolver endpointsResolver) {
    instance.endpointsResolver = endpointsResolver;
  }
}
