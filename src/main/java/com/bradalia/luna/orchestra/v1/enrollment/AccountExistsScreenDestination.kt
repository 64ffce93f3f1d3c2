/*
 * Shows an info screen for an account that is already in use, listing the user's email and a
 * second fixed labeled row under the header and body text. The primary button logs an analytics
 * event and passes the SUPPORT entry point to the activity, which opens the web flow. The back
 * button logs a different event and closes the whole activity instead of returning to an earlier
 * screen. The email is captured at construction, so the screen shows whatever value was current
 * when this destination was built.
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
 * Account exists screen destination - handles the account conflict scenario
 */
class AccountExistsScreenDestination(
    private val activity: OrchestraEnrollmentActivity,
    private val userEmail: String
) : DestinationContent {

    @Composable
    override fun AnimatedContentScope.renderContent(destination: NavBackStackEntry) {
        InfoScreen(
            data = InfoScreenContent.fromResources(
                headerTextResId = 2132019734,
                bodyTextResId = 2132019732,
                shopButtonResId = 2132019728
            ),
            onButtonClick = { onAccountExistsGotoWeb(activity) },
            onBackButtonClick = { onAccountExistsQuit(activity) },
            content = {
                LabeledValueRow(title = stringResource(2132019750), value = userEmail)
                LabeledValueRow(title = stringResource(2132020724), value = stringResource(2132020676))
            }
        )
    }

    private fun onAccountExistsGotoWeb(activity: OrchestraEnrollmentActivity) {
        // The event is logged before handleSelection runs, so it is recorded even when the browser
        // launch fails and the activity switches the view model to its general error.
        AnalyticsEvents.track(activity.analytics, "IHS_enroll_account_exists_gotoweb")
        activity.handleSelection(EntryPoint.SUPPORT)
    }

    private fun onAccountExistsQuit(activity: OrchestraEnrollmentActivity) {
        AnalyticsEvents.track(activity.analytics, "IHS_enroll_account_exists_quit")
        // Finishing ends the enrollment activity without calling setResult, so the caller gets the
        // activity's default result rather than the 1 set on success.
        activity.finish()
    }
}
