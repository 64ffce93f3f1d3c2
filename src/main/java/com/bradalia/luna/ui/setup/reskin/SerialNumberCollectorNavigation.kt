/*
 * Builds the Compose navigation for collecting a device serial number, once for camera scanning
 * and once for typed entry. Each public host passes its start screen and a map from error route to
 * buttons into CollectorNavHost. CollectorNavHost registers the start route, one route per error,
 * and an Exit button on every error screen. Buttons and scans report through the caller's onEvent
 * callback; the exceptions are retry, and Exit when exits are not notified, which pop the
 * controller back to the start route. setSystemUiIconTheme keeps the system bars transparent while
 * a host is composed, and CameraScanner holds the camera source and barcode subscription only
 * while the scanner is on screen.
 */
package com.bradalia.luna.ui.setup.reskin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material.Button
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import android.app.Activity
import com.bradalia.luna.R
import com.bradalia.luna.commons.barcode.BarcodeScanningProcessor
import com.bradalia.luna.commons.camera.CameraSource
import com.bradalia.luna.commons.camera.CameraSourcePreview
import com.bradalia.luna.commons.camera.GraphicOverlay
import com.bradalia.luna.ui.setup.barcode.BarcodeScannerFragment
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode
import io.reactivex.android.schedulers.AndroidSchedulers
import androidx.compose.material.MaterialTheme
import com.google.accompanist.systemuicontroller.SystemUiController
import com.google.accompanist.systemuicontroller.rememberSystemUiController

/**
 * On entering composition, the system bars become transparent with dark icons when dark is true.
 * On leaving, they stay transparent and the icons flip when inverted is true; for example, a light
 * theme gets dark icons while shown and light icons after disposal. Because the effect is keyed on
 * Unit, a later change to dark is not applied.
 */
@Composable
fun setSystemUiIconTheme(
    dark: Boolean = MaterialTheme.colors.isLight,
    inverted: Boolean = true,
    systemUiController: SystemUiController = rememberSystemUiController(),
) {
    DisposableEffect(Unit) {
        systemUiController.setSystemBarsColor(
            color = Color.Transparent,
            darkIcons = dark
        )
        onDispose {
            systemUiController.setSystemBarsColor(
                color = Color.Transparent,
                darkIcons = if (inverted) !dark else dark
            )
        }
    }
}

/** The scanner's and the typed entry's screens: the serial number asked for, then the error the check gives, if any. */
object SerialNumberCollectorNavigation {
    /**
     * Events from the scanner host. Every button and the first valid scan each produce one, and
     * the caller decides what each event does.
     */
    sealed class BarcodeScreenEvent {
        object ManualEntryRequested : BarcodeScreenEvent()
        object SerialNumberConfirmed : BarcodeScreenEvent()
        object CancelRequested : BarcodeScreenEvent()
        object SupportContactRequested : BarcodeScreenEvent()
        object SupportQrRequested : BarcodeScreenEvent()
        data class SerialNumberEntered(val serialNumber: String?) : BarcodeScreenEvent()
        object ProceedRequested : BarcodeScreenEvent()
        object ProceedAlternateRequested : BarcodeScreenEvent()
        object DeviceTypeResolveRequested : BarcodeScreenEvent()
        object ExitRequested : BarcodeScreenEvent()
        object DevicePickerRequested : BarcodeScreenEvent()
    }

    /**
     * Events from the typed-entry host. Continue sends the typed value as SerialNumberEntered,
     * trimmed of surrounding whitespace.
     */
    sealed class SerialNumberEvent {
        object OpenSerialQrHelp : SerialNumberEvent()
        object OpenDevicePicker : SerialNumberEvent()
        object CancelSetup : SerialNumberEvent()
        object GetHelp : SerialNumberEvent()
        data class SerialNumberEntered(val serialNumber: String?) : SerialNumberEvent()
        object SubmitSerialNumber : SerialNumberEvent()
        object ResolveLockOwnership : SerialNumberEvent()
        object RemoteFactoryReset : SerialNumberEvent()
        object ContactSupport : SerialNumberEvent()
        object ExitSetup : SerialNumberEvent()
    }

    /**
     * START is both the start destination and the target of every pop back to the start; the other
     * five names are the error routes.
     */
    private const val START = "COLLECT_SERIAL_NUMBER"
    private const val NO_NETWORK = "ERROR_NO_NETWORK"
    private const val GENERIC = "ERROR_VALIDATING_SERIAL_NUMBER_GENERIC"
    private const val CURRENT_USER = "ERROR_VALIDATING_SERIAL_NUMBER_REGISTERED_TO_CURRENT_USER"
    private const val OTHER_USER_LOCK = "ERROR_VALIDATING_SERIAL_NUMBER_REGISTERED_TO_OTHER_USER_LOCK"
    private const val OTHER_USER_NON_LOCK = "ERROR_VALIDATING_SERIAL_NUMBER_REGISTERED_TO_OTHER_USER_NON_LOCK"

    /** The scanner, whose camera reads the serial number. */
    @Composable
    fun NavigationHost(navController: NavHostController, onEvent: (BarcodeScreenEvent) -> Unit, notifyOnExitFromError: Boolean) {
        // The trailing Unit gives the lambda the () -> Unit type the button pairs need, since
        // popBackStack returns a Boolean. Passing false keeps the start screen while removing the
        // error screens above it.
        val retry = R.string.serial_number_try_again to { navController.popBackStack(START, false); Unit }
        // For example, GENERIC here shows try again, enter manually and contact support, and
        // CollectorNavHost adds Exit as a fourth button.
        CollectorNavHost(
            navController, notifyOnExitFromError, { onEvent(BarcodeScreenEvent.ExitRequested) },
            mapOf(
                NO_NETWORK to listOf(retry),
                GENERIC to listOf(retry, R.string.serial_number_enter_manually to { onEvent(BarcodeScreenEvent.ManualEntryRequested) },
                    R.string.serial_number_contact_support to { onEvent(BarcodeScreenEvent.SupportContactRequested) }),
                CURRENT_USER to listOf(R.string.serial_number_continue to { onEvent(BarcodeScreenEvent.DeviceTypeResolveRequested) },
                    R.string.serial_number_another to { onEvent(BarcodeScreenEvent.ProceedRequested) }),
                OTHER_USER_LOCK to listOf(R.string.serial_number_continue to { onEvent(BarcodeScreenEvent.SerialNumberConfirmed) },
                    R.string.serial_number_another to { onEvent(BarcodeScreenEvent.ProceedAlternateRequested) }),
                OTHER_USER_NON_LOCK to listOf(R.string.serial_number_contact_support to { onEvent(BarcodeScreenEvent.SupportContactRequested) }),
            ),
        ) {
            // The camera preview sits above the scanner's buttons, and a scanned serial number is
            // sent as SerialNumberEntered.
            Column {
                CameraScanner { onEvent(BarcodeScreenEvent.SerialNumberEntered(it)) }
                CollectorScreen(
                    R.string.serial_number_scan_title, null,
                    listOf(
                        R.string.serial_number_enter_manually to { onEvent(BarcodeScreenEvent.ManualEntryRequested) },
                        R.string.serial_number_pick_device to { onEvent(BarcodeScreenEvent.DevicePickerRequested) },
                        R.string.serial_number_where to { onEvent(BarcodeScreenEvent.SupportQrRequested) },
                        R.string.serial_number_cancel to { onEvent(BarcodeScreenEvent.CancelRequested) },
                    ),
                )
            }
        }
    }

    /** The serial number typed in. */
    @Composable
    fun SerialNumberCollectorNavHost(navController: NavHostController, onEvent: (SerialNumberEvent) -> Unit, notifyOnExitFromError: Boolean) {
        // retry and support are reused by several error routes below.
        val retry = R.string.serial_number_try_again to { navController.popBackStack(START, false); Unit }
        val support = R.string.serial_number_contact_support to { onEvent(SerialNumberEvent.ContactSupport) }
        // Here the other-user lock route offers the reset-lock and get-help labels, which emit
        // ResolveLockOwnership and RemoteFactoryReset.
        CollectorNavHost(
            navController, notifyOnExitFromError, { onEvent(SerialNumberEvent.ExitSetup) },
            mapOf(
                NO_NETWORK to listOf(retry),
                GENERIC to listOf(retry, support),
                CURRENT_USER to listOf(R.string.serial_number_continue to { onEvent(SerialNumberEvent.SubmitSerialNumber) }),
                OTHER_USER_LOCK to listOf(R.string.serial_number_reset_lock to { onEvent(SerialNumberEvent.ResolveLockOwnership) },
                    R.string.serial_number_get_help to { onEvent(SerialNumberEvent.RemoteFactoryReset) }),
                OTHER_USER_NON_LOCK to listOf(support, R.string.serial_number_get_help to { onEvent(SerialNumberEvent.GetHelp) }),
            ),
        ) {
            // Plain remember keeps the text across recomposition but does not save it, so it
            // starts empty again whenever the start destination re-enters composition.
            val serialNumber = remember { mutableStateOf("") }
            // Continue sends " ABC1 " as "ABC1"; an empty field is sent as an empty string, not
            // null.
            CollectorScreen(
                R.string.serial_number_enter_title, serialNumber,
                listOf(
                    R.string.serial_number_continue to { onEvent(SerialNumberEvent.SerialNumberEntered(serialNumber.value.trim())) },
                    R.string.serial_number_pick_device to { onEvent(SerialNumberEvent.OpenDevicePicker) },
                    R.string.serial_number_where to { onEvent(SerialNumberEvent.OpenSerialQrHelp) },
                    R.string.serial_number_cancel to { onEvent(SerialNumberEvent.CancelSetup) },
                ),
            )
        }
    }

    /** The start screen, then one screen per error route with its buttons and Exit (back to the start unless exits are told). */
    @Composable
    private fun CollectorNavHost(
        navController: NavHostController,
        notifyOnExitFromError: Boolean,
        exit: () -> Unit,
        errors: Map<String, List<Pair<Int, () -> Unit>>>,
        start: @Composable () -> Unit,
    ) {
        // Called on every composition of a host, so the bar styling holds while a collector is
        // shown and is reverted when it is disposed.
        setSystemUiIconTheme()
        // Looked up with getValue, so an error route that has buttons but no message here throws
        // when composed; both hosts currently use exactly these five routes.
        val messages = mapOf(
            NO_NETWORK to R.string.serial_number_no_network, GENERIC to R.string.serial_number_not_recognized,
            CURRENT_USER to R.string.serial_number_yours, OTHER_USER_LOCK to R.string.serial_number_other_users_lock,
            OTHER_USER_NON_LOCK to R.string.serial_number_other_users_device,
        )
        NavHost(navController, startDestination = START) {
            composable(START) { start() }
            // Each error route takes an optional, nullable deviceImageUrl query argument, so
            // navigating to the bare route name also matches. The screen here does not read the
            // argument.
            errors.forEach { (route, buttons) ->
                composable("$route?deviceImageUrl={deviceImageUrl}", listOf(navArgument("deviceImageUrl") { nullable = true })) {
                    // Exit either emits the host's exit event or pops back to START, as chosen by
                    // notifyOnExitFromError; the trailing Unit fixes the lambda type, as with
                    // retry.
                    val leave = R.string.serial_number_exit to { if (notifyOnExitFromError) exit() else navController.popBackStack(START, false); Unit }
                    // Exit is appended after the route's own buttons, so it is always shown last.
                    CollectorScreen(messages.getValue(route), null, buttons + leave)
                }
            }
        }
    }

    /** The camera's preview; the first barcode holding a serial number (what precedes "AUG:" dropped) is handed on. */
    @Composable
    private fun CameraScanner(onSerialNumber: (String) -> Unit) {
        // The cast throws if the composable is hosted in a context that is not an Activity.
        val activity = LocalContext.current as Activity
        // The overlay and camera source are remembered, so recomposition reuses the same camera,
        // and the DisposableEffect keyed on the source sets up the processor once.
        val overlay = remember { GraphicOverlay(activity, null) }
        val source = remember { CameraSource(activity, overlay) }
        DisposableEffect(source) {
            val processor = BarcodeScanningProcessor(FirebaseVisionBarcode.FORMAT_QR_CODE)
            source.setFrameProcessor(processor)
            // substringAfter returns the whole string when "AUG:" is absent, so "AUG:ABC" becomes
            // "ABC" and a plain "ABC" reaches the pattern check unchanged. firstElement stops
            // after the first match, so one composition reports at most one serial number,
            // delivered on the main thread.
            val scanned = processor.observe().map { it.substringAfter("AUG:") }
                .filter { BarcodeScannerFragment.SERIAL_PATTERN.matcher(it).matches() }
                .firstElement().observeOn(AndroidSchedulers.mainThread()).subscribe(onSerialNumber)
            // Leaving composition stops further callbacks and releases the camera source.
            onDispose {
                scanned.dispose()
                source.release()
            }
        }
        // The factory runs once per view. Any exception from starting the camera is caught and
        // discarded, so composition goes on without it.
        AndroidView({ context ->
            CameraSourcePreview(context, null).apply {
                addView(overlay)
                runCatching { start(source, overlay) }
            }
        }, Modifier.fillMaxWidth().height(240.dp))
    }

    /**
     * Shows the message, then an optional single-line field bound to the given state, then one
     * full-width button per pair in list order.
     */
    @Composable
    private fun CollectorScreen(message: Int, field: MutableState<String>?, buttons: List<Pair<Int, () -> Unit>>) {
        Column(Modifier.fillMaxSize().systemBarsPadding().padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(stringResource(message))
            field?.let { OutlinedTextField(it.value, { text -> it.value = text }, Modifier.fillMaxWidth(), singleLine = true) }
            buttons.forEach { (label, action) -> Button(action, Modifier.fillMaxWidth()) { Text(stringResource(label)) } }
        }
    }
}
