/*
 * Shows a screen with two lines of text: where a camera-link request came from and what it is for.
 * Both values arrive as string resource ids in the intent that createIntent builds.
 */
package com.bradalia.luna.shared_use_cases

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

/** Linking a camera to a device: where the request came from and what it is for. */
class ConnectToCameraActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // origin and entryPoint must be string resource ids, because each one is passed to
        // stringResource when the content is drawn.
        val origin = intent.getIntExtra(EXTRA_ORIGIN, 0)
        val entryPoint = intent.getIntExtra(EXTRA_ENTRY_POINT, 0)
        setContent {
            Column(Modifier.padding(16.dp)) {
                Text(stringResource(origin))
                Text(stringResource(entryPoint))
            }
        }
    }

    companion object {
        private const val EXTRA_ORIGIN = "camera_link_origin"
        private const val EXTRA_ENTRY_POINT = "camera_link_entry_point"
        private const val EXTRA_DEVICE_ID = "camera_link_device_id"

        /**
         * Build the launch intent here so the extra keys match the ones onCreate reads back.
         */
        fun createIntent(context: Context, origin: Int, entryPoint: Int, deviceId: String): Intent =
            Intent(context, ConnectToCameraActivity::class.java)
                .putExtra(EXTRA_ORIGIN, origin)
                .putExtra(EXTRA_ENTRY_POINT, entryPoint)
                .putExtra(EXTRA_DEVICE_ID, deviceId)
    }
}
