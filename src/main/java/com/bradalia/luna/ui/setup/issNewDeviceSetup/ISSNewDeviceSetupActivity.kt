package com.bradalia.luna.ui.setup.issNewDeviceSetup

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.bradalia.luna.R
import com.bradalia.luna.framework.BaseActivity
import com.bradalia.luna.model.capability.CapabilitiesInput

/**
 * Setup of a device picked by its setup code and capabilities. It stands for the setup step engine
 * (ui/setup/setupLock), which is kept out of the build: it shows which device is being set up.
 */
class ISSNewDeviceSetupActivity : BaseActivity() {
    companion object {
        const val EXTRA_DEVICE_CODE = "deviceCode"
        const val EXTRA_CAPABILITIES_INPUT = "capabilitiesInput"
        const val EXTRA_RESULT_DATA = "resultData"

        @JvmStatic
        fun createIntent(context: Context, deviceCode: Int, capabilitiesInput: CapabilitiesInput): Intent =
            Intent(context, ISSNewDeviceSetupActivity::class.java)
                .putExtra(EXTRA_DEVICE_CODE, deviceCode)
                .putExtra(EXTRA_CAPABILITIES_INPUT, capabilitiesInput)
    }

    /** What a setup hands back to the screen that started it, under [EXTRA_RESULT_DATA]. */
    sealed class ISSNewDeviceSetupResultData : java.io.Serializable {
        object LockSetupData : ISSNewDeviceSetupResultData()
        object BridgeSetupData : ISSNewDeviceSetupResultData()
        object KeypadSetupData : ISSNewDeviceSetupResultData()
        object ExitDeviceSetup : ISSNewDeviceSetupResultData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val input = intent.getParcelableExtra<CapabilitiesInput>(EXTRA_CAPABILITIES_INPUT)
        setContentView(TextView(this).apply {
            text = getString(R.string.set_up_device_title, input?.universalDeviceID ?: input?.type)
        })
    }
}
