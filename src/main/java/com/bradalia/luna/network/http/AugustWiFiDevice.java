package com.bradalia.luna.network.http;

import com.bradalia.luna.commons.model.AugDeviceType;
import com.bradalia.luna.constants.Prefs;
import com.google.gson.JsonObject;

import io.reactivex.Single;

import okhttp3.OkHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * A bridge or doorbell in setup mode, reached over its own Wi-Fi access point: it is told which
 * home network to join. The client must send through the device's network.
 */
public class AugustWiFiDevice {

    public static final Logger LOG = LoggerFactory.getLogger(AugustWiFiDevice.class);

    /** The device's address on its own access point, unless the setting names another. */
    public static final String DEVICE_ROOT = "http://192.168.1.1/";

    public interface DeviceAPI {
        @POST("wifi")
        Single<JsonObject> postWifiInfo(@Body JsonObject info);

        /** A camera's own setup details (its provisioning key and signature). */
        @GET("setup")
        Single<JsonObject> getSetupInfo();
    }

    public final DeviceAPI api;
    public final AugDeviceType deviceType;

    public AugustWiFiDevice(OkHttpClient client, AugDeviceType deviceType) {
        this.deviceType = deviceType;
        this.api = new Retrofit.Builder()
                .baseUrl(Prefs.getDeviceRoot(DEVICE_ROOT))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(DeviceAPI.class);
    }

    /** Gives the device the home network's name and password. */
    public Single<JsonObject> postWifiInfo(String ssid, String password) {
        JsonObject info = new JsonObject();
        info.addProperty("ssid", ssid);
        info.addProperty("password", password);
        LOG.debug("Sending network {} to the {}", ssid, deviceType);
        return api.postWifiInfo(info);
    }
}
