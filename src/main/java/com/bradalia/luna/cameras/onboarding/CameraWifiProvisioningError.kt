package com.bradalia.luna.cameras.onboarding

import unnamed.PD4

/**
 * failureType carries the category of the failure. The message may be null.
 */
class CameraWifiProvisioningError(
    val failureType: PD4,
    message: String?
) : Exception(message) {
}
