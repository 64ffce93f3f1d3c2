/*
 * Dagger factory for the MQTT RxDataStream. get() fetches the NetworkConnectivityObserver from its
 * provider and calls RxDataStreamModule.mqttDataStream, so each call reruns the channel query and
 * builds a new RxMqtt. No caching for @ForegroundScope happens in this class.
 */
package com.bradalia.luna.dagger;

import com.bradalia.luna.network.dataStream.RxDataStream;
import com.bradalia.luna.utils.rx.NetworkConnectivityObserver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RxDataStreamModule_ProvideMqttDataStreamFactory implements Factory<RxDataStream> {
    public final Provider<NetworkConnectivityObserver> observerProvider;

    public RxDataStreamModule_ProvideMqttDataStreamFactory(Provider<NetworkConnectivityObserver> observerProvider) {
        this.observerProvider = observerProvider;
    }

    public static RxDataStreamModule_ProvideMqttDataStreamFactory create(Provider<NetworkConnectivityObserver> observerProvider) {
        return new RxDataStreamModule_ProvideMqttDataStreamFactory(observerProvider);
    }

    public static RxDataStream provideMqttDataStream(NetworkConnectivityObserver networkObserver) {
        // Static entry point that needs no factory instance. It throws a NullPointerException with
        // this message if the module method returns null.
        return Preconditions.checkNotNull(RxDataStreamModule.mqttDataStream(networkObserver), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public RxDataStream get() {
        return provideMqttDataStream(observerProvider.get());
    }
}
