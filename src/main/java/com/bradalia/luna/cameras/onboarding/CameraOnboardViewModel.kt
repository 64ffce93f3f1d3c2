/*
 * Drives camera onboarding: setter calls fill an immutable CameraOnboardingData snapshot, then
 * setupCamera fetches the device public key and the camera's setup info, provisions the camera's
 * Wi-Fi, registers it with the backend, saves it locally and waits for it to come online. Progress
 * and failures of that run are published through setupState, while cleanUp reports removal of a
 * partly created camera through cameraState. The backend id returned by registration is kept in
 * doorbellId, which cleanUp reads to decide what to delete and which analytics events carry.
 * setWifiNetwork has to be called before setupCamera, since setup fails at once without a stored
 * camera SSID and BSSID.
 */
package com.bradalia.luna.cameras.onboarding

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bradalia.luna.model.UniversalDeviceLocation
import com.bradalia.luna.network.http.ApiClient
import com.bradalia.luna.network.http.AugustAPIRestAdapter
import com.bradalia.luna.network.http.ApiResult
import com.bradalia.luna.utils.viewmodel.Resource
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.rx2.awaitFirst
import kotlinx.coroutines.withContext
import com.bradalia.luna.analytics.AnalyticsEvent
import com.bradalia.luna.analytics.AnalyticsEventType
import com.bradalia.luna.analytics.AnalyticsStatus
import com.bradalia.luna.analytics.track
import com.bradalia.luna.model.doorbell.DoorbellOnlineTracker
import com.bradalia.luna.model.doorbell.DoorbellRepository
import com.bradalia.luna.orchestra.v1.ui.AnalyticsLogger
import org.slf4j.LoggerFactory

class CameraOnboardViewModel(
    private val doorbellRepository: DoorbellRepository,
    private val coroutineDispatcher: CoroutineDispatcher,
    private val augustApiClient: ApiClient,
    private val eagleWifiSetupManager: EagleWifiSetupManager,
    private val analytics: AnalyticsLogger,
) : ViewModel() {
    /**
     * Starts at Idle, and only cleanUp moves it, through Connecting to Done or Offline.
     */
    private val _cameraState = MutableStateFlow<UiState>(UiState.Idle)

    /**
     * Null means no setup run is in progress, or the state was cleared with clearSetupState.
     */
    private val _setupState = MutableStateFlow<SetupState?>(null)

    val cameraState = _cameraState.asStateFlow()
    val setupState = _setupState.asStateFlow()
    /**
     * Set only by setupCamera from addCameraToHouse's result, so it stays null until registration
     * is attempted and is null again if registration fails.
     */
    private var doorbellId: String? = null

    /**
     * Each setter replaces the whole value with a copy; empty strings and a null location mark
     * choices not yet made.
     */
    var onboardingData = CameraOnboardingData(
        serialNumber = "",
        houseId = "",
        houseName = "",
        cameraName = "",
        location = null,
        cameraSSID = "",
        cameraBSSID = ""
    )
        private set

    /**
     * Registers the camera with the backend using the current onboarding data and the device's
     * default time zone id, and returns the new doorbell id, or null on any result other than
     * Success. The analytics events here still carry the previous doorbellId, because setupCamera
     * assigns it only after this returns.
     */
    suspend fun addCameraToHouse(signature: String): String? {
        val timezoneId = TimeZone.getDefault().id
        LOG.info("Onboarding from TimeZone: $timezoneId")
        val response = augustApiClient.addDoorbell(
            deviceSerialNumber = onboardingData.serialNumber,
            name = onboardingData.cameraName,
            houseID = onboardingData.houseId,
            lockId = onboardingData.location?.locationId,
            signature = signature,
            timeZone = timezoneId
        )
        return when (response) {
            is ApiResult.Success -> {
                LOG.info(
                    "Camera: ${onboardingData.cameraName}, successfully added to house: ${onboardingData.houseName}"
                )
                analytics.track(
                    AnalyticsEvent(
                        type = AnalyticsEventType.AddCameraToHouse,
                        status = AnalyticsStatus.Success,
                        deviceId = onboardingData.serialNumber,
                        doorbellId = doorbellId
                    )
                )
                (response.value as ApiClient.AddDoorbellResponse).id
            }

            else -> {
                // Results that are neither Success nor Failure leave the exception null, so the
                // log and the event carry no message.
                val exception = (response as? ApiResult.Failure)?.exception
                LOG.error("Error adding camera to house", exception)
                analytics.track(
                    AnalyticsEvent(
                        type = AnalyticsEventType.AddCameraToHouse,
                        status = AnalyticsStatus.Failure,
                        message = exception?.message,
                        deviceId = onboardingData.serialNumber,
                        doorbellId = doorbellId
                    )
                )
                null
            }
        }
    }

    /**
     * Fetches the camera from the server and saves it locally; a Cached result counts as failure
     * just like Error, so only a Success result is saved.
     */
    suspend fun addCameraToLocalDb(cameraId: String): Boolean {
        return when (val response = doorbellRepository.fetchDoorbell(cameraId)) {
            is Resource.Error, is Resource.Cached -> {
                LOG.info("Error creating local database entry for camera:")
                false
            }

            is Resource.Success -> {
                val cameraResponse = response.data
                doorbellRepository.saveDoorbell(cameraResponse)
                LOG.info("Local database entry for camera: ${cameraResponse.name} created")
                true
            }
        }
    }

    /**
     * Runs on the injected dispatcher. UiState ends at Done when there is nothing to remove, and
     * at Offline only when a deletion reports failure.
     */
    fun cleanUp(context: Context) = viewModelScope.launch(coroutineDispatcher) {
        if (doorbellId == null) {
            LOG.info("Doorbell wasn't created on backend. Clean-up complete!")
            _cameraState.update { UiState.Done }
            return@launch
        }

        _cameraState.update { UiState.Connecting }

        // Looks up the local entry for the backend id recorded during setup.
        val localDoorbell = doorbellRepository.getDoorbell(doorbellId)
        // No local entry (its save failed) leaves only the backend's camera to delete.
        if (localDoorbell == null) {
            // runCatching turns any error from the REST call into a false result, which maps to
            // Offline instead of being thrown.
            val deleted = runCatching { AugustAPIRestAdapter.getAugustAPI().deleteDoorbell(doorbellId).await() }.isSuccess
            _cameraState.update { if (deleted) UiState.Done else UiState.Offline }
            return@launch
        }

        // When a local entry exists, the repository's boolean deletion result picks Done or
        // Offline.
        val deletionSuccessful = doorbellRepository.deleteDoorbell(context, localDoorbell)
        _cameraState.update { if (deletionSuccessful) UiState.Done else UiState.Offline }
    }

    /**
     * Publishes a Failure setup state; when no exception is given, a WIFI_OTHER_ERROR provisioning
     * error wrapping the message is used, so callers can pass only a message.
     */
    fun setError(
        message: String? = null,
        exception: Throwable = CameraWifiProvisioningError(ProvisioningFailureType.WIFI_OTHER_ERROR, message)
    ) {
        LOG.error(message, exception)
        _setupState.update { SetupState.Failure(exception) }
    }

    /**
     * setupCamera publishes Reset at the start of each run, replacing any earlier Failure or
     * Success.
     */
    fun resetSetupState(message: String? = null) {
        if (message != null) {
            LOG.info(message)
        }
        _setupState.update { SetupState.Reset }
    }

    /**
     * Null is also the initial value of setupState, so this returns it to idle.
     */
    fun clearSetupState() {
        _setupState.update { null }
    }

    /**
     * Asks the setup manager for the camera's setup info on the IO dispatcher; a null SSID is
     * passed as an empty string, while the BSSID is passed as is. setupCamera uses the result's
     * provisioningKey and signature.
     */
    suspend fun getCameraSetupInfo() = withContext(Dispatchers.IO) {
        LOG.info("Getting camera's setup info")
        return@withContext eagleWifiSetupManager.getCameraSetupInfo(
            EagleWifiSetupManager.CameraNetwork(
                ssid = onboardingData.cameraSSID ?: "",
                bssid = onboardingData.cameraBSSID
            )
        )
    }

    /**
     * Waits up to one minute for the tracker's first online emission; on a timeout or stream error
     * it falls back to one server fetch and returns its isOnline flag, or false if that fetch does
     * not succeed. A missing local entry returns false at once.
     */
    suspend fun isCameraOnline(doorbellId: String?): Boolean {
        val doorbell = doorbellRepository.getDoorbell(doorbellId)

        LOG.info("Waiting 1 minute for camera to come online!")
        if (doorbell == null) {
            LOG.debug("Error waiting for camera to come online. doorbell is null")
            return false
        }
        return try {
            DoorbellOnlineTracker(doorbell = doorbell).observeOnline()
                .doOnNext { LOG.info("Camera is online!") }
                .doOnError { LOG.debug("Error waiting for camera to come online. $it") }
                .timeout(1, TimeUnit.MINUTES)
                .awaitFirst()
        } catch (ex: Exception) {
            LOG.warn("Didnt get camera alive message in time. Polling server to check just in case.")
            val doorbellResponse = doorbellRepository.fetchDoorbell(
                doorbellId = doorbellId.orEmpty()
            )
            return if (doorbellResponse is Resource.Success) {
                doorbellResponse.data.isOnline
            } else {
                false
            }
        }
    }

    fun setLocation(location: UniversalDeviceLocation?) {
        onboardingData = onboardingData.copy(location = location)
    }

    fun setCameraName(name: String) {
        onboardingData = onboardingData.copy(cameraName = name)
    }

    /**
     * Besides storing the network, records a successful WifiScanning event tagged with the serial
     * number set so far.
     */
    fun setWifiNetwork(ssid: String, bssid: String) {
        onboardingData = onboardingData.copy(cameraSSID = ssid, cameraBSSID = bssid)
        analytics.track(
            AnalyticsEvent(
                type = AnalyticsEventType.WifiScanning,
                status = AnalyticsStatus.Success,
                deviceId = onboardingData.serialNumber
            )
        )
    }

    fun setSerialNumber(serialNumber: String) {
        onboardingData = onboardingData.copy(serialNumber = serialNumber)
    }

    fun setHouse(houseName: String, houseId: String) {
        onboardingData = onboardingData.copy(houseId = houseId, houseName = houseName)
    }

    /**
     * Runs the full setup flow; each step that fails calls setError and stops, so setupState ends
     * at Failure, or at Success once the camera is online. Any throwable from the IO block is
     * caught below and reported the same way.
     */
    fun setupCamera(wifiSSID: String, wifiPassword: String) = viewModelScope.launch(coroutineDispatcher) {
        val bssid = onboardingData.cameraBSSID
        val ssid = onboardingData.cameraSSID

        // Both start empty until setWifiNetwork stores the chosen network, so this fails if none
        // was chosen.
        if (bssid.isNullOrEmpty() || ssid.isNullOrEmpty()) {
            val error = IllegalStateException("Invalid device data: bssid: $bssid \n ssid: $ssid")
            setError(exception = error)
            analytics.track(
                AnalyticsEvent(
                    type = AnalyticsEventType.WifiProvisioning,
                    status = AnalyticsStatus.Failure,
                    message = error.message,
                    deviceId = onboardingData.serialNumber,
                    doorbellId = doorbellId
                )
            )
            return@launch
        }

        try {
            // return@withContext ends the run after a failure without reaching the Success update.
            withContext(Dispatchers.IO) {
                resetSetupState()

                analytics.track(
                    AnalyticsEvent(
                        type = AnalyticsEventType.WifiProvisioning,
                        status = AnalyticsStatus.Processing,
                        deviceId = onboardingData.serialNumber,
                        doorbellId = doorbellId
                    )
                )

                LOG.info("Attempting to retrieve device public key")
                // A failed key request is not fatal: provisioning goes ahead with a null public
                // key.
                val result = when (val response = augustApiClient.getDevicePublicKey(onboardingData.serialNumber)) {
                    is ApiResult.Success -> response.value.publicKey
                    else -> null
                }

                // Exceptions from this call are not handled here and reach the outer catch.
                val eagleCameraSetupInfo = getCameraSetupInfo()

                val wifiProvisioningSucceeded = eagleWifiSetupManager.provisionWifi(
                    cameraNetwork = EagleWifiSetupManager.CameraNetwork(ssid = ssid, bssid = bssid),
                    wifiCredentials = EagleWifiSetupManager.WifiCredentials(
                        wifiSSID = wifiSSID,
                        wifiPassword = wifiPassword
                    ),
                    provisioningKey = eagleCameraSetupInfo.provisioningKey,
                    publicKey = result
                )

                if (wifiProvisioningSucceeded.not()) {
                    setError("Error during wifi provisioning for Eagle camera!")
                    analytics.track(
                        AnalyticsEvent(
                            type = AnalyticsEventType.WifiProvisioning,
                            status = AnalyticsStatus.Failure,
                            message = "Error during wifi provisioning for Eagle camera!",
                            deviceId = onboardingData.serialNumber,
                            doorbellId = doorbellId
                        )
                    )
                    return@withContext
                }

                val id = addCameraToHouse(eagleCameraSetupInfo.signature)
                // Stored before the null check, so cleanUp sees the latest id, including null when
                // registration failed.
                doorbellId = id
                if (id == null) {
                    setError("Error adding camera to house")
                    return@withContext
                }

                val isAddedToDb = addCameraToLocalDb(cameraId = id)
                if (isAddedToDb.not()) {
                    setError("Error adding camera to local DB")
                    return@withContext
                }

                // Checking camera is online
                _setupState.update { SetupState.AwaitingCameraOnlineAndOTA() }

                // Reads back the extendedTime just published, which is 0 on the first pass.
                var timeExtensionRetries =
                    (_setupState.value as? SetupState.AwaitingCameraOnlineAndOTA)?.extendedTime ?: 0
                var isCameraOnline = isCameraOnline(id)

                // Each pass publishes extendedTime one above the counter and then rereads it, so
                // the counter runs 0, 1, 2 and so on. Tracing it, the error branch is reached on
                // the pass where the counter is 6, after seven checks have failed and with
                // extendedTime published as 7. Each check can wait one minute plus a server fetch.
                while (isCameraOnline.not()) {
                    LOG.info("Bumping time extension retries counter $timeExtensionRetries")
                    _setupState.update {
                        SetupState.AwaitingCameraOnlineAndOTA(extendedTime = timeExtensionRetries + 1)
                    }

                    if (timeExtensionRetries > 5) {
                        setError("Camera refused to come online after 5 minutes")
                        return@withContext
                    }

                    timeExtensionRetries =
                        (_setupState.value as? SetupState.AwaitingCameraOnlineAndOTA)?.extendedTime ?: 0
                    isCameraOnline = isCameraOnline(id)
                }

                // doorbellId already holds this id at this point, so both values are the same.
                analytics.track(
                    AnalyticsEvent(
                        type = AnalyticsEventType.WifiProvisioning,
                        status = AnalyticsStatus.Success,
                        deviceId = onboardingData.serialNumber,
                        doorbellId = id
                    )
                )
                _setupState.update { SetupState.Success }
            }
        } catch (ex: Throwable) {
            // Also catches failures that are thrown rather than returned, reporting them as a
            // Failure state plus a failure event that carries the exception's message.
            setError("Error during camera setup", ex)
            analytics.track(
                AnalyticsEvent(
                    type = AnalyticsEventType.WifiProvisioning,
                    status = AnalyticsStatus.Failure,
                    message = ex.message,
                    deviceId = onboardingData.serialNumber,
                    doorbellId = doorbellId
                )
            )
        }
    }

    /**
     * Snapshot of the choices made during onboarding; the setters replace it through copy.
     */
    data class CameraOnboardingData(
        val serialNumber: String,
        val houseId: String,
        val houseName: String,
        val cameraName: String,
        val location: UniversalDeviceLocation?,
        val deviceSignature: String? = null,
        val cameraSSID: String? = null,
        val cameraBSSID: String? = null
    ) {
        /**
         * Ignores the signature and Wi-Fi fields, so choosing only a network leaves this true.
         * Because the data class is immutable, computing it once at construction stays accurate.
         */
        val isEmpty = serialNumber.isEmpty() &&
            houseId.isEmpty() && houseName.isEmpty() && cameraName.isEmpty() && location == null
    }

    /**
     * Tracks cleanUp progress: Connecting while deleting, Done when nothing needs removing or
     * deletion succeeded, and Offline when deletion fails.
     */
    sealed interface UiState {
        object Offline : UiState
        object Idle : UiState
        object Connecting : UiState
        object Done : UiState
    }

    /**
     * AwaitingCameraOnlineAndOTA carries extendedTime, which setupCamera raises by one for each
     * failed online check.
     */
    sealed interface SetupState {
        data class AwaitingCameraOnlineAndOTA(val extendedTime: Int = 0) : SetupState
        data class Failure(val error: Throwable) : SetupState
        object Success : SetupState
        object Reset : SetupState
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(CameraOnboardViewModel::class.java)
    }
}
