/*
 * Dagger factory that builds RemoteLoggingApiClient instances from a provider of RemoteLoggingApi.
 * create wraps the provider, and get pulls an api from it and passes it to newInstance, which
 * calls the client's @Inject constructor.
 */
package com.bradalia.luna.scheduled;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RemoteLoggingApiClient_Factory implements Factory<RemoteLoggingApiClient> {
  public final Provider<RemoteLoggingApiClient.RemoteLoggingApi> apiProvider;

  public RemoteLoggingApiClient_Factory(Provider<RemoteLoggingApiClient.RemoteLoggingApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  /**
   * Constructs a new client on every call; any reuse across calls depends on how the component
   * scopes this binding.
   */
  @Override
  public RemoteLoggingApiClient get() {
    return newInstance(apiProvider.get());
  }

  public static RemoteLoggingApiClient_Factory create(Provider<RemoteLoggingApiClient.RemoteLoggingApi> apiProvider) {
    return new RemoteLoggingApiClient_Factory(apiProvider);
  }

  public static RemoteLoggingApiClient newInstance(RemoteLoggingApiClient.RemoteLoggingApi api) {
    return new RemoteLoggingApiClient(api);
  }
}
