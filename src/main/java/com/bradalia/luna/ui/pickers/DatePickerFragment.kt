/*
 * Shows a platform date dialog built from the arguments that newInstance stores, and emits the
 * chosen day through a subject that callers reach via observeSelection. The initial and minimum
 * dates are stored as epoch millis, the maximum only when given, and the zone id is taken from the
 * initial date. onCreateDialog rebuilds the initial date in that zone and converts between Joda's
 * 1-based months and the dialog's 0-based months in both directions.
 */
package com.bradalia.luna.ui.pickers

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate

/** Asks for a day, from [newInstance]'s initial one and not before its minimum (nor after its maximum). */
class DatePickerFragment : DialogFragment() {
    /**
     * A PublishSubject does not replay, so a subscriber only receives picks made after it
     * subscribes to this fragment instance.
     */
    private val selection = PublishSubject.create<DateTime>()

    /** The day picked, at the start of that day in the initial date's zone. */
    fun observeSelection(): Observable<DateTime> = selection

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val zone = DateTimeZone.forID(args.getString(ZONE))
        val initial = DateTime(args.getLong(INITIAL), zone)
        // With initial March 14, Joda's monthOfYear is 3 and the dialog opens on month 2; when the
        // user picks month 2, day 20, the callback builds LocalDate(year, 3, 20).
        return DatePickerDialog(requireContext(), { _, year, month, day ->
            selection.onNext(LocalDate(year, month + 1, day).toDateTimeAtStartOfDay(zone))
        }, initial.year, initial.monthOfYear - 1, initial.dayOfMonth).apply {
            // MIN is always stored, so a lower bound is always set, but MAX is set only when
            // newInstance got a max; with a null max the dialog keeps its default upper limit.
            datePicker.minDate = args.getLong(MIN)
            if (args.containsKey(MAX)) datePicker.maxDate = args.getLong(MAX)
        }
    }

    companion object {
        private const val INITIAL = "initial"
        private const val MIN = "min"
        private const val MAX = "max"
        private const val ZONE = "zone"

        fun newInstance(initial: DateTime, min: DateTime, max: DateTime?) = DatePickerFragment().apply {
            arguments = Bundle().apply {
                putLong(INITIAL, initial.millis)
                putLong(MIN, min.millis)
                max?.let { putLong(MAX, it.millis) }
                putString(ZONE, initial.zone.id)
            }
        }
    }
}
