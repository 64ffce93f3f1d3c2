/*
 * Shows a fixed error page for a dual lock operation: it inflates its view binding, sets the
 * header title from a string resource, hides the back button and closes when its one button is
 * tapped. Callers start it through the intent from newIntent.
 */
package com.bradalia.luna.ui.main.house.lock

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.bradalia.luna.R
import com.bradalia.luna.databinding.ActivityDualLockOperationErrorBinding
import com.bradalia.luna.framework.BaseActivity
import com.bradalia.luna.ui.widgets.RippleFrameLayout
import org.slf4j.LoggerFactory

class DualLockErrorActivity : BaseActivity() {

    private lateinit var errorTitle: TextView
    private lateinit var backImage: RippleFrameLayout
    private lateinit var positiveButton: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The views are bound inside also, before setContentView and the lines below. The lateinit
        // fields would throw if read before this.
        val binding = ActivityDualLockOperationErrorBinding.inflate(layoutInflater).also {
            errorTitle = it.headerActionBar.headerActionBarTitle
            backImage = it.headerActionBar.headerBackButton
            positiveButton = it.dualLockOperationErrorButton
        }
        setContentView(binding.root)

        errorTitle.text = getString(R.string.dual_lock_operation_error_header)
        // With the header back button gone, the page's own way out is the positive button.
        backImage.visibility = View.GONE
        positiveButton.setOnClickListener { finish() }
    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger(DualLockErrorActivity::class.java)

        /**
         * Builds an explicit intent with no extras, since onCreate reads none.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, DualLockErrorActivity::class.java)
        }
    }
}
