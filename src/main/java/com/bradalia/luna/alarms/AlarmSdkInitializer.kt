package com.bradalia.luna.alarms

import android.content.Context

/**
 * Start of the alarm features. The hub is reached through the app's REST client, which needs
 * nothing started, so there is nothing to do here.
 */
object AlarmSdkInitializer {
    fun initialize(context: Context) = Unit
}
