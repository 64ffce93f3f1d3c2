/*
 * Renders the enable step from the current view state and lets the user either start enrollment or
 * go back one screen. Confirming logs an event and calls the view model's enroll. The outcome is
 * not handled here; it arrives later through the enrollStatus that the activity watches.
 */
package com.bradalia.luna.orchestra.v1.enrollment

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.bradalia.luna.orchestra.v1.enrollment.OrchestraEnrollmentViewModel.ViewState
import com.bradalia.luna.orchestra.v1.ui.AnalyticsEvents
import com.bradalia.luna.orchestra.v1.ui.DestinationContent
import com.bradalia.luna.orchestra.v1.ui.EnableScreen

/**
 * Enable screen destination
 */
class EnableScreenDestination(
    private val viewState: State<ViewState>,
    private val activity: OrchestraEnrollmentActivity,
    private val navHostController: NavHostController
) : DestinationContent {

    @Composable
    override fun AnimatedContentScope.renderContent(destination: NavBackStackEntry) {
        EnableScreen(
            viewState = viewState.value,
            onButtonClick = { onEnableConfirm(activity) },
            onBackButtonClick = { onEnableBack(navHostController) }
        )
    }

    private fun onEnableConfirm(activity: OrchestraEnrollmentActivity) {
        AnalyticsEvents.track(activity.analytics, "IHS_enroll_enablescreen_enable")
        activity.viewModel.enroll()
    }

    private fun onEnableBack(navHostController: NavHostController) {
        navHostController.navigateUp()
    }
}
