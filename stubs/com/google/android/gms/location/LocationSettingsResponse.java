// Stand-in of Play services location (the registry serves it, but it works only through the Google Play services app, which Robolectric has not): the answer of a settings check that passed.
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
