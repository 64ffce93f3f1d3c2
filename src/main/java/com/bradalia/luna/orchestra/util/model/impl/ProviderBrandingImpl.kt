/*
 * Holds a service provider's logo Uri, which Gson fills from the logoURL key and ProviderBranding
 * exposes. In a Parcel it travels as a single nested Uri Parcelable. The Parcel constructor reads
 * exactly what writeToParcel writes, and CREATOR delegates to that constructor.
 */
package com.bradalia.luna.orchestra.util.model.impl

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.bradalia.luna.orchestra.util.model.intf.ProviderBranding
import com.google.gson.annotations.SerializedName

class ProviderBrandingImpl : Parcelable, ProviderBranding {
    @SerializedName("logoURL")
    private var logoUrl: Uri? = null

    override fun getLogoUrl(): android.net.Uri? {
        return logoUrl
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(logoUrl, flags)
    }

    public constructor()

    public constructor(parcel: Parcel) : this() {
        // The Uri class loader resolves the concrete Uri subclass that was written. A null logo is
        // written as a null marker and reads back as null.
        logoUrl = parcel.readParcelable(Uri::class.java.classLoader)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProviderBrandingImpl> = object : Parcelable.Creator<ProviderBrandingImpl> {
            override fun createFromParcel(source: Parcel): ProviderBrandingImpl {
                return ProviderBrandingImpl(source)
            }

            override fun newArray(size: Int): Array<ProviderBrandingImpl?> {
                return arrayOfNulls(size)
            }
        }
    }
}
