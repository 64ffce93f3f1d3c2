/*
 * Shows a temporary access-schedule row, bounded by a start and an end, with date and time fields
 * for each. Construction tags each of the four fields with its AlarmAccessScheduleDate or
 * AlarmAccessScheduleTime value. All four route through handleDateClick, which forwards the tag to
 * onItemClick, while a row tap calls onItemClick with no tag. bind casts the schedule to
 * AccessSchedule.Temporary and formats the rule's start and end in the schedule's time zone. It
 * shows a zone label beside a time only when the formatter returns one.
 */
package com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.view

import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import com.bradalia.luna.R
import com.bradalia.luna.databinding.Gmv2ItemLockAccessScheduleTemporaryBinding
import com.bradalia.luna.orchestra.util.recycler.viewholder.BaseListItemModelViewHolder
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model.AlarmAccessScheduleListItemData
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model.AlarmAccessScheduleItemIdentifier
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model.AccessSchedule
import org.slf4j.LoggerFactory
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model.LunaListItemModelWrapper
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model.AlarmAccessScheduleDate
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model.ScheduleTimeFormatter
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model.AlarmAccessScheduleTime

@StabilityInferred(parameters = 0)
class TemporaryViewHolder(itemView: View) : BaseListItemModelViewHolder<AlarmAccessScheduleItemIdentifier, AlarmAccessScheduleListItemData>(itemView) {
    private val binding = Gmv2ItemLockAccessScheduleTemporaryBinding.bind(itemView)

    init {
        binding.apply {
            startDate.setTag(R.id.picker_tag, AlarmAccessScheduleDate.START_DATE)
            endDate.setTag(R.id.picker_tag, AlarmAccessScheduleDate.END_DATE)
            startTime.setTag(R.id.picker_tag, AlarmAccessScheduleTime.START_TIME)
            endTime.setTag(R.id.picker_tag, AlarmAccessScheduleTime.END_TIME)

            startDate.setOnClickListener(::handleDateClick)
            endDate.setOnClickListener(::handleDateClick)
            // Time fields share the date handler; their AlarmAccessScheduleTime tag, not the handler,
            // tells them apart.
            startTime.setOnClickListener(::handleDateClick)
            endTime.setOnClickListener(::handleDateClick)
            root.setOnClickListener { onItemClick() }
        }
    }

    override fun bind(listItemModel: LunaListItemModelWrapper) {
        // This cast throws ClassCastException if the schedule is not Temporary, so this holder
        // must only be bound to temporary items.
        val accessScheduleData =
            (listItemModel.data as AlarmAccessScheduleListItemData).schedule as AccessSchedule.Temporary
        val enabled = (listItemModel.data as AlarmAccessScheduleListItemData).state.enabled
        val selected = (listItemModel.data as AlarmAccessScheduleListItemData).state.selected
        val temporaryZone =
            ((listItemModel.data as AlarmAccessScheduleListItemData).schedule as AccessSchedule.Temporary).timeZone
        val startsAt = accessScheduleData.rule.startTime
        // formatTimeWithZone returns a pair. The first element is the time text and the second is
        // a zone label that may be null; both are used below.
        val startDateTime = ScheduleTimeFormatter.formatTimeWithZone(startsAt, temporaryZone)
        val endsAt = accessScheduleData.rule.endTime
        val endDateTime = ScheduleTimeFormatter.formatTimeWithZone(endsAt, temporaryZone)
        binding.apply {
            // The fields are filled even when the row is not selected; selection only controls
            // whether the editor and marker are visible.
            accessScheduleContainer.visibility = if (selected) View.VISIBLE else View.GONE
            selection.visibility = if (selected) View.VISIBLE else View.GONE

            // When enabled is false, the row and all four fields stop taking taps, so no picker
            // tag reaches onItemClick.
            root.isClickable = enabled
            startDate.isClickable = enabled
            endDate.isClickable = enabled
            startTime.isClickable = enabled
            endTime.isClickable = enabled

            // Dates and times are formatted with the same temporaryZone, so the date and time
            // shown for each end come from one zone.
            startDate.text = ScheduleTimeFormatter.formatDate(startsAt, temporaryZone)
            endDate.text = ScheduleTimeFormatter.formatDate(endsAt, temporaryZone)
            startTime.text = startDateTime.first
            endTime.text = endDateTime.first

            // When the label is null, the view is hidden and keeps its old text, which is harmless
            // while it stays GONE. Otherwise the text is set and the view shown. For example, a
            // null start label with a non-null end label shows only the end label.
            startTimeTimezone.visibility = startDateTime.second?.let {
                startTimeTimezone.text = it
                View.VISIBLE
            } ?: hiddenVisibility
            endTimeTimezone.visibility = endDateTime.second?.let {
                endTimeTimezone.text = it
                View.VISIBLE
            } ?: hiddenVisibility

            root.isSelected = selected
        }
    }

    private fun handleDateClick(view: View) {
        // The tag is one of the four values set during construction. It tells the receiver both
        // date from time and start from end.
        onItemClick(tag = view.getTag(R.id.picker_tag))
    }

    private companion object {
        val logger = LoggerFactory.getLogger(TemporaryViewHolder::class.java.simpleName)
        const val hiddenVisibility = View.GONE
    }
}
