/*
 * Dagger factory that supplies a NetworkConnectivityObserver by passing the Application from its
 * provider to the static NetworkConnectivityObserverModule.provideNetworkObserver. Each get()
 * resolves the Application again and goes through the static helper.
 */
package com.bradalia.luna.dagger;

import android.app.Application;

import com.bradalia.luna.utils.rx.NetworkConnectivityObserver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkConnectivityObserverModule_ProvideNetworkObserverFactory implements Factory<NetworkConnectivityObserver> {
    public final Provider<Application> applicationProvider;

    public NetworkConnectivityObserverModule_ProvideNetworkObserverFactory(Provider<Application> applicationProvider) {
        this.applicationProvider = applicationProvider;
    }

    public static NetworkConnectivityObserverModule_ProvideNetworkObserverFactory create(Provider<Application> applicationProvider) {
        return new NetworkConnectivityObserverModule_ProvideNetworkObserverFactory(applicationProvider);
    }

    /**
     * Static entry point that needs no factory instance. Preconditions.checkNotNull throws a
     * NullPointerException with this message if the module method returns null.
     */
    public static NetworkConnectivityObserver provideNetworkObserver(Application application) {
        return Preconditions.checkNotNull(NetworkConnectivityObserverModule.provideNetworkObserver(application),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public NetworkConnectivityObserver get() {
        return provideNetworkObserver(applicationProvider.get());
    }
}
