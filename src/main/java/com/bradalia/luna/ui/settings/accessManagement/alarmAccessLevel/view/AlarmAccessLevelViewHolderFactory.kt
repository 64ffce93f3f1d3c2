/*
 * Supplies the recycler utility with holders for the access-level list. create ignores viewType,
 * so whatever view the adapter inflates for any row is wrapped in the same holder typed by the
 * access-level row identifier and data.
 */
package com.bradalia.luna.ui.settings.accessManagement.alarmAccessLevel.view

import android.view.View
import com.bradalia.luna.orchestra.util.recycler.ViewHolderFactory
import com.bradalia.luna.orchestra.util.recycler.viewholder.BaseListItemModelViewHolder
import com.bradalia.luna.ui.settings.accessManagement.alarmAccessLevel.model.AccessLevelItemIdentifier
import com.bradalia.luna.ui.settings.accessManagement.alarmAccessLevel.model.AccessLevelListItemData

/** Every access-level row is an [AlarmAccessLevelViewHolder]. */
class AlarmAccessLevelViewHolderFactory : ViewHolderFactory<BaseListItemModelViewHolder<AccessLevelItemIdentifier, AccessLevelListItemData>> {
    override fun create(viewType: Int, view: View): BaseListItemModelViewHolder<AccessLevelItemIdentifier, AccessLevelListItemData> =
        AlarmAccessLevelViewHolder(view)
}
