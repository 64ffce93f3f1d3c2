/*
 * STAND-IN, not part of the app: Accompanist's system UI controller (not served), with only what
 * the app calls: the system bars' colour and whether their icons are dark, set on the window of
 * the activity showing the composition.
 */
package com.google.accompanist.systemuicontroller

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

class SystemUiController(private val activity: Activity?) {
    fun setSystemBarsColor(color: Color, darkIcons: Boolean) {
        val window = activity?.window ?: return
        window.statusBarColor = color.toArgb()
        window.navigationBarColor = color.toArgb()
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = darkIcons
            isAppearanceLightNavigationBars = darkIcons
        }
    }
}

@Composable
fun rememberSystemUiController(): SystemUiController {
    val view = LocalView.current
    return remember(view) { SystemUiController(view.context as? Activity) }
}
