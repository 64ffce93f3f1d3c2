// Stand-in of Play services location (the registry serves it, but it works only through the Google Play services app, which Robolectric has not): the entry points of the location API.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context.getApplicationContext());
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context.getApplicationContext());
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        return GeofencingClient.get(context.getApplicationContext());
    }
}
