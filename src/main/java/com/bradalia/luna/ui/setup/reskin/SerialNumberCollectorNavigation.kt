package com.bradalia.luna.ui.setup.reskin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.graphics.Color
import unnamed.AppTheme
import unnamed.r74
import unnamed.s74

@Composable
fun setSystemUiIconTheme(
    dark: Boolean = AppTheme.colors.isLight,
    inverted: Boolean = true,
    systemUiController: r74 = s74.e(),
) {
    // Keyed on Unit, so the effect runs once per entry into composition. Later changes to `dark`
    // are not applied.
    DisposableEffect(Unit) {
        systemUiController.d(
            color = Color.Transparent,
            darkIcons = dark
        )
        onDispose {
            // With inverted true, dark = true gives light icons on dispose. With inverted false,
            // the entry setting is kept.
            systemUiController.d(
                color = Color.Transparent,
                darkIcons = if (inverted) !dark else dark
            )
        }
    }
}
