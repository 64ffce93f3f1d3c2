/*
 * Fills the apiClient field of an already constructed KibanaWorker from a Dagger Provider.
 * injectMembers asks the provider for a client on each call and passes it to injectApiClient,
 * which assigns the field directly, so that field must be visible from this package.
 */
package com.bradalia.luna.scheduled;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class KibanaWorker_MembersInjector implements MembersInjector<KibanaWorker> {
  public final Provider<RemoteLoggingApiClient> apiClientProvider;

  public KibanaWorker_MembersInjector(Provider<RemoteLoggingApiClient> apiClientProvider) {
    this.apiClientProvider = apiClientProvider;
  }

  public static MembersInjector<KibanaWorker> create(
      Provider<RemoteLoggingApiClient> apiClientProvider) {
    return new KibanaWorker_MembersInjector(apiClientProvider);
  }

  @Override
  public void injectMembers(KibanaWorker instance) {
    injectApiClient(instance, apiClientProvider.get());
  }

  /**
   * Lets a caller set a specific client directly without going through the provider; the value is
   * stored as given.
   */
  public static void injectApiClient(KibanaWorker instance, RemoteLoggingApiClient apiClient) {
    instance.apiClient = apiClient;
  }
}
