/*
 * Shown when the hardware check fails, this info screen offers to open the web flow under the
 * HARDWARE entry point or to quit. Each button logs its own analytics event first. Quitting
 * finishes the activity rather than navigating back, so the user leaves enrollment entirely.
 */
package com.bradalia.luna.orchestra.v1.enrollment

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.bradalia.luna.orchestra.v1.enrollment.OrchestraEnrollmentViewModel.EntryPoint
import com.bradalia.luna.orchestra.v1.ui.AnalyticsEvents
import com.bradalia.luna.orchestra.v1.ui.DestinationContent
import com.bradalia.luna.orchestra.v1.ui.InfoScreen
import com.bradalia.luna.orchestra.v1.ui.InfoScreenContent

/**
 * Incompatible screen destination - handles the incompatible device screen
 */
class IncompatibleScreenDestination(
    private val activity: OrchestraEnrollmentActivity
) : DestinationContent {

    @Composable
    override fun AnimatedContentScope.renderContent(destination: NavBackStackEntry) {
        InfoScreen(
            data = InfoScreenContent.fromResources(
                headerTextResId = 2132019734,
                bodyTextResId = 2132019730,
                shopButtonResId = 2132019729
            ),
            onButtonClick = { onIncompatibleGotoWeb(activity) },
            onBackButtonClick = { onIncompatibleQuit(activity) }
        )
    }

    private fun onIncompatibleGotoWeb(activity: OrchestraEnrollmentActivity) {
        AnalyticsEvents.track(activity.analytics, "IHS_enroll_incompatible_gotoweb")
        // The activity does no navigation when a HARDWARE request returns from the browser. It
        // only resets and clears the request, so the user stays on this screen afterwards.
        activity.handleSelection(EntryPoint.HARDWARE)
    }

    private fun onIncompatibleQuit(activity: OrchestraEnrollmentActivity) {
        AnalyticsEvents.track(activity.analytics, "IHS_enroll_incompatible_quit")
        activity.finish()
    }
}
