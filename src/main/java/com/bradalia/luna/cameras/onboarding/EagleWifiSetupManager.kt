/*
 * Reaches a camera over the camera's own Wi-Fi with blocking calls. First it reads the setup info,
 * whose provisioning key then goes back in the Wi-Fi request. Then it posts the home network's
 * name and password with that key.
 */
package com.bradalia.luna.cameras.onboarding

import com.bradalia.luna.commons.model.AugDeviceType
import com.bradalia.luna.network.http.AugustWiFiDevice
import com.google.gson.JsonObject
import okhttp3.OkHttpClient
import org.slf4j.LoggerFactory

/**
 * Talks to an Eagle camera in setup mode over its own Wi-Fi network (the device root setting):
 * reads its setup info and gives it the home network to join.
 */
class EagleWifiSetupManager(private val client: OkHttpClient = OkHttpClient()) {

    data class CameraNetwork(val ssid: String, val bssid: String?)

    data class WifiCredentials(val wifiSSID: String, val wifiPassword: String)

    data class CameraSetupInfo(val provisioningKey: String, val signature: String)

    /**
     * Each call logs the camera network and builds a new device client of type DOORBELL on the
     * shared OkHttpClient.
     */
    private fun device(cameraNetwork: CameraNetwork): AugustWiFiDevice {
        LOG.info("Reaching camera on {} ({})", cameraNetwork.ssid, cameraNetwork.bssid)
        return AugustWiFiDevice(client, AugDeviceType.DOORBELL)
    }

    fun getCameraSetupInfo(cameraNetwork: CameraNetwork): CameraSetupInfo {
        // Blocks the calling thread. Errors from the request are not caught here, so they reach
        // the caller.
        val info = device(cameraNetwork).api.getSetupInfo().blockingGet()
        return CameraSetupInfo(info.get("provisioningKey").asString, info.get("signature").asString)
    }

    /** True when the camera took the credentials. */
    fun provisionWifi(
        cameraNetwork: CameraNetwork,
        wifiCredentials: WifiCredentials,
        provisioningKey: String,
        publicKey: String?,
    ): Boolean {
        val info = JsonObject()
        info.addProperty("ssid", wifiCredentials.wifiSSID)
        info.addProperty("password", wifiCredentials.wifiPassword)
        info.addProperty("provisioningKey", provisioningKey)
        // A null public key is added as a JSON null.
        info.addProperty("publicKey", publicKey)
        return try {
            // Counts as success only when the camera's reply echoes back the same SSID that was
            // sent. Any exception, including a reply without ssid, is logged and gives false.
            device(cameraNetwork).api.postWifiInfo(info).blockingGet().get("ssid").asString == wifiCredentials.wifiSSID
        } catch (e: Exception) {
            LOG.error("Camera refused the Wi-Fi credentials", e)
            false
        }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(EagleWifiSetupManager::class.java)
    }
}
