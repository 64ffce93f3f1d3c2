/*
 * Writes named events to an SLF4J logger called Analytics. The object and the top-level helper
 * both forward to logEvent, which logs the name with an empty parameter map.
 */
package com.bradalia.luna.orchestra.v1.ui

import org.slf4j.LoggerFactory

/** Records the access-request screens' events (to the log). */
open class AnalyticsLogger {
    private val logger = LoggerFactory.getLogger("Analytics")

    fun logEvent(name: String) = log(name, emptyMap())

    fun log(name: String, params: Map<String, String>) = logger.info("{} {}", name, params)
}

object AnalyticsEvents {
    fun track(tracker: AnalyticsLogger, name: String) = tracker.logEvent(name)
}

fun logEvent(tracker: AnalyticsLogger, name: String) = tracker.logEvent(name)
