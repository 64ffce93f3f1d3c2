/*
 * Shows a recurring access-schedule row with seven day toggles and start and end time fields.
 * Construction labels each day view, tags every day and time view with the value it stands for,
 * and wires the click handlers. bind reflects the item's selected and enabled state, marks the
 * days listed in the rule's recurrenceDays, and formats the start and end times in the schedule's
 * time zone. A day tap flips that view and reports through onValueChanged. A time tap or a row tap
 * goes to onItemClick, and a time tap also carries its tag.
 */
package com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.view

import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import biweekly.util.DayOfWeek
import com.bradalia.luna.R
import com.bradalia.luna.databinding.Gmv2ItemLockAccessScheduleRecurringBinding
import com.bradalia.luna.orchestra.util.recycler.viewholder.BaseListItemModelViewHolder
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model.AlarmAccessScheduleListItemData
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model.AlarmAccessScheduleItemIdentifier
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model.AccessSchedule
import org.slf4j.LoggerFactory
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model.LunaListItemModelWrapper
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model.ScheduleTimeFormatter
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model.AlarmAccessScheduleTime
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model.shortDisplayName

@StabilityInferred(parameters = 0)
class RecurringViewHolder(itemView: View) : BaseListItemModelViewHolder<AlarmAccessScheduleItemIdentifier, AlarmAccessScheduleListItemData>(itemView) {
    private val binding = Gmv2ItemLockAccessScheduleRecurringBinding.bind(itemView)

    /**
     * This map is built from binding, so it must stay declared after binding, because property
     * initializers run in order.
     */
    private val dayViews = mapOf(
        DayOfWeek.SUNDAY to binding.sunday,
        DayOfWeek.MONDAY to binding.monday,
        DayOfWeek.TUESDAY to binding.tuesday,
        DayOfWeek.WEDNESDAY to binding.wednesday,
        DayOfWeek.THURSDAY to binding.thursday,
        DayOfWeek.FRIDAY to binding.friday,
        DayOfWeek.SATURDAY to binding.saturday
    )

    init {
        binding.apply {
            dayViews.forEach { (day, textView) ->
                textView.text = day.shortDisplayName()
                // This tag lets the shared handleDayClick learn which day was tapped without a
                // separate lambda for each view.
                textView.setTag(R.id.picker_tag, day)
                textView.setOnClickListener(::handleDayClick)
            }
            // START_TIME and END_TIME tags let handleTimeClick tell onItemClick which end of the
            // range was tapped.
            startTime.setTag(R.id.picker_tag, AlarmAccessScheduleTime.START_TIME)
            endTime.setTag(R.id.picker_tag, AlarmAccessScheduleTime.END_TIME)

            startTime.setOnClickListener(::handleTimeClick)
            endTime.setOnClickListener(::handleTimeClick)

            root.setOnClickListener { onItemClick() }
        }
    }

    override fun bind(listItemModel: LunaListItemModelWrapper) {
        val selected = (listItemModel.data as AlarmAccessScheduleListItemData).state.selected
        val enabled = (listItemModel.data as AlarmAccessScheduleListItemData).state.enabled
        binding.apply {
            root.isSelected = selected
            root.isClickable = enabled
            selection.visibility = if (selected) View.VISIBLE else View.GONE
            // When the row is not selected, both the selection marker and the schedule editor
            // collapse.
            accessScheduleContainer.visibility = if (selected) View.VISIBLE else View.GONE

            startTime.isEnabled = enabled
            endTime.isEnabled = enabled
            // This cast throws ClassCastException if the schedule is not Recurring, so this holder
            // must only be bound to recurring items.
            val schedule =
                (listItemModel.data as AlarmAccessScheduleListItemData).schedule as AccessSchedule.Recurring
            val accessScheduleData = schedule.rule
            val selectedDays = accessScheduleData.recurrenceDays
            // Every day is set, not just the chosen ones, so a recycled holder keeps no old state.
            // For example, with recurrenceDays {MONDAY, FRIDAY}, only those two views are selected
            // and the other five are cleared.
            dayViews.forEach { (day, textView) ->
                textView.isSelected = selectedDays.contains(day)
                textView.isClickable = enabled
            }

            val recurringZone = schedule.timeZone
            startTime.isClickable = enabled
            endTime.isClickable = enabled
            // formatTime returns a pair, and only its first element, the time text, is used here.
            // The zone labels are hidden just below.
            startTime.text = ScheduleTimeFormatter
                .formatTime(
                    accessScheduleData.startTime, recurringZone, false
                )
                .first
            endTime.text = ScheduleTimeFormatter
                .formatTime(
                    accessScheduleData.endTime, recurringZone, false
                )
                .first
            // Zone labels are always hidden on a recurring row, whatever the formatter returns.
            startTimeTimezone.visibility = hiddenVisibility
            endTimeTimezone.visibility = hiddenVisibility
        }
    }

    // Toggles the tapped day and reports its new selection state.
    private fun handleDayClick(view: View) {
        val day = view.getTag(R.id.picker_tag) as DayOfWeek
        // The new state is the inverse of the view's current flag, which bind set from
        // recurrenceDays. For example, tapping a selected MONDAY sends (MONDAY, false) before any
        // rebind.
        val isSelected = !view.isSelected
        view.isSelected = isSelected
        onValueChanged(day to isSelected, day)
    }


    private fun handleTimeClick(view: View) {
        // The tag is the START_TIME or END_TIME value set during construction.
        onItemClick(tag = view.getTag(R.id.picker_tag))
    }

    private companion object {
        val logger = LoggerFactory.getLogger(RecurringViewHolder::class.java.simpleName)
        const val hiddenVisibility = View.GONE
    }
}
