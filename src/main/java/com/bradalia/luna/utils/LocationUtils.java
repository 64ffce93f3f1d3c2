/*
 * Two static checks before using location: whether location services are on, and whether fine
 * location permission is granted.
 */
package com.bradalia.luna.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

public class LocationUtils {

    /** True when location services are switched off on the phone. */
    public static boolean isLocationDisabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as disabled.
        return locationManager == null || !LocationManagerCompat.isLocationEnabled(locationManager);
    }

    public static boolean isLocationPermissionGranted(Context context) {
        // Only fine location counts; coarse location alone gives false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
