/*
 * Hosts the enrollment flow: it creates the view model and a navigation controller, renders
 * OrchestraNavGraph inside AppTheme, and turns view model state into navigation. Enrollment
 * outcomes arrive as viewState.enrollStatus and either finish the activity with result 1 or route
 * to one of three error screens. Web link-outs go through handleSelection. When the launched
 * activity returns, resultLauncher marks the browser request returned, and the next composition
 * acts on the request and clears it.
 */
package com.bradalia.luna.orchestra.v1.enrollment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navOptions
import com.bradalia.luna.utils.Result
import com.bradalia.luna.orchestra.v1.ui.AnalyticsEvents
import com.bradalia.luna.orchestra.v1.ui.AnalyticsLogger
import com.bradalia.luna.orchestra.v1.ui.AppTheme
import com.bradalia.luna.orchestra.v1.ui.OrchestraNavGraph
import com.bradalia.luna.orchestra.v1.ui.EnrollmentWebLauncher

class OrchestraEnrollmentActivity : ComponentActivity() {
    companion object { fun createIntent(context: Context): Intent { return Intent(context, OrchestraEnrollmentActivity::class.java) } }

    /**
     * One logger per activity instance, shared with the destinations, which log through
     * activity.analytics.
     */
    internal val analytics: AnalyticsLogger = AnalyticsLogger()

    /**
     * This is registered as a field initializer, so it exists before the activity is started, as
     * registerForActivityResult requires. viewModel is declared below but is read only when the
     * callback runs. The result code and data are only logged; any return counts as completion.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        Log.i("Web", "" + result.resultCode + " == " + result.data)
        viewModel.markBrowserRequestReturned()
    }

    internal val viewModel: OrchestraEnrollmentViewModel by viewModels {
        OrchestraEnrollmentViewModel.Factory()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val navHostController: NavHostController = rememberNavController()
            val viewState = viewModel.viewState.collectAsState()
            val browserRequest = viewModel.browserRequest.collectAsState()

            val userEmail = viewState.value.userEmail
            
            // Handle enrollment results
            val enrollStatus = viewState.value.enrollStatus
            // Keyed on enrollStatus, so each change of status runs its branch once; the same
            // status arriving again does not navigate a second time.
            LaunchedEffect(enrollStatus) {
                when (viewState.value.enrollStatus) {
                    OrchestraEnrollmentViewModel.EnrollStatus.SUCCESS -> {
                        AnalyticsEvents.track(analytics, "IHS_enroll_success")
                        // Result code 1 is set only on this path; every quit or back exit in the
                        // other destinations finishes without calling setResult.
                        setResult(1)
                        finish()
                    }
                    OrchestraEnrollmentViewModel.EnrollStatus.ACCOUNT_ALREADY_USED -> {
                        navHostController.navigate("ERROR_ACCOUNT_CONFLICT")
                    }
                    OrchestraEnrollmentViewModel.EnrollStatus.ACCOUNT_NOT_FOUND -> {
                        navHostController.navigate("ERROR_NO_ACCOUNT")
                    }
                    OrchestraEnrollmentViewModel.EnrollStatus.GENERAL_ERROR -> {
                        navHostController.navigate("ERROR_GENERIC")
                    }
                    else -> {}
                }
            }
            
            // Handle browser request completion
            val request = browserRequest.value
            // This check runs in the composition body rather than in an effect, so it executes on
            // every recomposition; clearing the request below is what stops it from acting twice.
            if (request != null && request.state == OrchestraEnrollmentViewModel.RequestState.RETURNED) {
                when (request.event) {
                    OrchestraEnrollmentViewModel.EntryPoint.SUBSCRIBE -> {
                        // A non-inclusive popUpTo drops everything above SUBSCRIBE before ENABLE
                        // is pushed. For example, a stack of SUBSCRIBE, ERROR_NO_ACCOUNT becomes
                        // SUBSCRIBE, ENABLE, so back from ENABLE lands on SUBSCRIBE.
                        navHostController.navigate("ENABLE", navOptions {
                            popUpTo("SUBSCRIBE") { inclusive = false }
                        })
                    }
                    OrchestraEnrollmentViewModel.EntryPoint.SUPPORT,
                    OrchestraEnrollmentViewModel.EntryPoint.HARDWARE -> {}
                }
                // Both calls run for every returned request, including SUPPORT and HARDWARE
                // requests that trigger no navigation.
                viewModel.resetState()
                viewModel.clearBrowserRequest()
            }
            
            AppTheme {
                OrchestraNavGraph(
                    navHostController = navHostController,
                    activity = this@OrchestraEnrollmentActivity,
                    viewState = viewState,
                    userEmail = userEmail
                )
            }
        }
    }

    // Opens the web flow for the given entry point; a failed launch shows the generic error.
    internal fun handleSelection(where: OrchestraEnrollmentViewModel.EntryPoint) {
        // launchBrowser is called before the launch is attempted, so it runs even when
        // EnrollmentWebLauncher fails.
        viewModel.launchBrowser(where)
        if (EnrollmentWebLauncher.launch(where, resultLauncher) is Result.Failure) {
            viewModel.setGeneralError()
        }
    }
}
