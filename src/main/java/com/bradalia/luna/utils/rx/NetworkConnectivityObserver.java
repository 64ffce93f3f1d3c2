package com.bradalia.luna.utils.rx;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import java.util.HashSet;
import java.util.Set;

import io.reactivex.Observable;

/**
 * Watches the phone's connectivity through the platform's network callbacks.
 */
public class NetworkConnectivityObserver {

    private final ConnectivityManager connectivityManager;

    public NetworkConnectivityObserver(Application application) {
        connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Emits true when a network with internet becomes available and false when the last one is
     * lost, for as long as the subscription lasts. It starts with the current state, as the
     * platform reports the networks already available right after registration.
     */
    public Observable<Boolean> observe() {
        return Observable.<Boolean>create(emitter -> {
            Set<Network> available = new HashSet<>();
            ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    synchronized (available) {
                        available.add(network);
                    }
                    emitter.onNext(true);
                }

                @Override
                public void onLost(Network network) {
                    boolean connected;
                    synchronized (available) {
                        available.remove(network);
                        connected = !available.isEmpty();
                    }
                    emitter.onNext(connected);
                }
            };
            NetworkRequest request = new NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build();
            connectivityManager.registerNetworkCallback(request, callback);
            NetworkInfo active = connectivityManager.getActiveNetworkInfo();
            emitter.onNext(active != null && active.isConnected());
            emitter.setCancellable(() -> connectivityManager.unregisterNetworkCallback(callback));
        }).distinctUntilChanged();
    }
}
