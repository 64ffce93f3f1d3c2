/*
 * Shows a hub's current firmware version and the version offered for update. Both are passed in as
 * intent extras through createIntent and read once in onCreate.
 */
package com.bradalia.luna.alarms.ota

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.bradalia.luna.R
import com.bradalia.luna.alarms.model.AlarmHub

/** A hub's firmware update: the version it runs and the one offered. */
class AlarmOtaUpdateActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra shows as an empty string. For example, a hub whose availableFirmware is
        // null stores a null extra, and the screen shows an empty offered version.
        val current = intent.getStringExtra(EXTRA_CURRENT).orEmpty()
        val available = intent.getStringExtra(EXTRA_AVAILABLE).orEmpty()
        setContent {
            Column(Modifier.padding(16.dp)) {
                Text(stringResource(R.string.alarm_hub_firmware, current))
                Text(stringResource(R.string.alarm_hub_firmware_available, available))
            }
        }
    }

    companion object {
        private const val EXTRA_CURRENT = "alarm_firmware_current"
        private const val EXTRA_AVAILABLE = "alarm_firmware_available"

        /**
         * The extra keys are private, so this is the way to start the screen with values it can
         * read.
         */
        fun createIntent(context: Context, alarm: AlarmHub): Intent = Intent(context, AlarmOtaUpdateActivity::class.java)
            .putExtra(EXTRA_CURRENT, alarm.firmwareVersion)
            .putExtra(EXTRA_AVAILABLE, alarm.availableFirmware)
    }
}
