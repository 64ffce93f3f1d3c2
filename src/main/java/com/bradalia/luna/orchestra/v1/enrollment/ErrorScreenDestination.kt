/*
 * Shows a fixed text message for general enrollment errors, with a back button and no close
 * button, and its single call to action pops one entry off the navigation stack.
 */
package com.bradalia.luna.orchestra.v1.enrollment

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.bradalia.luna.orchestra.v1.ui.DestinationContent
import com.bradalia.luna.orchestra.v1.ui.TextMessageScreen

/**
 * Error screen destination - handles general errors during enrollment
 */
class ErrorScreenDestination(
    private val navHostController: NavHostController
) : DestinationContent {

    @Composable
    override fun AnimatedContentScope.renderContent(destination: NavBackStackEntry) {
        TextMessageScreen(
            textMsg = stringResource(2132019537),
            subMsg = stringResource(2132020537),
            btnText = stringResource(2132021209),
            showCloseBtn = false,
            showBackBtn = true,
            aNum = null,
            secondaryCta = null,
            cta = { onErrorBack(navHostController) }
        )
    }

    private fun onErrorBack(navHostController: NavHostController) {
        // The Boolean from navigateUp is ignored here, unlike the first and subscribe screens,
        // which finish the activity when it returns false.
        navHostController.navigateUp()
    }
}
