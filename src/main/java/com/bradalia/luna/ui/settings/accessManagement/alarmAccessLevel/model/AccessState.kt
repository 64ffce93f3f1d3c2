/*
 * Holds a user's current access level, an optionally picked new level, and the three list rows
 * built from them. The Builder collects one enabled flag per level. build then emits owner, guest
 * and none rows in that fixed order and marks as selected the row matching the new level, or the
 * current level when nothing new was picked.
 */
package com.bradalia.luna.ui.settings.accessManagement.alarmAccessLevel.model

import com.bradalia.luna.orchestra.util.recycler.ListItemModel

/** The level a user has, the level newly picked (if any), and the rows offering owner, guest and none. */
class AccessState private constructor(
    val currentAccessLevel: AccessLevel,
    val newAccessLevel: AccessLevel?,
    val listItems: List<ListItemModel<AccessLevelItemIdentifier, AccessLevelListItemData>>,
) {
    class Builder(private val current: AccessLevel, private val new: AccessLevel?) {
        /**
         * A level whose setter is never called falls back to false in build, so its row shows as
         * disabled.
         */
        private val enabled = HashMap<AccessLevel, Boolean>()

        fun setOwnerEnabled(value: Boolean) = apply { enabled[AccessLevel.OWNER] = value }

        fun setGuestEnabled(value: Boolean) = apply { enabled[AccessLevel.GUEST] = value }

        fun setNoneEnabled(value: Boolean) = apply { enabled[AccessLevel.NONE] = value }

        fun build(): AccessState {
            // With current GUEST and new NONE, only the NONE row is selected. With current GUEST
            // and new null, the GUEST row is selected.
            val shown = new ?: current
            val rows = listOf(
                AccessLevelItemIdentifier.ID_OWNER to AccessLevel.OWNER,
                AccessLevelItemIdentifier.ID_GUEST to AccessLevel.GUEST,
                AccessLevelItemIdentifier.ID_NONE to AccessLevel.NONE,
            ).map { (id, level) ->
                ListItemModel<AccessLevelItemIdentifier, AccessLevelListItemData>(
                    id,
                    AccessLevelListItemData.AccessLevelItemData(level, ItemState(level == shown, enabled[level] ?: false)),
                )
            }
            return AccessState(current, new, rows)
        }
    }
}
