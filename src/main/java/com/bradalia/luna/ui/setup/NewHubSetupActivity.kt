package com.bradalia.luna.ui.setup

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.bradalia.luna.R
import com.bradalia.luna.framework.BaseActivity

/** Setup of a new alarm hub by its serial number: it shows which hub is being set up. */
class NewHubSetupActivity : BaseActivity() {
    companion object {
        const val EXTRA_SERIAL_NUMBER = "serialNumber"

        fun createIntent(context: Context, serialNumber: String): Intent =
            Intent(context, NewHubSetupActivity::class.java).putExtra(EXTRA_SERIAL_NUMBER, serialNumber)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = getString(R.string.set_up_device_title, intent.getStringExtra(EXTRA_SERIAL_NUMBER)) })
    }
}
