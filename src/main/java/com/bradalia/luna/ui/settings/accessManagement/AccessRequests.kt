package com.bradalia.luna.ui.settings.accessManagement

import com.bradalia.luna.alarms.model.AlarmHub
import com.bradalia.luna.model.User
import com.bradalia.luna.network.http.AugustAPIRestAdapter
import com.bradalia.luna.ui.settings.accessManagement.alarmAccessLevel.model.AccessLevel
import io.reactivex.Single

/** Changes of a user's access sent to the server. */
object AccessRequests {

    /**
     * Gives [user] the [role] on [hub] (no role takes its access away); nothing is sent when the user
     * already has it, as [wasOwner] and [wasGuest] tell. [schedule] (a time rule) has no part
     * for a hub and the alarm screens pass none. Answers true once done.
     */
    fun changeAccessLevel(hub: AlarmHub, user: User, schedule: Any?, role: AlarmHub.Role?, wasOwner: Boolean, wasGuest: Boolean): Single<Boolean> {
        val api = AugustAPIRestAdapter.getAugustAPI()
        val request = when (role) {
            AlarmHub.Role.OWNER -> if (wasOwner) null else api.setHubUserType(hub.ID, user.userID, AccessLevel.OWNER.level)
            AlarmHub.Role.GUEST -> if (wasGuest) null else api.setHubUserType(hub.ID, user.userID, AccessLevel.GUEST.level)
            null -> if (wasOwner || wasGuest) api.removeHubUser(hub.ID, user.userID) else null
        }
        return request?.map { true } ?: Single.just(true)
    }
}
