/*
 * Gives every serial number screen one way out: the exit functions call finish with a ResultCode
 * and the extras. Several of them are aliases that end in the same result. deviceTypeFor maps a
 * serial's leading letters to a device type, and logEvent sends AnalyticsEvent names to the
 * analytics log.
 */
package com.bradalia.luna.ui.setup.reskin

import android.app.Activity
import android.content.Intent
import com.bradalia.luna.alarms.model.DeviceKind
import com.bradalia.luna.commons.model.AugDeviceType
import com.bradalia.luna.model.SetupResourcesResponse
import com.bradalia.luna.orchestra.v1.ui.AnalyticsLogger

/**
 * What the serial number screens hand back to the screen that opened them, and the device type a
 * serial number stands for.
 */
object SerialNumberNavigation {
    /**
     * The codes start at RESULT_FIRST_USER (1), so none clashes with RESULT_OK (-1) or
     * RESULT_CANCELED (0). SERIAL_NUMBER_VALIDATED is 1, and each next constant adds one, up to 7
     * for DEVICE_NOT_SELECTED_CANCELED.
     */
    enum class ResultCode(val code: Int) {
        SERIAL_NUMBER_VALIDATED(Activity.RESULT_FIRST_USER),
        SERIAL_NUMBER_NOT_COLLECTED(Activity.RESULT_FIRST_USER + 1),
        SERIAL_NUMBER_COLLECTION_CANCELED(Activity.RESULT_FIRST_USER + 2),
        LOCK_OWNED_BY_OTHER_USER(Activity.RESULT_FIRST_USER + 3),
        GET_HELP_BUTTON_CLICKED(Activity.RESULT_FIRST_USER + 4),
        DEVICE_NOT_SELECTED(Activity.RESULT_FIRST_USER + 5),
        DEVICE_NOT_SELECTED_CANCELED(Activity.RESULT_FIRST_USER + 6),
    }

    /** The serial number screens' steps, for the analytics log. */
    enum class AnalyticsEvent {
        /**
         * logEvent logs event.name, so renaming a constant changes the logged event name.
         */
        AG_PANDORA_QRCODE_SETUP_SUCCESSFUL,
        AG_PANDORA_QRCODE_SETUP_FAILED,
        AG_PANDORA_QRCODE_SETUP_FAILED_OWNED_BY_CURRENT_USER,
        AG_PANDORA_QRCODE_SETUP_FAILED_OWNED_BY_ANOTHER_USER,
        AG_PANDORA_MANUAL_ENTRY_SETUP_SUCCESSFUL,
        AG_PANDORA_MANUAL_ENTRY_SETUP_FAILED,
        AG_PANDORA_MANUAL_ENTRY_SETUP_FAILED_OWNED_BY_CURRENT_USER,
        AG_PANDORA_MANUAL_ENTRY_SETUP_FAILED_OWNED_BY_ANOTHER_USER,
    }

    /** The type by the serial's first letters, as the scanner's serial pattern reads them; alarm devices by their kind. */
    fun deviceTypeFor(serialNumber: String): AugDeviceType? = when {
        // Checked first, so a serial that starts with a DeviceKind value and also with, say, "L"
        // comes out as ALARM_HUB.
        DeviceKind.values().any { serialNumber.startsWith(it.value) } -> AugDeviceType.ALARM_HUB
        // Matching is case-sensitive: "l123" matches no branch and gives null.
        serialNumber.startsWith("L") || serialNumber.startsWith("M") -> AugDeviceType.LOCK
        serialNumber.startsWith("D") -> AugDeviceType.DOORBELL
        serialNumber.startsWith("K") -> AugDeviceType.KEYPAD
        serialNumber.startsWith("C") -> AugDeviceType.BRIDGE
        serialNumber.startsWith("W") -> AugDeviceType.CHIME
        else -> null
    }

    /**
     * Sets the result before finishing so the opener receives it. The keys "serialNumber" and
     * "SetupResourceIdentifier" are always put, holding null when an exit has no serial number or
     * resources.
     */
    private fun finish(activity: Activity, result: ResultCode, serialNumber: String? = null, setupResources: SetupResourcesResponse? = null) {
        activity.setResult(result.code, Intent().putExtra("serialNumber", serialNumber).putExtra("SetupResourceIdentifier", setupResources))
        activity.finish()
    }

    /**
     * continueSetup and confirmSerialNumber both end here with SERIAL_NUMBER_VALIDATED.
     */
    fun continueWithSerialNumber(activity: Activity, serialNumber: String, setupResources: SetupResourcesResponse?) =
        finish(activity, ResultCode.SERIAL_NUMBER_VALIDATED, serialNumber, setupResources)

    fun continueSetup(activity: Activity, serialNumber: String, setupResources: SetupResourcesResponse?) =
        continueWithSerialNumber(activity, serialNumber, setupResources)

    fun confirmSerialNumber(activity: Activity, serialNumber: String, setupResources: SetupResourcesResponse?) =
        continueWithSerialNumber(activity, serialNumber, setupResources)

    /**
     * Unlike the plain exits, this one hands back the serial number and resources along with
     * LOCK_OWNED_BY_OTHER_USER.
     */
    fun resolveLockOwnership(activity: Activity, serialNumber: String, setupResources: SetupResourcesResponse?) =
        finish(activity, ResultCode.LOCK_OWNED_BY_OTHER_USER, serialNumber, setupResources)

    /**
     * proceed gives this same SERIAL_NUMBER_NOT_COLLECTED (2), which differs from exitSetup's
     * SERIAL_NUMBER_COLLECTION_CANCELED (3).
     */
    fun cancel(activity: Activity) = finish(activity, ResultCode.SERIAL_NUMBER_NOT_COLLECTED)

    fun proceed(activity: Activity) = cancel(activity)

    fun exitSetup(activity: Activity) = finish(activity, ResultCode.SERIAL_NUMBER_COLLECTION_CANCELED)

    fun cancelSetup(activity: Activity) = exitSetup(activity)

    fun onDeviceNotSelected(activity: Activity) = finish(activity, ResultCode.DEVICE_NOT_SELECTED)

    fun onDeviceSelectionCanceled(activity: Activity) = finish(activity, ResultCode.DEVICE_NOT_SELECTED_CANCELED)

    /**
     * openHelp ends here too, with GET_HELP_BUTTON_CLICKED.
     */
    fun showGetHelp(activity: Activity) = finish(activity, ResultCode.GET_HELP_BUTTON_CLICKED)

    fun openHelp(activity: Activity) = showGetHelp(activity)

    /**
     * A fresh AnalyticsLogger is made for each event, with the serial number as its only
     * parameter.
     */
    fun logEvent(event: AnalyticsEvent, serialNumber: String) = AnalyticsLogger().log(event.name, mapOf("serialNumber" to serialNumber))
}
