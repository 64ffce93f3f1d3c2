package com.bradalia.luna.cameras.onboarding

/** What kind of step a camera's Wi-Fi setup failed at. */
enum class ProvisioningFailureType {
    WIFI_OTHER_ERROR,
}
