/*
 * Hosts the dual-lock registration flow and owns its shared header. It reads the primary lock ID
 * from the launching intent and hands it to the navigation graph as the "primaryLockId" start
 * argument. A destination listener keeps the header title and the back and close buttons in step
 * with the current page. Both the header back button and the system back gesture go through
 * handleBackPress. The listener is built in onCreate and is attached only between onResume and
 * onPause.
 */
package com.bradalia.luna.ui.settings.dualLock

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.addCallback
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.view.isVisible
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.bradalia.luna.R
import com.bradalia.luna.databinding.ActivityRegisterDualLockBinding
import com.bradalia.luna.framework.BaseActivity
import com.bradalia.luna.ui.widgets.RippleFrameLayout
import org.slf4j.Logger
import org.slf4j.LoggerFactory

@StabilityInferred(parameters = 0)
class RegisterDualLockActivity : BaseActivity() {

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(RegisterDualLockActivity::class.java)

        @JvmStatic
        fun newIntent(context: Context, lockID: String): Intent {
            return Intent(context, RegisterDualLockActivity::class.java)
                .putExtra("com.bradalia.lock_extras_key", lockID)
        }
    }

    /**
     * The listener is created once in onCreate, so onPause removes exactly the instance that
     * onResume added.
     */
    private lateinit var destinationListener: NavController.OnDestinationChangedListener

    private lateinit var titleTextView: TextView
    private lateinit var backButton: RippleFrameLayout
    private lateinit var closeButton: FrameLayout
    private lateinit var navController: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityRegisterDualLockBinding.inflate(layoutInflater)
        backButton = binding.headerActionBar.headerBackButton
        titleTextView = binding.headerActionBar.headerActionBarTitle
        closeButton = binding.headerActionBar.headerActionBarCloseButton
        setContentView(binding.root)

        // With no lock ID the activity logs, finishes and returns before navController is set.
        // Finishing inside onCreate skips onResume and onPause, so their lateinit access does not
        // run.
        val lockID = intent.extras?.getString("com.bradalia.lock_extras_key")
        if (lockID == null) {
            LOGGER.error("init fail lockId is null")
            finish()
            return
        }
        closeButton.setOnClickListener {
            finish()
        }
        backButton.setOnClickListener {
            handleBackPress()
        }
        // This replaces the default back handling, so back never pops pages inside the graph. Each
        // press either does nothing or finishes the whole activity.
        onBackPressedDispatcher.addCallback(this) {
            handleBackPress()
        }
        val navArgs = Bundle()
        navArgs.putString("primaryLockId", lockID)
        navController = Navigation.findNavController(this, R.id.dual_lock_register_navigation_host_fragment)
        // Setting the graph with navArgs makes primaryLockId available as an argument to the start
        // destination.
        navController.setGraph(R.xml.dual_lock_register_navigation_graph, navArgs)
        destinationListener =
            NavController.OnDestinationChangedListener { _, destination, _ ->
                titleTextView.text = destination.label

                // Pages are identified by comparing labels with string resources, so graph labels
                // must match these strings exactly. On the register page only the close button
                // shows, and the register-fail page behaves the same way. Every other page shows
                // both buttons.
                when (destination.label) {
                    getString(R.string.dual_lock_register_title) -> {
                        closeButton.isVisible = true
                        backButton.isVisible = false
                    }
                    getString(R.string.register_dual_lock_register_fail_title) -> {
                        backButton.isVisible = false
                        closeButton.isVisible = true
                    }
                    else -> {
                        backButton.isVisible = true
                        closeButton.isVisible = true
                    }
                }
            }
    }

    override fun onResume() {
        super.onResume()
        // When a NavController has a current destination, it calls a newly added listener right
        // away, so the header is refreshed on every resume.
        navController.addOnDestinationChangedListener(destinationListener)
    }

    override fun onPause() {
        navController.removeOnDestinationChangedListener(destinationListener)
        super.onPause()
    }

    // Going back is not allowed from the register and register-fail pages
    private fun handleBackPress() {
        LOGGER.info("user want to back pressed")
        // A null label, when there is no current destination, matches neither string, so the press
        // finishes the activity.
        val label = navController.currentDestination?.label
        if (label == getString(R.string.dual_lock_register_title) ||
            label == getString(R.string.register_dual_lock_register_fail_title)
        ) {
            LOGGER.info("user want to back, but current page not allow")
        } else {
            finish()
        }
    }
}
