package com.bradalia.luna.alarms.model

import com.bradalia.luna.model.User
import com.google.gson.annotations.SerializedName

/** An alarm hub as the server keeps it: a device in a house, with its security areas. */
data class AlarmHub(
    @SerializedName("hubID") val ID: String = "",
    val serial: String = "",
    @SerializedName("HouseID") val houseId: String = "",
    val name: String = "",
    val firmwareVersion: String = "",
    val availableFirmware: String? = null,
    val timeZone: String? = null,
    val areas: List<SecurityArea> = emptyList(),
    /** The hub's users by id, each with its user type. */
    val users: Map<String, User.UserInfo> = emptyMap(),
) {
    val id: String get() = ID

    fun hubId(): String = ID

    fun firmwareStatus() = FirmwareStatus(firmwareVersion, availableFirmware)

    class FirmwareStatus(val current: String, val available: String?) {
        fun isUpToDate(): Boolean = available.isNullOrEmpty() || available == current
    }

    /** A user's role on the hub. */
    enum class Role { OWNER, GUEST }
}
