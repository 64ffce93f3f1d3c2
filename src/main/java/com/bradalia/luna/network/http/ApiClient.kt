package com.bradalia.luna.network.http

import com.bradalia.luna.constants.GsonSingleton
import com.bradalia.luna.model.Bridge
import com.bradalia.luna.model.User
import com.bradalia.luna.orchestra.util.model.intf.AccessRequest
import com.bradalia.luna.orchestra.v1.data.AccessRequestCommand
import com.bradalia.luna.orchestra.v1.data.Description
import com.bradalia.luna.utils.gson.GsonBuilderFactory
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.rx2.await
import retrofit2.HttpException

/** The server calls as suspend functions, each through [AugustAPI]; HTTP errors throw [HttpException]. */
class ApiClient(private val api: AugustAPI) {
    private val gson = GsonBuilderFactory.getGson()

    suspend fun getCurrentUser(): User {
        val response = api.getCurrentUser().await()
        if (!response.isSuccessful) throw HttpException(response)
        return User(GsonSingleton.get().fromJson(response.body()!!.charStream(), User.UserInfo::class.java))
    }

    suspend fun getBridge(bridgeId: String): Bridge = Bridge().also { it._id = bridgeId }.getBridgeInfo().await()

    suspend fun getAccessRequests(): List<AccessRequest> =
        gson.fromJson(api.getAccessRequests().await(), object : TypeToken<List<AccessRequest>>() {}.type)

    suspend fun getAccessRequest(requestId: String): AccessRequest =
        gson.fromJson(api.getAccessRequest(requestId).await(), AccessRequest::class.java)

    suspend fun updateAccessRequest(requestId: String, command: AccessRequestCommand): AccessRequest =
        gson.fromJson(api.updateAccessRequest(requestId, gson.toJsonTree(command)).await(), AccessRequest::class.java)

    suspend fun getLockInstructions(lockId: String): Description =
        gson.fromJson(api.getLockInstructions(lockId).await(), Description::class.java)

    suspend fun saveLockInstructions(lockId: String, description: Description) {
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

    /** Adds a camera that has joined the home Wi-Fi to a house; the server answers with its id. */
    suspend fun addDoorbell(
        deviceSerialNumber: String,
        name: String,
        houseID: String,
        lockId: String?,
        signature: String,
        timeZone: String,
    ): ApiResult<AddDoorbellResponse> = ApiResult.of {
        val info = mapOf("serialNumber" to deviceSerialNumber, "name" to name, "LockID" to lockId, "signature" to signature, "timeZone" to timeZone)
        AddDoorbellResponse(api.addDoorbellToHouse(houseID, info.filterValues { it != null } as Map<String, Any>).await().get("doorbellID").asString)
    }

    suspend fun getDevicePublicKey(serialNumber: String): ApiResult<DevicePublicKeyResponse> = ApiResult.of {
        DevicePublicKeyResponse(api.getDevicePublicKey(serialNumber).await().get("publicKey").asString)
    }

    data class AddDoorbellResponse(val id: String)

    data class DevicePublicKeyResponse(val publicKey: String)
}
