package com.bradalia.luna.utils.rx;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import org.robolectric.RuntimeEnvironment;

import io.reactivex.observers.TestObserver;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;

/** Streams wait for connectivity on this observer: true while any network is up, false once the last is lost. */
@RunWith(RobolectricTestRunner.class)
public class NetworkConnectivityObserverTest {

    @Test
    public void startsWithTheCurrentStateAndReportsFalseOnlyWhenTheLastNetworkIsLost() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Set<ConnectivityManager.NetworkCallback> others = new HashSet<>(shadowOf(cm).getNetworkCallbacks());
        TestObserver<Boolean> observer = new NetworkConnectivityObserver(app).observe().test();

        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().stream()
                .filter(c -> !others.contains(c)).findFirst().get();
        Network wifi = ShadowNetwork.newInstance(1);
        Network cellular = ShadowNetwork.newInstance(2);
        callback.onAvailable(wifi);
        callback.onAvailable(cellular);
        callback.onLost(wifi);
        callback.onLost(cellular);
        callback.onAvailable(wifi);
        observer.assertValues(false, true, false, true);

        observer.dispose();
        assertFalse(shadowOf(cm).getNetworkCallbacks().contains(callback));
    }
}
