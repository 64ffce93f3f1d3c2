package com.bradalia.luna.alarms.deviceSettings

import com.bradalia.luna.alarms.model.AlarmHub
import com.bradalia.luna.repository.AlarmRepository

/** Reads the hub again, so the screens showing it get its latest settings. */
suspend fun CollectHubUpdatesEffect(hub: AlarmHub) {
    if (hub.ID.isNotEmpty()) {
        AlarmRepository().getAlarmHub(hub.ID)
    }
}
