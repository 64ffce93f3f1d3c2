package com.bradalia.luna.utils.rx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.IConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import org.robolectric.RuntimeEnvironment;

import io.reactivex.observers.TestObserver;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.util.ReflectionHelpers;

/** Streams wait for connectivity on this observer: true while any network is up, false once the last is lost. */
@RunWith(RobolectricTestRunner.class)
public class NetworkConnectivityObserverTest {

    @Test
    public void startsWithTheCurrentStateAndReportsFalseOnlyWhenTheLastNetworkIsLost() {
        // The observer gets a ConnectivityManager of its own that keeps its callbacks: Robolectric's shadow keeps
        // one static list for all managers, where a thread left by an earlier test (such as a doorbell log post
        // waiting for the network) can register at the same moment.
        Application app = RuntimeEnvironment.getApplication();
        List<ConnectivityManager.NetworkCallback> callbacks = new ArrayList<>();
        ConnectivityManager own = new ConnectivityManager(app, ReflectionHelpers.createNullProxy(IConnectivityManager.class)) {
            @Override
            public void registerNetworkCallback(NetworkRequest request, NetworkCallback callback) {
                callbacks.add(callback);
            }

            @Override
            public void unregisterNetworkCallback(NetworkCallback callback) {
                callbacks.remove(callback);
            }

            @Override
            public NetworkInfo getActiveNetworkInfo() {
                return null;
            }
        };
        TestObserver<Boolean> observer = new NetworkConnectivityObserver(new Application() {
            @Override
            public Object getSystemService(String name) {
                return Context.CONNECTIVITY_SERVICE.equals(name) ? own : app.getSystemService(name);
            }
        }).observe().test();

        assertEquals(1, callbacks.size());
        ConnectivityManager.NetworkCallback callback = callbacks.get(0);
        Network wifi = ShadowNetwork.newInstance(1);
        Network cellular = ShadowNetwork.newInstance(2);
        callback.onAvailable(wifi);
        callback.onAvailable(cellular);
        callback.onLost(wifi);
        observer.assertValues(false, true);
        callback.onLost(cellular);
        callback.onAvailable(wifi);
        observer.assertValues(false, true, false, true);

        observer.dispose();
        assertTrue(callbacks.isEmpty());
    }
}
