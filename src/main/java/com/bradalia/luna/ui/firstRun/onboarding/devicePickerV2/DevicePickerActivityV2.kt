/*
 * Builds its screen in code, a title and a cancel button. It presets the activity result before
 * any user action, so leaving by back reports DEVICE_NOT_SELECTED to the caller, while the button
 * hands off to SerialNumberNavigation.cancelSetup.
 */
package com.bradalia.luna.ui.firstRun.onboarding.devicePickerV2

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.bradalia.luna.R
import com.bradalia.luna.framework.BaseActivity
import com.bradalia.luna.ui.setup.reskin.SerialNumberNavigation

/** The device picker for a device without a serial number at hand: back leaves no device picked; cancel ends setup. */
class DevicePickerActivityV2 : BaseActivity() {
    companion object {
        fun createIntent(context: Context): Intent = Intent(context, DevicePickerActivityV2::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the layout, so this result already holds even if the user leaves at once.
        setResult(SerialNumberNavigation.ResultCode.DEVICE_NOT_SELECTED.code)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { setText(R.string.device_picker_title) })
            addView(Button(context).apply {
                setText(R.string.serial_number_cancel)
                // The qualified this is needed because inside apply, this refers to the Button.
                setOnClickListener { SerialNumberNavigation.cancelSetup(this@DevicePickerActivityV2) }
            })
        })
    }
}
