package com.bradalia.luna.ui.setup

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.bradalia.luna.R
import com.bradalia.luna.framework.BaseActivity

/** The older device setup, used when the reskinned screens are off: a plain screen naming it. */
class NewDeviceSetupActivity : BaseActivity() {
    companion object {
        fun createIntent(context: Context): Intent = Intent(context, NewDeviceSetupActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(R.string.new_device_setup) })
    }
}
