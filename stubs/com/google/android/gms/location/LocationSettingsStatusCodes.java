// Stand-in of Play services location (the registry serves it, but it works only through the Google Play services app, which Robolectric has not): status codes of a settings check.
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public class LocationSettingsStatusCodes extends CommonStatusCodes {
}
