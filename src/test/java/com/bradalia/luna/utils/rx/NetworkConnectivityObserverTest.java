package com.bradalia.luna.utils.rx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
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
        // A ConnectivityManager of the observer's own, which threads left by earlier tests can't register on.
        Context own = RuntimeEnvironment.getApplication().createConfigurationContext(new Configuration());
        ConnectivityManager cm = (ConnectivityManager) own.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertNotSame(cm, RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        shadowOf(cm).setActiveNetworkInfo(null);
        Application app = new Application() {
            @Override
            public Object getSystemService(String name) {
                return own.getSystemService(name);
            }
        };
        TestObserver<Boolean> observer = new NetworkConnectivityObserver(app).observe().test();

        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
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
        assertFalse(shadowOf(cm).getNetworkCallbacks().contains(callback));
    }
}
