/*
 * Shows a selectable list of locks and, on request, a picker drawn in a separate composition
 * attached to the activity's content view. One remembered boolean state links them: the list's
 * picker action sets it, the picker reads it as its bottom-sheet flag, and a pick, dismissal or
 * Back clears it. Items must be Lock or ManagedLockItem, because name and id are read through type
 * checks that throw for any other type.
 */
package com.bradalia.luna.ui.accessControl

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import com.bradalia.luna.R
import com.bradalia.luna.model.Lock
import com.bradalia.luna.model.deviceId
import com.bradalia.luna.ui.accessControl.model.ManagedLockItem
import com.augustsdk.device.core.model.DeviceId
import unnamed.AppTheme
import unnamed.ItemAlignment
import unnamed.LockList
import unnamed.LockPicker

@Composable
internal fun <T> LockSelectionLayout(
    context: Context,
    enabled: Boolean = true,
    locks: List<T>,
    selectedLockId: DeviceId,
    alignment: ItemAlignment? = ItemAlignment.START,
    onItemSelected: (T) -> Unit,
) {
    val pickerIsShown = remember { mutableStateOf(false) }
    // Back is intercepted only while the picker is shown, so it closes the picker instead of
    // leaving the screen.
    BackHandler(pickerIsShown.isShown) { pickerIsShown.hide() }
    Box(
        modifier = Modifier.padding(
            start = AppTheme.dimens.horizontalPadding,
            end = AppTheme.dimens.endPadding,
            top = AppTheme.dimens.topPadding,
            bottom = AppTheme.dimens.horizontalPadding
        ),
        contentAlignment = Alignment.TopStart
    ) {
        // Throws when no lock matches the selected id
        val selectedLockItem = locks.first {
            // This uses the private deviceId extension, so an unsupported item type throws
            // IllegalArgumentException before any matching happens.
            it.deviceId == selectedLockId
        }
        // When enabled is false, selections are ignored. The two thresholds differ: with 7 locks
        // the list gets true (7 >= 5) while the picker gets false (7 is not > 10).
        LockList(
            lockItems = locks,
            selectedLockItem = selectedLockItem,
            nameProvider = { it.name },
            onLockSelected = {
                if (enabled) onItemSelected(it)
            },
            onLockPickerSelected = { pickerIsShown.show() },
            shortSearchThresholdMet = locks.size >= 5,
            alignment = alignment
        )
    }
    // The picker is always composed, and only showBottomSheet controls whether it appears.
    RootModal(context) {
        LockPicker(
            lockItems = locks,
            text = locks.firstOrNull { it.deviceId == selectedLockId },
            nameProvider = { it.name },
            onLockSelected = {
                if (enabled) {
                    onItemSelected(it)
                    // The picker is hidden only when enabled is true. When disabled, a pick leaves
                    // the sheet open until dismiss or Back.
                    pickerIsShown.hide()
                }
            },
            onDismissClicked = { pickerIsShown.hide() },
            shortSearchThresholdMet = locks.size > 10,
            searchPlaceholder = stringResource(id = R.string.ui_common_search),
            resultsPopupText = {
                context.getString(R.string.ui_access_control_number_of_result, it)
            },
            showBottomSheet = pickerIsShown.isShown
        )
    }
}

/**
 * Writing through this property changes the state, which triggers recomposition of the readers.
 */
private var MutableState<Boolean>.isShown: Boolean
    get() = value
    set(value) {
        this.value = value
    }

private fun MutableState<Boolean>.show() {
    isShown = true
}

private fun MutableState<Boolean>.hide() {
    isShown = false
}

/**
 * The when expression smart-casts each item to read its own property.
 */
private val <T> T.name: String
    get() = when (this) {
        is Lock -> name
        is ManagedLockItem -> name
        else -> throw IllegalArgumentException("Unsupported argument type")
    }

private val <T> T.deviceId: DeviceId
    get() = when (this) {
        is Lock -> deviceId
        is ManagedLockItem -> deviceId
        else -> throw IllegalArgumentException("Unsupported argument type")
    }

// Hosts the content in a ComposeView attached to the activity's root content view
@Composable
private fun RootModal(context: Context, content: @Composable () -> Unit) {
    // setContent is installed once, so it reads through this holder to always run the latest
    // content lambda.
    val currentContent = rememberUpdatedState(content)
    // The constant key means the view is added once per entry into composition, not on every
    // recomposition.
    DisposableEffect(true) {
        val activity: Activity? = context as? Activity
        val rootView = activity?.findViewById<ViewGroup>(android.R.id.content)

        val composeView = ComposeView(context)
        // If the context is not an Activity, nothing is attached and the content is never shown.
        if (rootView != null) {
            rootView.addView(composeView)
            composeView.setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            composeView.setContent {
                currentContent.value()
            }
        }

        // Removing the view on leaving composition stops a stale overlay from staying on the
        // activity.
        onDispose {
            rootView?.removeView(composeView)
        }
    }
}
