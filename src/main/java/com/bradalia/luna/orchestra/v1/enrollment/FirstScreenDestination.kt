/*
 * Starts the enrollment flow by logging a start event when the screen enters composition. On
 * continue, it asks the view model whether a compatible lock is present and routes to SUBSCRIBE or
 * INCOMPATIBLE depending on the answer. The await runs inside the activity's lifecycle scope, so
 * the navigation that follows it happens only while the activity is at least started. Back pops
 * the navigation stack and, when there is nothing to pop, closes the activity.
 */
package com.bradalia.luna.orchestra.v1.enrollment

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.bradalia.luna.orchestra.v1.ui.AnalyticsEvents
import com.bradalia.luna.orchestra.v1.ui.DestinationContent
import com.bradalia.luna.orchestra.v1.ui.EnrollmentIntroScreen

/**
 * First screen destination - handles the initial enrollment screen
 */
class FirstScreenDestination(
    private val activity: OrchestraEnrollmentActivity,
    private val navHostController: NavHostController
) : DestinationContent {

    @Composable
    override fun AnimatedContentScope.renderContent(destination: NavBackStackEntry) {
        // Keyed on Unit, this effect fires once each time this destination enters composition, not
        // on every recomposition.
        LaunchedEffect(Unit) {
            AnalyticsEvents.track(activity.analytics, "IHS_enroll_start")
        }
        
        EnrollmentIntroScreen(
            onButtonClick = { onFirstScreenContinue(activity, navHostController) },
            onBackButtonClick = { onFirstScreenBack(navHostController, activity) }
        )
    }

    private fun onFirstScreenContinue(activity: OrchestraEnrollmentActivity, navHostController: NavHostController) {
        AnalyticsEvents.track(activity.analytics, "IHS_enroll_firstscreen_continue")
        // launchWhenStarted pauses the block while the activity is below STARTED, so a pending
        // compatibility answer leads to navigation only once the activity is visible again.
        activity.lifecycleScope.launchWhenStarted {
            when (val hasCompatibleLock = activity.viewModel.awaitCompatibleLockResponse()) {
                true -> {
                    AnalyticsEvents.track(activity.analytics, "IHS_enroll_hardware_compat_success")
                    navHostController.navigate("SUBSCRIBE")
                }
                false -> {
                    AnalyticsEvents.track(activity.analytics, "IHS_enroll_hardware_compat_failure")
                    navHostController.navigate("INCOMPATIBLE")
                }
            }
        }
    }
    
    /**
     * Handles back navigation from first screen
     */
    private fun onFirstScreenBack(navHostController: NavHostController, activity: OrchestraEnrollmentActivity) {
        if (!navHostController.navigateUp()) {
            activity.finish()
        }
    }
}
