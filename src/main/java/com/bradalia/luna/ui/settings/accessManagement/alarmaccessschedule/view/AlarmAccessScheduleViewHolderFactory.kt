/*
 * Turns a view type number from the recycler into a row holder bound to the given view; the
 * numbers are the view types in AlarmAccessScheduleItemIdentifier, 1, 2 and 3.
 */
package com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.view

import android.view.View
import com.bradalia.luna.orchestra.util.recycler.ViewHolderFactory
import com.bradalia.luna.orchestra.util.recycler.viewholder.BaseListItemModelViewHolder
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model.AlarmAccessScheduleItemIdentifier
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model.AlarmAccessScheduleListItemData

/** The row of each kind of schedule (by its identifier's view type). */
class AlarmAccessScheduleViewHolderFactory :
    ViewHolderFactory<BaseListItemModelViewHolder<AlarmAccessScheduleItemIdentifier, AlarmAccessScheduleListItemData>> {
    /**
     * Any code other than 1 or 2, RECURRING's 3 included, falls to the else branch and gets a
     * recurring row.
     */
    override fun create(viewType: Int, view: View): BaseListItemModelViewHolder<AlarmAccessScheduleItemIdentifier, AlarmAccessScheduleListItemData> =
        when (viewType) {
            AlarmAccessScheduleItemIdentifier.ALWAYS.viewType -> AlwaysViewHolder(view)
            AlarmAccessScheduleItemIdentifier.TEMPORARY.viewType -> TemporaryViewHolder(view)
            else -> RecurringViewHolder(view)
        }
}
