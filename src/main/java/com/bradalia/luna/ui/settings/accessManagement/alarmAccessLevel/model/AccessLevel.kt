package com.bradalia.luna.ui.settings.accessManagement.alarmAccessLevel.model

/** A user's access level on a device; [level] is the user type the server lists for it. */
enum class AccessLevel(val level: String) {
    OWNER("superuser"),
    GUEST("user"),
    NONE(""),
}

/** The rows of the access-level list, one per level. */
enum class AccessLevelItemIdentifier { ID_OWNER, ID_GUEST, ID_NONE }

/** What an access-level row shows. */
sealed class AccessLevelListItemData {
    data class AccessLevelItemData(val accessLevel: AccessLevel, val state: ItemState) : AccessLevelListItemData()
}

/** A row's state: checked, and whether the user may pick it. */
data class ItemState(val isSelected: Boolean, private val enabled: Boolean) {
    fun isEnable() = enabled
}
