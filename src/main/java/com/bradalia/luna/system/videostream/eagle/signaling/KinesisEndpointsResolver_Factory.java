/*
 * Builds KinesisEndpointsResolver objects from a CredentialsProvider, which is the type that
 * CredentialsProvider_Factory produces. get pulls a CredentialsProvider from its provider on each
 * call and passes it to newInstance, which only runs the constructor. One create overload takes a
 * Provider; the other takes a Lazy and adapts it to a Provider first.
 */
package com.bradalia.luna.system.videostream.eagle.signaling;

import com.bradalia.luna.system.videostream.eagle.credentials.CredentialsProvider;

import unnamed.Factory;
import unnamed.Lazy;
import unnamed.Provider;
import unnamed.Providers;

public final class KinesisEndpointsResolver_Factory implements Factory<KinesisEndpointsResolver> {
  private final Provider<CredentialsProvider> credentialsProvider;

  public KinesisEndpointsResolver_Factory(Provider<CredentialsProvider> credentialsProvider) {
    this.credentialsProvider = credentialsProvider;
  }

  @Override
  public KinesisEndpointsResolver get() {
    // Each call builds a fresh resolver; any sharing of the credentials object depends on the
    // provider.
    return newInstance(credentialsProvider.get());
  }

  public static KinesisEndpointsResolver_Factory create(
      Provider<CredentialsProvider> credentialsProvider) {
    return new KinesisEndpointsResolver_Factory(credentialsProvider);
  }

  public static KinesisEndpointsResolver_Factory create(
      Lazy<CredentialsProvider> credentialsProvider) {
    return new KinesisEndpointsResolver_Factory(Providers.asDaggerProvider(credentialsProvider));
  }

  public static KinesisEndpointsResolver newInstance(CredentialsProvider credentialsProvider) {
    return new KinesisEndpointsResolver(credentialsProvider);
  }
}
