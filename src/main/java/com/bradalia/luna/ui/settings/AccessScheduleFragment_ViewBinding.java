/*
 * Binds an AccessScheduleFragment to its view. It fills fields for three schedule choice cells and
 * their check marks, for the recurring and temporary start and end times and dates, and for two
 * view lists. No listeners are attached, so this binding sets up no interaction with these views.
 * unbind nulls every field, including both lists, and throws IllegalStateException if the binding
 * was already released.
 */
package com.bradalia.luna.ui.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class AccessScheduleFragment_ViewBinding implements Unbinder {
  public AccessScheduleFragment target;

  @UiThread
  public AccessScheduleFragment_ViewBinding(AccessScheduleFragment target, View source) {
    this.target = target;

    // A lookup throws IllegalStateException with the quoted field name if the id is missing or the
    // view is not the named type; any fields bound before that point stay set.
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinator_layout_fas, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.alwaysCell = Utils.findRequiredViewAsType(source, R.id.access_schedule_always_cell, "field 'alwaysCell'", RelativeLayout.class);
    target.alwaysCellCheckedIndicator = Utils.findRequiredViewAsType(source, R.id.access_schedule_always_checked, "field 'alwaysCellCheckedIndicator'", ImageView.class);
    target.recurringCell = Utils.findRequiredViewAsType(source, R.id.access_schedule_recurring_cell, "field 'recurringCell'", RelativeLayout.class);
    target.recurringCellCheckedIndicator = Utils.findRequiredViewAsType(source, R.id.access_schedule_recurring_checked, "field 'recurringCellCheckedIndicator'", ImageView.class);
    target.tempCell = Utils.findRequiredViewAsType(source, R.id.access_schedule_temp_cell, "field 'tempCell'", RelativeLayout.class);
    target.tempCellCheckedIndicator = Utils.findRequiredViewAsType(source, R.id.access_schedule_temp_checked, "field 'tempCellCheckedIndicator'", ImageView.class);
    target.recEndTimeField = Utils.findRequiredViewAsType(source, R.id.access_schedule_rec_end_time, "field 'recEndTimeField'", TextView.class);
    target.recStartTimeField = Utils.findRequiredViewAsType(source, R.id.access_schedule_rec_start_time, "field 'recStartTimeField'", TextView.class);
    // The start and end containers are LinearLayouts bound as recStartButton and recEndButton;
    // here they are plain views with no click listener.
    target.recStartButton = Utils.findRequiredViewAsType(source, R.id.access_schedule_rec_start_container, "field 'recStartButton'", LinearLayout.class);
    target.recEndButton = Utils.findRequiredViewAsType(source, R.id.access_schedule_rec_end_container, "field 'recEndButton'", LinearLayout.class);
    // The same timezone message view is also the third entry of timezoneViews below, so changes
    // made through either field reach one widget.
    target.timezoneMessage = Utils.findRequiredViewAsType(source, R.id.access_schedule_timezone_msg, "field 'timezoneMessage'", TextView.class);
    target.tempEndDateField = Utils.findRequiredViewAsType(source, R.id.access_schedule_temp_end_date, "field 'tempEndDateField'", TextView.class);
    target.tempEndTimeField = Utils.findRequiredViewAsType(source, R.id.access_schedule_temp_end_time, "field 'tempEndTimeField'", TextView.class);
    target.tempStartDateField = Utils.findRequiredViewAsType(source, R.id.access_schedule_temp_start_date, "field 'tempStartDateField'", TextView.class);
    target.tempStartTimeField = Utils.findRequiredViewAsType(source, R.id.access_schedule_temp_start_time, "field 'tempStartTimeField'", TextView.class);
    // Because findRequiredViewAsType throws instead of returning null, listFilteringNull never
    // drops an entry. dayButtons always holds seven views, from index 0 for Sunday through index 6
    // for Saturday, so dayButtons.get(3) is the Wednesday button.
    target.dayButtons = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, R.id.access_schedule_rec_sunday_button, "field 'dayButtons'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.access_schedule_rec_monday_button, "field 'dayButtons'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.access_schedule_rec_tuesday_button, "field 'dayButtons'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.access_schedule_rec_wednesday_button, "field 'dayButtons'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.access_schedule_rec_thursday_button, "field 'dayButtons'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.access_schedule_rec_friday_button, "field 'dayButtons'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.access_schedule_rec_saturday_button, "field 'dayButtons'", TextView.class));
    // Holds three views in this order: the recurring start zone, the recurring end zone, then the
    // shared timezone message. Index 2 is the same object as timezoneMessage.
    target.timezoneViews = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, R.id.access_schedule_rec_start_tz, "field 'timezoneViews'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.access_schedule_rec_end_tz, "field 'timezoneViews'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.access_schedule_timezone_msg, "field 'timezoneViews'", TextView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    AccessScheduleFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling this.target first makes a second unbind fail the check above, even though the
    // fragment's fields are cleared afterwards.
    this.target = null;

    target.coordinatorLayout = null;
    target.alwaysCell = null;
    target.alwaysCellCheckedIndicator = null;
    target.recurringCell = null;
    target.recurringCellCheckedIndicator = null;
    target.tempCell = null;
    target.tempCellCheckedIndicator = null;
    target.recEndTimeField = null;
    target.recStartTimeField = null;
    target.recStartButton = null;
    target.recEndButton = null;
    target.timezoneMessage = null;
    target.tempEndDateField = null;
    target.tempEndTimeField = null;
    target.tempStartDateField = null;
    target.tempStartTimeField = null;
    // Clearing the list fields drops the whole lists; the views inside them are not touched.
    target.dayButtons = null;
    target.timezoneViews = null;
  }
}
