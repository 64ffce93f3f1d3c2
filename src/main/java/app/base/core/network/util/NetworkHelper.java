package app.base.core.network.util;

import android.net.Network;

import okhttp3.OkHttpClient;

/**
 * HTTP clients bound to one network, so requests go to a device's own Wi-Fi network even while
 * that network has no internet and is not the phone's default.
 */
public class NetworkHelper {
    public static OkHttpClient forNetwork(Network network) {
        return new OkHttpClient.Builder()
                .socketFactory(network.getSocketFactory())
                .build();
    }
}
