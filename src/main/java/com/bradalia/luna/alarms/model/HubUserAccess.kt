package com.bradalia.luna.alarms.model

import com.bradalia.luna.ui.settings.accessManagement.alarmAccessLevel.model.AccessLevel

/** A user's access to a hub from the user type the hub lists: owners may be (and make) owners, guests only use it. */
class HubUserAccess(userType: String?) {
    val accessLevels: List<String> = listOfNotNull(userType)

    val canBeOwner: Boolean get() = AccessLevel.OWNER.level in accessLevels

    /** Has a guest's access. */
    val isGuest: Boolean get() = AccessLevel.GUEST.level in accessLevels
}
