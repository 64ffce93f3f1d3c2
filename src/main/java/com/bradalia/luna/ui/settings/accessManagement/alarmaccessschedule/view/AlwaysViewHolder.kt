/*
 * Shows the "at all times" access-schedule option as a fixed row. Construction sets the title, the
 * icon and the click handling once. bind only changes the icon's visibility and the selected and
 * enabled flags, based on the item's state. A tap anywhere on the row goes to onItemClick from the
 * base holder.
 */
package com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.view

import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import com.bradalia.luna.R
import com.bradalia.luna.databinding.Gmv2ItemTitleValueLinkBinding
import com.bradalia.luna.orchestra.util.recycler.viewholder.BaseListItemModelViewHolder
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model.AlarmAccessScheduleListItemData
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model.AlarmAccessScheduleItemIdentifier
import org.slf4j.LoggerFactory
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model.LunaListItemModelWrapper

@StabilityInferred(parameters = 0)
class AlwaysViewHolder(itemView: View) : BaseListItemModelViewHolder<AlarmAccessScheduleItemIdentifier, AlarmAccessScheduleListItemData>(itemView) {
    private val binding = Gmv2ItemTitleValueLinkBinding.bind(itemView)

    init {
        binding.apply {
            // The value text is never used for this option. Only the title and the icon appear,
            // and bind decides whether the icon is shown.
            valueText.visibility = View.GONE
            title.setText(R.string.gmv2_settings_access_schedule_at_all_times)
            valueImage.setImageResource(R.drawable.gmv2_ic_success)
            // The listener is set once here and bind never touches it, so one listener serves
            // every item this holder is recycled for.
            root.setOnClickListener { onItemClick() }
        }
    }

    override fun bind(listItemModel: LunaListItemModelWrapper) {
        // Throws ClassCastException if the model value is not an AlarmAccessScheduleListItemData.
        val selected = (listItemModel.data as AlarmAccessScheduleListItemData).state.selected
        val enabled = (listItemModel.data as AlarmAccessScheduleListItemData).state.enabled
        with(binding) {
            // The icon is shown only for the selected option. For example, selected=false makes it
            // GONE, so it takes no space in the row.
            valueImage.visibility = if (selected) View.VISIBLE else View.GONE
            title.isSelected = selected
            title.isEnabled = enabled
            root.isSelected = selected
            // When enabled is false the row stops taking taps, so onItemClick is not reached. The
            // title is also drawn in its disabled state.
            root.isClickable = enabled
        }
    }

    private companion object {
        val logger = LoggerFactory.getLogger(AlwaysViewHolder::class.java.simpleName)
    }
}
