/*
 * Dagger factory for the RemoteLoggingApi. get() takes an OkHttpClient from its provider and
 * passes it to RemoteLoggingAPIModule.provideRemoteLoggingApi, throwing a NullPointerException if
 * that returns null. The static create and provideRemoteLoggingClient let callers build the
 * factory or run the provision directly.
 */
package com.bradalia.luna.dagger;

import com.bradalia.luna.scheduled.RemoteLoggingApiClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class RemoteLoggingAPIModule_ProvideRemoteLoggingClientFactory implements Factory<RemoteLoggingApiClient.RemoteLoggingApi> {
    /**
     * Resolved on every get(), so whether the same client is reused depends on how the supplied
     * provider behaves, not on this class.
     */
    public final Provider<OkHttpClient> okHttpClientProvider;

    public RemoteLoggingAPIModule_ProvideRemoteLoggingClientFactory(Provider<OkHttpClient> httpClientProvider) {
        this.okHttpClientProvider = httpClientProvider;
    }

    public static RemoteLoggingAPIModule_ProvideRemoteLoggingClientFactory create(Provider<OkHttpClient> httpClientProvider) {
        return new RemoteLoggingAPIModule_ProvideRemoteLoggingClientFactory(httpClientProvider);
    }

    public static RemoteLoggingApiClient.RemoteLoggingApi provideRemoteLoggingClient(OkHttpClient httpClient) {
        return Preconditions.checkNotNull(RemoteLoggingAPIModule.provideRemoteLoggingApi(httpClient),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public RemoteLoggingApiClient.RemoteLoggingApi get() {
        return provideRemoteLoggingClient(okHttpClientProvider.get());
    }
}
