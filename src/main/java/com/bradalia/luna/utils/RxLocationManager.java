package com.bradalia.luna.utils;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;

import io.reactivex.Single;
import io.reactivex.subjects.SingleSubject;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps the {@link FusedLocationProviderClient} api in an RxJava module.
 */

public class RxLocationManager {

    /**
     * Single shared instance. init must succeed before any location request will run.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(RxLocationManager.class);

    public Context context;

    public FusedLocationProviderClient locationClient;

    public boolean initialized;

    public static final RxLocationManager INSTANCE = new RxLocationManager();

    public static RxLocationManager getInstance() {
        return INSTANCE;
    }

    /**
     * Takes an ApplicationContext and sets the static instance to use it.
     * <p>
     * This must be called before attemptilng to call any other operations or they will fail!
     *
     * @param context Application Context
     * @throws IllegalArgumentException Context must be an ApplicationContext
     */
    public void init(Context context) {
        // Accepts only an application context, and anything else throws. initialized is set only
        // after the check passes.
        if (context.getApplicationContext().equals(context)) {
            this.context = context;
        } else {
            throw new IllegalArgumentException("RxActivityRecognizer requires an Application Context");
        }
        initialized = true;
    }

    public Single<Location> getCurrentLocation() {
        // Defaults: accuracy under 30 m, using high-accuracy (GPS) priority.
        return getCurrentLocation(30, true);
    }

    /**
     * Requests location updates until one is accurate enough, then emits it.
     *
     * @param minimumPrecision the minimum accuracy desired. Once we reach this precision, we'll stop listening and
     *                         return the user's location. This value is in meters.
     * @param requiresGps      whether to request high accuracy instead of balanced power accuracy
     *
     * @return A Single that emits the location, or an error on timeout or if not initialized.
     */
    public Single<Location> getCurrentLocation(int minimumPrecision, boolean requiresGps) {
        SingleSubject<Location> ss = SingleSubject.create();
        // Calls made before init give an error Single instead of throwing.
        if (!initialized) {
            return Single.error(new IllegalStateException("RxLocationManager has not been initialized"));
        }
        LOGGER.debug("Taking a location sample");

        // Setup a location request.
        LocationRequest locationRequest = new LocationRequest();
        // Asks for updates about every 2 s and accepts them as often as every 1 s until one is
        // accurate enough.
        locationRequest.setInterval(2000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(requiresGps ? LocationRequest.PRIORITY_HIGH_ACCURACY : LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // setup a location settings, which will check if our location settings preferences will work (i.e. user has
        // location detected on a device).
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .setAlwaysShow(true);
        LocationSettingsRequest locationSettingsRequest = builder.build();

        SettingsClient locationSettingsClient = LocationServices.getSettingsClient(context);
        locationSettingsClient.checkLocationSettings(locationSettingsRequest);

        // Create a callback which is handed a location
        LocationCallback locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Locks on the callback object, so two results cannot both reach onSuccess and the
                // removal at once.
                synchronized (this) {
                    Location location = locationResult.getLastLocation();
                    LOGGER.debug("New Location = {},{}. Accuracy= \u00B1{} meters", location.getLatitude(), location.getLongitude(), location.getAccuracy());
                    // Strictly less than. With the default of 30, an accuracy of 29.9 m is
                    // accepted and 30.0 m is not.
                    if (location.getAccuracy() < minimumPrecision) {
                        LOGGER.debug("Accuracy is good enough!");
                        // Emits first, then stops updates. A SingleSubject ignores any later
                        // onSuccess.
                        ss.onSuccess(location);
                        locationClient.removeLocationUpdates(this);
                    } else {
                        LOGGER.debug("The reading was not accurate enough to act on.");
                    }
                }
            }
        };

        try {
            // A new client is made on every call and stored in a shared field.
            locationClient = LocationServices.getFusedLocationProviderClient(context);
            locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        } catch (SecurityException e) {
            LOGGER.error("Error - don't have correct permission!", e);
            ss.onError(e);
        }

        // If nothing accurate enough arrives within 60 s, the Single fails with a TimeoutException
        // and the updates are removed.
        return ss.timeout(60, TimeUnit.SECONDS).doOnError(error -> {
            if (error instanceof TimeoutException) {
                LOGGER.debug("Ending location tracking due to a timeout.");
                if (locationClient != null) {
                    locationClient.removeLocationUpdates(locationCallback);
                }
            }
        }).doOnDispose(() -> {
            if (locationClient != null) {
                locationClient.removeLocationUpdates(locationCallback);
            }
        });
    }

}
