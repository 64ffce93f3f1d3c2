/*
 * Describes a setup step's outcome and logs it. Each event is flattened into its type name plus a
 * string map.
 */
package com.bradalia.luna.analytics

import com.bradalia.luna.orchestra.v1.ui.AnalyticsLogger

/** A setup step's outcome, for the analytics log. */
data class AnalyticsEvent(
    val type: AnalyticsEventType,
    val status: AnalyticsStatus,
    val message: String? = null,
    val deviceId: String? = null,
    val doorbellId: String? = null,
)

enum class AnalyticsEventType { AddCameraToHouse, WifiScanning, WifiProvisioning }

enum class AnalyticsStatus { Processing, Success, Failure }

/**
 * Null message and ids become empty strings, so each logged map has the same four keys, with the
 * status as its enum name.
 */
fun AnalyticsLogger.track(event: AnalyticsEvent) = log(
    event.type.name,
    mapOf("status" to event.status.name, "message" to event.message.orEmpty(), "deviceId" to event.deviceId.orEmpty(), "doorbellId" to event.doorbellId.orEmpty()),
)
