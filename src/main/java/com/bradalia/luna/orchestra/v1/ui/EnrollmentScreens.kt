/*
 * Lays out the enrollment flow: a navigation graph that maps route names to destination objects, a
 * launcher for the provider's web pages, and the screens themselves. Each enrollment screen is
 * built on the private StepScreen. StepScreen fixes the layout of back button, title, body,
 * optional extra rows and one main button, so the screens differ only in their texts and
 * callbacks. The destinations share the ViewState and the NavHostController passed into
 * OrchestraNavGraph.
 */
package com.bradalia.luna.orchestra.v1.ui

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.bradalia.luna.R
import com.bradalia.luna.network.http.AugustAPIRestAdapter
import com.bradalia.luna.orchestra.v1.enrollment.AccountExistsScreenDestination
import com.bradalia.luna.orchestra.v1.enrollment.EnableScreenDestination
import com.bradalia.luna.orchestra.v1.enrollment.ErrorScreenDestination
import com.bradalia.luna.orchestra.v1.enrollment.FirstScreenDestination
import com.bradalia.luna.orchestra.v1.enrollment.IncompatibleScreenDestination
import com.bradalia.luna.orchestra.v1.enrollment.NoAccountScreenDestination
import com.bradalia.luna.orchestra.v1.enrollment.OrchestraEnrollmentActivity
import com.bradalia.luna.orchestra.v1.enrollment.OrchestraEnrollmentViewModel.EntryPoint
import com.bradalia.luna.orchestra.v1.enrollment.OrchestraEnrollmentViewModel.ViewState
import com.bradalia.luna.orchestra.v1.enrollment.SubscribeScreenDestination
import com.bradalia.luna.utils.Result

/** One screen of a navigation graph. */
interface DestinationContent {
    /**
     * renderContent is an extension on AnimatedContentScope, so it can only be called from inside
     * a navigation composable. That is why the graph wraps each call in screen.run.
     */
    @Composable
    fun AnimatedContentScope.renderContent(destination: NavBackStackEntry)
}

/** The enrollment screens by route, starting at the introduction. */
@Composable
fun OrchestraNavGraph(navHostController: NavHostController, activity: OrchestraEnrollmentActivity, viewState: State<ViewState>, userEmail: String) {
    // The start route must be one of the keys below, and navigating to a route missing from the
    // graph throws at runtime.
    NavHost(navHostController, startDestination = "FIRST") {
        val screens = mapOf(
            "FIRST" to FirstScreenDestination(activity, navHostController),
            "SUBSCRIBE" to SubscribeScreenDestination(viewState, activity, navHostController),
            "ENABLE" to EnableScreenDestination(viewState, activity, navHostController),
            "INCOMPATIBLE" to IncompatibleScreenDestination(activity),
            "ERROR_NO_ACCOUNT" to NoAccountScreenDestination(activity, userEmail),
            "ERROR_ACCOUNT_CONFLICT" to AccountExistsScreenDestination(activity, userEmail),
            "ERROR_GENERIC" to ErrorScreenDestination(navHostController),
        )
        // Every map entry becomes one composable route, so adding a screen needs only a new entry.
        // The back stack entry is passed on as the destination argument.
        screens.forEach { (route, screen) -> composable(route) { screen.run { renderContent(it) } } }
    }
}

/** Opens the provider's web pages (subscribe, hardware shop, support) in the browser. */
object EnrollmentWebLauncher {
    fun launch(where: EntryPoint, launcher: ActivityResultLauncher<Intent>): Result<Unit> = try {
        // The path ends in the entry point's name in lower case, appended to the API root as
        // returned. For example, an entry point named ABC_DEF gives the root followed by
        // "orchestra/web/abc_def".
        val url = AugustAPIRestAdapter.getApiRoot() + "orchestra/web/" + where.name.lowercase()
        // Any exception from launching, such as no browser being installed, becomes a Failure.
        Result.Success(launcher.launch(Intent(Intent.ACTION_VIEW, Uri.parse(url))))
    } catch (e: Exception) {
        Result.Failure(e)
    }
}

/** A screen with a back button, a title, a text, extra rows and one main button. */
@Composable
private fun StepScreen(title: String, body: String, button: String, onButtonClick: () -> Unit, onBackButtonClick: () -> Unit, extra: @Composable ColumnScope.() -> Unit = {}) {
    // BackHandler makes the system back gesture run the same callback as the top bar's back
    // button, so both leave the step the same way.
    BackHandler(onBack = onBackButtonClick)
    Scaffold(topBar = {
        TopAppBar(title = { Text(title) }, navigationIcon = { TextButton(onClick = onBackButtonClick) { Text(stringResource(R.string.orchestra_back)) } })
    }) { padding ->
        Column(Modifier.padding(padding).padding(16.dp)) {
            Text(body)
            // Extra rows sit between the body text and the main button.
            extra()
            Button(onClick = onButtonClick) { Text(button) }
        }
    }
}

@Composable
fun EnrollmentIntroScreen(onButtonClick: () -> Unit, onBackButtonClick: () -> Unit) = StepScreen(
    stringResource(R.string.orchestra_intro_title), stringResource(R.string.orchestra_intro_body),
    stringResource(R.string.orchestra_continue), onButtonClick, onBackButtonClick,
)

/**
 * Uses the same main button label as EnableScreen. The extra row is a text button that calls
 * onGotoWebClicked.
 */
@Composable
fun SubscribeScreen(viewState: ViewState, onButtonClick: () -> Unit, onBackButtonClick: () -> Unit, onGotoWebClicked: () -> Unit) = StepScreen(
    stringResource(R.string.orchestra_subscribe_title), stringResource(R.string.orchestra_subscribe_body, viewState.userEmail),
    stringResource(R.string.orchestra_enable), onButtonClick, onBackButtonClick,
) { TextButton(onClick = onGotoWebClicked) { Text(stringResource(R.string.orchestra_subscribe_web)) } }

@Composable
fun EnableScreen(viewState: ViewState, onButtonClick: () -> Unit, onBackButtonClick: () -> Unit) = StepScreen(
    stringResource(R.string.orchestra_enable_title), stringResource(R.string.orchestra_enable_body, viewState.userEmail),
    stringResource(R.string.orchestra_enable), onButtonClick, onBackButtonClick,
)

/** The texts of an [InfoScreen]. */
data class InfoScreenContent(val headerTextResId: Int, val bodyTextResId: Int, val shopButtonResId: Int) {
    companion object {
        /**
         * Builds the same value as the constructor. The three ids are string resources, read only
         * when InfoScreen draws.
         */
        fun fromResources(headerTextResId: Int, bodyTextResId: Int, shopButtonResId: Int) =
            InfoScreenContent(headerTextResId, bodyTextResId, shopButtonResId)
    }
}

/**
 * The shop button resource labels the main button, and content becomes StepScreen's extra rows.
 */
@Composable
fun InfoScreen(data: InfoScreenContent, onButtonClick: () -> Unit, onBackButtonClick: () -> Unit, content: @Composable ColumnScope.() -> Unit = {}) = StepScreen(
    stringResource(data.headerTextResId), stringResource(data.bodyTextResId),
    stringResource(data.shopButtonResId), onButtonClick, onBackButtonClick, content,
)

@Composable
fun LabeledValueRow(title: String, value: String) {
    // Draws the title and value side by side, as "Title: value".
    Row(Modifier.padding(vertical = 8.dp)) { Text("$title: "); Text(value) }
}

/** A message with one button; back does what the button does. */
@Composable
fun TextMessageScreen(textMsg: String, subMsg: String, btnText: String, showCloseBtn: Boolean, showBackBtn: Boolean, aNum: Int?, secondaryCta: (() -> Unit)?, cta: () -> Unit) =
    StepScreen(textMsg, subMsg, btnText, cta, cta)
