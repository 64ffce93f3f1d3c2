// Stand-in of Play services maps (the registry serves it, but the map itself comes from the Google Play services app, which Robolectric has not): readies the maps API; nothing to load here.
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {
    public static int initialize(Context context) {
        return 0;
    }
}
