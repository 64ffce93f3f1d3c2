/*
 * Builds a NetworkConnectivityObserver from the Application that BackgroundComponent exposes, once
 * per ForegroundComponent because of its scope.
 */
package com.bradalia.luna.dagger;

import android.app.Application;

import com.bradalia.luna.commons.annotation.ForegroundScope;
import com.bradalia.luna.utils.rx.NetworkConnectivityObserver;

import dagger.Module;
import dagger.Provides;

@Module
public class NetworkConnectivityObserverModule {

    @ForegroundScope
    @Provides
    public static NetworkConnectivityObserver provideNetworkObserver(Application application) {
        return new NetworkConnectivityObserver(application);
    }
}
