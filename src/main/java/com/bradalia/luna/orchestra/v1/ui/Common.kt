/*
 * Shared Compose pieces for the access-request screens: a theme, a top bar, a text, an error
 * dialog, a loading overlay and a browser launcher. None of them keeps state. Each draws what it
 * is given and reports clicks through the callbacks passed in.
 */
package com.bradalia.luna.orchestra.v1.ui

import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.AlertDialog
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import android.content.Intent
import android.net.Uri
import com.bradalia.luna.R
import com.bradalia.luna.utils.Result

/** The app's Compose look. */
@Composable
fun AppTheme(content: @Composable () -> Unit) = MaterialTheme(content = content)

enum class AppIcon(val resId: Int) { HAMBURGER(R.drawable.orchestra_ic_hamburger) }

@Composable
fun AppTopBar(title: String, icon: Int, onNavigationClick: () -> Unit) {
    TopAppBar(
        title = { Text(title) },
        navigationIcon = { IconButton(onClick = onNavigationClick) { Icon(painterResource(icon), contentDescription = null) } },
    )
}

@Composable
fun AppText(text: String, modifier: Modifier = Modifier, textAlign: TextAlign? = null) =
    Text(text = text, modifier = modifier, textAlign = textAlign)

data class ModalData(val title: String, val description: String, val action: String)

/** A dialog telling what failed, with a retry button. */
@Composable
fun ErrorModal(onRetryButtonPressed: () -> Unit, onDismissRequest: () -> Unit, modalData: ModalData) {
    // The dialog has only a confirm button, labelled with modalData.action, and it runs the retry
    // callback. Tapping outside or pressing back goes to onDismissRequest instead.
    AlertDialog(
        onDismissRequest = onDismissRequest,
        title = { Text(modalData.title) },
        text = { Text(modalData.description) },
        confirmButton = { TextButton(onClick = onRetryButtonPressed) { Text(modalData.action) } },
    )
}

/** A spinner with a message over the screen. */
@Composable
fun LoadingOverlay(message: String, color: Color = MaterialTheme.colors.primary) {
    // Fills the whole screen and centres the spinner, with the message under it.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            CircularProgressIndicator(color = color)
            Text(message)
        }
    }
}

/** Opens a web page in the browser through the caller's launcher. */
object ExternalLinkOpener {
    fun open(url: String, launcher: ActivityResultLauncher<Intent>): Result<Unit> = try {
        // launch returns Unit, so a Success carries no data. Any exception thrown while building
        // or launching the intent, such as no app being able to open the link, comes back as a
        // Failure instead of reaching the caller.
        Result.Success(launcher.launch(Intent(Intent.ACTION_VIEW, Uri.parse(url))))
    } catch (e: Exception) {
        Result.Failure(e)
    }
}
