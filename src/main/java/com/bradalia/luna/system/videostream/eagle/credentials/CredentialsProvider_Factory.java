/*
 * Builds CredentialsProvider objects from an ApiClient that a provider supplies. get asks the
 * provider for a client on each call and passes it to newInstance, which only runs the
 * constructor. One create overload takes a Provider; the other takes a Lazy and converts it to a
 * Provider first.
 */
package com.bradalia.luna.system.videostream.eagle.credentials;

import com.bradalia.luna.network.http.ApiClient;

import unnamed.Factory;
import unnamed.Lazy;
import unnamed.Provider;
import unnamed.Providers;

public final class CredentialsProvider_Factory implements Factory<CredentialsProvider> {
  private final Provider<ApiClient> apiClientWrapperProvider;

  public CredentialsProvider_Factory(Provider<ApiClient> apiClientWrapperProvider) {
    this.apiClientWrapperProvider = apiClientWrapperProvider;
  }

  @Override
  public CredentialsProvider get() {
    // A new CredentialsProvider is made on every call; this factory keeps no cached instance.
    return newInstance(apiClientWrapperProvider.get());
  }

  public static CredentialsProvider_Factory create(
      Provider<ApiClient> apiClientWrapperProvider) {
    return new CredentialsProvider_Factory(apiClientWrapperProvider);
  }

  public static CredentialsProvider_Factory create(
      Lazy<ApiClient> apiClientWrapperProvider) {
    return new CredentialsProvider_Factory(Providers.asDaggerProvider(apiClientWrapperProvider));
  }

  public static CredentialsProvider newInstance(ApiClient apiClient) {
    return new CredentialsProvider(apiClient);
  }
}
