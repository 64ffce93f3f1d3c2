/*
 * Handles the case where no account was found: an info screen shows the user's email and a second
 * fixed row, and offers to open the web flow under the SUBSCRIBE entry point or to quit. SUBSCRIBE
 * is the only entry point the activity acts on when the browser returns. In that case it navigates
 * to ENABLE with the stack popped back to SUBSCRIBE. Quitting logs an event and finishes the
 * activity.
 */
package com.bradalia.luna.orchestra.v1.enrollment

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavBackStackEntry
import com.bradalia.luna.orchestra.v1.enrollment.OrchestraEnrollmentViewModel.EntryPoint
import com.bradalia.luna.orchestra.v1.ui.AnalyticsEvents
import com.bradalia.luna.orchestra.v1.ui.DestinationContent
import com.bradalia.luna.orchestra.v1.ui.InfoScreen
import com.bradalia.luna.orchestra.v1.ui.InfoScreenContent
import com.bradalia.luna.orchestra.v1.ui.LabeledValueRow

/**
 * No account screen destination - handles the no account found scenario
 */
class NoAccountScreenDestination(
    private val activity: OrchestraEnrollmentActivity,
    private val userEmail: String
) : DestinationContent {

    @Composable
    override fun AnimatedContentScope.renderContent(destination: NavBackStackEntry) {
        InfoScreen(
            data = InfoScreenContent.fromResources(
                headerTextResId = 2132019734,
                bodyTextResId = 2132019733,
                shopButtonResId = 2132019749
            ),
            onButtonClick = { onNoAccountGotoWeb(activity) },
            onBackButtonClick = { onNoAccountQuit(activity) },
            content = {
                LabeledValueRow(title = stringResource(2132019750), value = userEmail)
                LabeledValueRow(title = stringResource(2132020724), value = stringResource(2132020676))
            }
        )
    }

    private fun onNoAccountGotoWeb(activity: OrchestraEnrollmentActivity) {
        AnalyticsEvents.track(activity.analytics, "IHS_enroll_noaccount_gotoweb")
        // The activity's handleSelection records the browser request in the view model before
        // launching, and reports a failed launch through setGeneralError.
        activity.handleSelection(EntryPoint.SUBSCRIBE)
    }

    private fun onNoAccountQuit(activity: OrchestraEnrollmentActivity) {
        AnalyticsEvents.track(activity.analytics, "IHS_enroll_noaccount_quit")
        activity.finish()
    }
}
