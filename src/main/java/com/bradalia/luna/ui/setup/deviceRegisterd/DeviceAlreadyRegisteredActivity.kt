/*
 * Shows a single message naming the serial number that createIntent put in the Intent, for a
 * device the server already has registered.
 */
package com.bradalia.luna.ui.setup.deviceRegisterd

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.bradalia.luna.R
import com.bradalia.luna.framework.BaseActivity
import com.bradalia.luna.model.SetupResourcesResponse

/** Tells that the device with this serial number is already registered. */
class DeviceAlreadyRegisteredActivity : BaseActivity() {
    companion object {
        const val EXTRA_SERIAL_NUMBER = "serialNumber"

        /**
         * The setup resources go in under "SetupResourceIdentifier", the same key
         * DeviceFoundActivity and SerialNumberNavigation use.
         */
        fun createIntent(context: Context, setupResources: SetupResourcesResponse?, serialNumber: String?): Intent =
            Intent(context, DeviceAlreadyRegisteredActivity::class.java)
                .putExtra("SetupResourceIdentifier", setupResources)
                .putExtra(EXTRA_SERIAL_NUMBER, serialNumber)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen is a bare TextView built in code, so no layout is inflated.
        setContentView(TextView(this).apply { text = getString(R.string.device_already_registered, intent.getStringExtra(EXTRA_SERIAL_NUMBER)) })
    }
}
