package com.bradalia.luna.repository

import com.bradalia.luna.alarms.hub_setup.HubSetupRequest
import com.bradalia.luna.alarms.model.AlarmHub
import com.bradalia.luna.network.http.ApiClient
import com.bradalia.luna.network.http.AugustAPIRestAdapter
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** Alarm hubs on the server; every hub read or changed is also published on [hubUpdates]. */
class AlarmRepository(private val api: ApiClient = ApiClient(AugustAPIRestAdapter.getAugustAPI())) {

    /** The hub, or null when the server has none under this id. */
    suspend fun getAlarmHub(hubId: String): AlarmHub? =
        runCatching { api.getHub(hubId) }.getOrNull()?.also { updates.emit(it) }

    suspend fun createHub(request: HubSetupRequest): AlarmHub = api.createHub(request).also { updates.emit(it) }

    suspend fun updateHub(hub: AlarmHub): AlarmHub = api.updateHub(hub).also { updates.emit(it) }

    suspend fun removeHub(hubId: String) = api.deleteHub(hubId)

    companion object {
        private val updates = MutableSharedFlow<AlarmHub>(extraBufferCapacity = 16)

        val hubUpdates: SharedFlow<AlarmHub> get() = updates
    }
}
