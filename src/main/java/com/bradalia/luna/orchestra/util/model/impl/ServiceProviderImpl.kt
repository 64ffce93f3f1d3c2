/*
 * Holds a service provider's label, description, description URL, id and branding as nullable
 * values that Gson fills from the named JSON keys, and carries them across Android Parcels.
 * writeToParcel writes the four strings and then the branding in a fixed order, and the nested
 * creator reads them back in that same order through the constructor, so both sides must change
 * together. equals and hashCode cover all five fields, and a null field matches only another null.
 */
package com.bradalia.luna.orchestra.util.model.impl

import android.os.Parcel
import android.os.Parcelable

import com.bradalia.luna.orchestra.util.model.intf.ProviderBranding
import com.bradalia.luna.orchestra.util.model.intf.ServiceProvider

import com.google.gson.annotations.SerializedName

class ServiceProviderImpl : ServiceProvider {
  /**
   * Label of the service provider
   */
  @field:SerializedName("providerLabel")
  override val providerLabel: String?

  /**
   * Description of the service provider
   */
  @field:SerializedName("description")
  override val description: String?

  /**
   * URL of the description of the service provider
   */
  @field:SerializedName("descriptionUrl")
  override val descriptionUrl: String?

  /**
   * Id of the service provider
   */
  @field:SerializedName("providerID")
  private val providerId: String?

  /**
   * Branding of the service provider
   */
  @field:SerializedName("providerBranding")
  override val providerBranding: ProviderBranding?

  constructor(
    providerLabel: String?,
    description: String?,
    descriptionUrl: String?,
    providerId: String?,
    providerBranding: ProviderBranding?
  ) {
    this.providerLabel = providerLabel
    this.description = description
    this.descriptionUrl = descriptionUrl
    // providerId has no public getter here, so only equality, hashing, the string form and the
    // parcel use it.
    this.providerId = providerId
    this.providerBranding = providerBranding
  }

  /**
   * Returns 0 because no file descriptors are flagged among the contents.
   */
  override fun describeContents(): Int {
    return 0
  }

  /**
   * This order is the wire format: createFromParcel reads label, description, descriptionUrl and
   * providerId, then the branding. Reordering either side shifts values into the wrong fields.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(providerLabel)
    parcel.writeString(description)
    parcel.writeString(descriptionUrl)
    parcel.writeString(providerId)
    // The flags are passed on to the branding, and a null branding is written as a null marker
    // that readParcelable returns as null.
    parcel.writeParcelable(providerBranding, flags)
  }

  override fun equals(o: Any?): Boolean {
    if (this === o) return true
    if (o !is ServiceProviderImpl) return false
    val that = o
    // Each check treats two nulls as equal and a null against a non-null as unequal, and strings
    // compare by value.
    if (if (providerLabel != null) providerLabel != that.providerLabel else that.providerLabel != null) return false
    if (if (description != null) description != that.description else that.description != null) return false
    if (if (descriptionUrl != null) descriptionUrl != that.descriptionUrl else that.descriptionUrl != null) return false
    if (if (providerId != null) providerId != that.providerId else that.providerId != null) return false
    // Branding equality depends on the ProviderBranding implementation's own equals.
    return if (providerBranding != null) providerBranding == that.providerBranding else that.providerBranding == null
  }

  override fun hashCode(): Int {
    // Null fields add 0. Multiplying by 31 mixes the fields in the same order equals checks them,
    // so equal objects hash alike.
    var result = if (providerLabel != null) providerLabel.hashCode() else 0
    result = 31 * result + if (description != null) description.hashCode() else 0
    result = 31 * result + if (descriptionUrl != null) descriptionUrl.hashCode() else 0
    result = 31 * result + if (providerId != null) providerId.hashCode() else 0
    result = 31 * result + if (providerBranding != null) providerBranding.hashCode() else 0
    return result
  }

  override fun toString(): String {
    return "ServiceProviderImpl(providerLabel=$providerLabel, description=$description, descriptionUrl=$descriptionUrl, providerId=$providerId, providerBranding=$providerBranding)"
  }

  /**
   * Needed as part of the Parcelable interface
   */
  class ServiceProviderCreator : Parcelable.Creator<ServiceProviderImpl> {
    override fun createFromParcel(parcel: Parcel): ServiceProviderImpl {
      // The class loader passed to readParcelable is used to find the branding's creator.
      return ServiceProviderImpl(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(ServiceProviderImpl::class.java.getClassLoader())
      )
    }

    override fun newArray(size: Int): Array<ServiceProviderImpl?> {
      return arrayOfNulls(size)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ServiceProviderImpl> = ServiceProviderCreator()
  }
}
