package com.bradalia.luna.orchestra.util.model.intf

import android.net.Uri
import android.os.Parcelable

/** A service provider's look. */
interface ProviderBranding : Parcelable {
    fun getLogoUrl(): Uri?
}
