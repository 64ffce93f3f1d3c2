/*
 * Exposes server calls as coroutine functions over the Rx-based AugustAPI. The suspend functions
 * await the call's Single or Completable, and most convert the returned JsonObject into a model
 * with the Gson from GsonBuilderFactory, sending request objects as toJsonTree bodies.
 * getCurrentUser reads a raw body instead and raises HttpException itself on an error status.
 * addDoorbell and getDevicePublicKey catch failures into ApiResult, while the rest let exceptions
 * reach the caller, and getQuestionnaire blocks its thread.
 */
package com.bradalia.luna.network.http

import com.bradalia.luna.alarms.data.dto.CredentialsResponse
import com.bradalia.luna.alarms.hub_setup.HubSetupRequest
import com.bradalia.luna.alarms.model.AlarmHub
import com.bradalia.luna.constants.GsonSingleton
import com.bradalia.luna.model.Bridge
import com.bradalia.luna.model.SetupResourcesResponse
import com.bradalia.luna.model.User
import com.bradalia.luna.orchestra.util.model.intf.AccessRequest
import com.bradalia.luna.orchestra.v1.data.AccessRequestCommand
import com.bradalia.luna.orchestra.v1.data.Description
import com.bradalia.luna.utils.gson.GsonBuilderFactory
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.rx2.await
import retrofit2.HttpException

/** The server calls as suspend functions, each through [AugustAPI]; HTTP errors throw [HttpException]. */
class ApiClient(private val api: AugustAPI) {
    /**
     * This Gson handles every conversion here except getCurrentUser, which uses GsonSingleton.
     */
    private val gson = GsonBuilderFactory.getGson()

    suspend fun getCurrentUser(): User {
        val response = api.getCurrentUser().await()
        if (!response.isSuccessful) throw HttpException(response)
        // use closes the body once the stream is read, even if parsing throws.
        return response.body()!!.use { User(GsonSingleton.get().fromJson(it.charStream(), User.UserInfo::class.java)) }
    }

    /**
     * Builds a Bridge holding only its id and lets it load its own details.
     */
    suspend fun getBridge(bridgeId: String): Bridge = Bridge().also { it._id = bridgeId }.getBridgeInfo().await()

    /**
     * The TypeToken keeps the element type, so Gson builds AccessRequest items instead of generic
     * maps.
     */
    suspend fun getAccessRequests(): List<AccessRequest> =
        gson.fromJson(api.getAccessRequests().await(), object : TypeToken<List<AccessRequest>>() {}.type)

    suspend fun getAccessRequest(requestId: String): AccessRequest =
        gson.fromJson(api.getAccessRequest(requestId).await(), AccessRequest::class.java)

    /**
     * The command is turned into a JSON tree with the same Gson before it is sent.
     */
    suspend fun updateAccessRequest(requestId: String, command: AccessRequestCommand): AccessRequest =
        gson.fromJson(api.updateAccessRequest(requestId, gson.toJsonTree(command)).await(), AccessRequest::class.java)

    suspend fun getLockInstructions(lockId: String): Description =
        gson.fromJson(api.getLockInstructions(lockId).await(), Description::class.java)

    suspend fun saveLockInstructions(lockId: String, description: Description) {
        // The server's answer is awaited only for success or failure and then dropped.
        api.putLockInstructions(lockId, gson.toJsonTree(description)).await()
    }

    suspend fun deleteLockInstructions(lockId: String) {
        api.deleteLockInstructions(lockId).await()
    }

    suspend fun enroll(userId: String) {
        api.enrollInOrchestra(userId).await()
    }

    /** The questionnaire document with its id; call it off the main thread. */
    fun getQuestionnaire(questionnaireId: String): com.google.gson.JsonObject = api.getQuestionnaire(questionnaireId).blockingGet()

    /**
     * asJsonObject requires the request to serialize to a JSON object; any other JSON shape throws
     * before the call is made.
     */
    suspend fun createHub(request: HubSetupRequest): AlarmHub =
        gson.fromJson(api.createHub(gson.toJsonTree(request).asJsonObject).await(), AlarmHub::class.java)

    suspend fun getHub(hubId: String): AlarmHub = gson.fromJson(api.getHub(hubId).await(), AlarmHub::class.java)

    /**
     * The path comes from hub.ID and the whole hub goes as the body, so every serialized field is
     * sent.
     */
    suspend fun updateHub(hub: AlarmHub): AlarmHub =
        gson.fromJson(api.updateHub(hub.ID, gson.toJsonTree(hub).asJsonObject).await(), AlarmHub::class.java)

    suspend fun deleteHub(hubId: String) {
        api.deleteHub(hubId).await()
    }

    suspend fun getUserCredentials(hubId: String, userId: String): CredentialsResponse =
        gson.fromJson(api.getHubUserCredentials(hubId, userId).await(), CredentialsResponse::class.java)

    suspend fun updateUserCredentials(hubId: String, userId: String, body: JsonObject): CredentialsResponse =
        gson.fromJson(api.updateHubUserCredentials(hubId, userId, body).await(), CredentialsResponse::class.java)

    suspend fun deleteUserCredential(hubId: String, userId: String, type: String): CredentialsResponse =
        gson.fromJson(api.deleteHubUserCredential(hubId, userId, type).await(), CredentialsResponse::class.java)

    suspend fun getCredentials(credentialId: String): CredentialsResponse =
        gson.fromJson(api.getHubCredentials(credentialId).await(), CredentialsResponse::class.java)

    suspend fun updateCredentials(credentialId: String, body: JsonObject): CredentialsResponse =
        gson.fromJson(api.updateHubCredentials(credentialId, body).await(), CredentialsResponse::class.java)

    suspend fun addHubDevice(hubId: String, serial: String): AlarmHub = gson.fromJson(api.addHubDevice(hubId, serial).await(), AlarmHub::class.java)

    suspend fun removeHubDevice(hubId: String, serial: String): AlarmHub = gson.fromJson(api.removeHubDevice(hubId, serial).await(), AlarmHub::class.java)

    /**
     * Schedules pass through as raw JSON in both directions.
     */
    suspend fun getHubUserSchedule(hubId: String, userId: String): JsonObject = api.getHubUserSchedule(hubId, userId).await()

    suspend fun setHubUserSchedule(hubId: String, userId: String, schedule: JsonObject): JsonObject =
        api.setHubUserSchedule(hubId, userId, schedule).await()

    /** Adds a camera that has joined the home Wi-Fi to a house; the server answers with its id. */
    suspend fun addDoorbell(
        deviceSerialNumber: String,
        name: String,
        houseID: String,
        lockId: String?,
        signature: String,
        timeZone: String,
    ): ApiResult<AddDoorbellResponse> = ApiResult.of {
        // lockId may be null; its entry is dropped below, so the body then has no LockID key.
        val info = mapOf("serialNumber" to deviceSerialNumber, "name" to name, "LockID" to lockId, "signature" to signature, "timeZone" to timeZone)
        // filterValues removes the null entry, which is what makes the cast to non-null values
        // hold; an answer without doorbellID throws inside of and ends as a Failure.
        AddDoorbellResponse(api.addDoorbellToHouse(houseID, info.filterValues { it != null } as Map<String, Any>).await().get("doorbellID").asString)
    }

    suspend fun getDevicePublicKey(serialNumber: String): ApiResult<DevicePublicKeyResponse> = ApiResult.of {
        // A missing publicKey likewise ends as a Failure rather than an exception to the caller.
        DevicePublicKeyResponse(api.getDevicePublicKey(serialNumber).await().get("publicKey").asString)
    }

    /** A device's setup material by its serial number; a serial the server doesn't know, or that is registered, fails. */
    suspend fun getSetupResources(serialNumber: String): SetupResourcesResponse =
        gson.fromJson(api.getDeviceResources(null, serialNumber, null).await(), SetupResourcesResponse::class.java)

    data class AddDoorbellResponse(val id: String)

    data class DevicePublicKeyResponse(val publicKey: String)
}
