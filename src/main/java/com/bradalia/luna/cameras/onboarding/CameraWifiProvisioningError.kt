/*
 * Exception pairing a ProvisioningFailureType with an optional message.
 */
package com.bradalia.luna.cameras.onboarding

class CameraWifiProvisioningError(
    val failureType: ProvisioningFailureType,
    message: String?
) : Exception(message) {
}
