/*
 * Shows a platform time dialog that opens at the hour and minute newInstance stores, and emits the
 * chosen hour and minute as a LocalTime through a non-replaying subject that callers get from
 * observeSelection.
 */
package com.bradalia.luna.ui.pickers

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.format.DateFormat
import androidx.fragment.app.DialogFragment
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import org.joda.time.LocalTime

/** Asks for a time of day, from [newInstance]'s initial one. */
class TimePickerFragment : DialogFragment() {
    private val selection = PublishSubject.create<LocalTime>()

    fun observeSelection(): Observable<LocalTime> = selection

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // The dialog follows the device's 12/24-hour setting. The result has no seconds, so a
        // LocalTime of 09:30:45 comes back as 09:30 even when left unchanged.
        return TimePickerDialog(requireContext(), { _, hour, minute -> selection.onNext(LocalTime(hour, minute)) },
            args.getInt(HOUR), args.getInt(MINUTE), DateFormat.is24HourFormat(requireContext()))
    }

    companion object {
        private const val HOUR = "hour"
        private const val MINUTE = "minute"

        fun newInstance(initial: LocalTime) = TimePickerFragment().apply {
            arguments = Bundle().apply {
                putInt(HOUR, initial.hourOfDay)
                putInt(MINUTE, initial.minuteOfHour)
            }
        }
    }
}
