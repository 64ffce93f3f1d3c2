package com.bradalia.luna.orchestra.util.model.intf

import android.os.Parcelable

/** The service provider that asks for access. */
interface ServiceProvider : Parcelable {
    val providerLabel: String?
    val description: String?
    val descriptionUrl: String?
    val providerBranding: ProviderBranding?
}
