/*
 * Renders the subscribe step from live view state and offers three actions: enroll directly, go
 * back, or open the web flow under the SUBSCRIBE entry point. Enrolling only calls the view
 * model's enroll; the outcome comes back through the enrollStatus that the activity watches. When
 * the web flow returns, the activity pushes ENABLE directly above this screen. Back pops the stack
 * and finishes the activity when there is nothing to pop.
 */
package com.bradalia.luna.orchestra.v1.enrollment

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.bradalia.luna.orchestra.v1.enrollment.OrchestraEnrollmentViewModel.EntryPoint
import com.bradalia.luna.orchestra.v1.enrollment.OrchestraEnrollmentViewModel.ViewState
import com.bradalia.luna.orchestra.v1.ui.AnalyticsEvents
import com.bradalia.luna.orchestra.v1.ui.DestinationContent
import com.bradalia.luna.orchestra.v1.ui.SubscribeScreen

/**
 * Subscribe screen destination - handles the subscription setup screen
 */
class SubscribeScreenDestination(
    private val viewState: State<ViewState>,
    private val activity: OrchestraEnrollmentActivity,
    private val navHostController: NavHostController
) : DestinationContent {

    @Composable
    override fun AnimatedContentScope.renderContent(destination: NavBackStackEntry) {
        SubscribeScreen(
            viewState = viewState.value,
            onButtonClick = { onSubscribeEnable(activity) },
            onBackButtonClick = { onSubscribeBack(navHostController, activity) },
            onGotoWebClicked = { onSubscribeGotoWeb(activity) }
        )
    }

    private fun onSubscribeEnable(activity: OrchestraEnrollmentActivity) {
        AnalyticsEvents.track(activity.analytics, "IHS_enroll_subscribescreen_enable")
        activity.viewModel.enroll()
    }

    private fun onSubscribeBack(navHostController: NavHostController, activity: OrchestraEnrollmentActivity) {
        // navigateUp returns false when it cannot go up, and only in that case does the activity
        // close.
        if (!navHostController.navigateUp()) {
            activity.finish()
        }
    }
    
    private fun onSubscribeGotoWeb(activity: OrchestraEnrollmentActivity) {
        AnalyticsEvents.track(activity.analytics, "IHS_enroll_subscribescreen_gotoweb")
        // The same SUBSCRIBE entry point used by the no-account screen, so returning from the
        // browser here also leads to ENABLE.
        activity.handleSelection(EntryPoint.SUBSCRIBE)
    }
}
