/*
 * Shows the title for a device found by its serial number. createIntent packs the setup resources,
 * the serial number and an entry point into the Intent, and onCreate reads back only the serial
 * number to fill the title.
 */
package com.bradalia.luna.ui.setup.issNewDeviceSetup.deviceFound

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.bradalia.luna.R
import com.bradalia.luna.framework.BaseActivity
import com.bradalia.luna.model.SetupResourcesResponse

/** The device found by its serial number, on to its setup: it shows which device is being set up. */
class DeviceFoundActivity : BaseActivity() {
    companion object {
        const val EXTRA_SERIAL_NUMBER = "serialNumber"
        /**
         * Same key that SerialNumberNavigation and DeviceAlreadyRegisteredActivity write the setup
         * resources under.
         */
        const val EXTRA_SETUP_RESOURCES = "SetupResourceIdentifier"
        const val EXTRA_ENTRY_POINT = "entryPoint"

        fun createIntent(context: Context, setupResources: SetupResourcesResponse?, serialNumber: String?, entryPoint: Int): Intent =
            Intent(context, DeviceFoundActivity::class.java)
                .putExtra(EXTRA_SETUP_RESOURCES, setupResources)
                .putExtra(EXTRA_SERIAL_NUMBER, serialNumber)
                .putExtra(EXTRA_ENTRY_POINT, entryPoint)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // set_up_device_title is the same string that ISSNewDeviceSetupActivity fills with a
        // device ID or type; here it gets the serial number.
        setContentView(TextView(this).apply { text = getString(R.string.set_up_device_title, intent.getStringExtra(EXTRA_SERIAL_NUMBER)) })
    }
}
