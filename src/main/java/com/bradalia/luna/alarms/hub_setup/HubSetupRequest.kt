package com.bradalia.luna.alarms.hub_setup

/** What the server needs to set a hub up in a house: the hub, its devices' serials, the house's time zone. */
data class HubSetupRequest(
    val serials: List<String>,
    val houseID: String,
    val hubType: String,
    val alarmHubSerial: String,
    val timeZone: String,
)
