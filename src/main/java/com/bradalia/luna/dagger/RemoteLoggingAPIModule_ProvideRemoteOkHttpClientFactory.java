/*
 * Stateless Dagger factory for the remote-logging OkHttpClient. The module method takes no
 * arguments, so one shared INSTANCE answers every create(). Each get() calls
 * RemoteLoggingAPIModule.provideRemoteHttpClient, which builds a new client.
 */
package com.bradalia.luna.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class RemoteLoggingAPIModule_ProvideRemoteOkHttpClientFactory implements Factory<OkHttpClient> {
    /**
     * One instance suffices because the factory has no fields.
     */
    public static final RemoteLoggingAPIModule_ProvideRemoteOkHttpClientFactory INSTANCE = new RemoteLoggingAPIModule_ProvideRemoteOkHttpClientFactory();

    public static RemoteLoggingAPIModule_ProvideRemoteOkHttpClientFactory create() {
        return INSTANCE;
    }

    public static OkHttpClient provideRemoteOkHttpClient() {
        return Preconditions.checkNotNull(RemoteLoggingAPIModule.provideRemoteHttpClient(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public OkHttpClient get() {
        return provideRemoteOkHttpClient();
    }
}
