package com.bradalia.luna.repository

import com.bradalia.luna.alarms.data.dto.CredentialsResponse
import com.bradalia.luna.alarms.hub_setup.HubSetupRequest
import com.bradalia.luna.alarms.model.AlarmHub
import com.bradalia.luna.alarms.model.HubUserAccess
import com.bradalia.luna.network.http.ApiClient
import com.bradalia.luna.network.http.ApiResult
import com.bradalia.luna.network.http.AugustAPIRestAdapter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** Alarm hubs on the server; every hub read or changed is also published on [hubUpdates]. */
class AlarmRepository(private val api: ApiClient = ApiClient(AugustAPIRestAdapter.getAugustAPI())) {

    /** The hub, or null when it can't be read (none under this id, or the call failed); cancellation is passed on. */
    suspend fun getAlarmHub(hubId: String): AlarmHub? =
        when (val read = ApiResult.of { api.getHub(hubId) }) { is ApiResult.Success -> read.value; else -> null }?.also { known[it.ID] = it; updates.emit(it) }

    /** A user's access to a hub, as the hub last read listed it; null if not a user of it. */
    fun getCredentials(hubId: String, userId: String): HubUserAccess? =
        known[hubId]?.users?.get(userId)?.let { HubUserAccess(it.UserType) }

    suspend fun createHub(request: HubSetupRequest): AlarmHub = api.createHub(request).also { updates.emit(it) }

    suspend fun updateHub(hub: AlarmHub): AlarmHub = api.updateHub(hub).also { updates.emit(it) }

    suspend fun removeHub(hubId: String) = api.deleteHub(hubId)

    /** The areas a credential arms, and the same ones it disarms. */
    suspend fun setCredentialAreas(credentialId: String, areaIds: List<String>): CredentialsResponse {
        val areas = JsonArray().apply { areaIds.forEach { add(it) } }
        return api.updateCredentials(credentialId, JsonObject().apply { add("areaArm", areas); add("areaDisarm", areas) })
    }

    companion object {
        private val known = java.util.concurrent.ConcurrentHashMap<String, AlarmHub>()
        private val updates = MutableSharedFlow<AlarmHub>(extraBufferCapacity = 16)

        val hubUpdates: SharedFlow<AlarmHub> get() = updates
    }
}
