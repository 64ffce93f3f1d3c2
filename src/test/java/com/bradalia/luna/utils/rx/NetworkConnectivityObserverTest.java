package com.bradalia.luna.utils.rx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import org.robolectric.RuntimeEnvironment;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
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
        TestObserver<Boolean> observer = new NetworkConnectivityObserver(app).observe().test();

        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        Network wifi = ShadowNetwork.newInstance(1);
        Network cellular = ShadowNetwork.newInstance(2);
        callback.onAvailable(wifi);
        callback.onAvailable(cellular);
        callback.onLost(wifi);
        callback.onLost(cellular);
        callback.onAvailable(wifi);
        observer.assertValues(false, true, false, true);

        observer.dispose();
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }
}
