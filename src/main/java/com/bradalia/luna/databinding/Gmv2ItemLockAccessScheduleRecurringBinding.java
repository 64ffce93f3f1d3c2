/*
 * Holds the views of the recurring access-schedule row: a LinearLayout root, day labels for Sunday
 * through Saturday, start and end times with a time-zone label each, a selection image and an
 * inner container. bind wraps a view that is already inflated, and the private constructor looks
 * up each child with findViewById, which searches the root and everything under it. Nothing checks
 * the results, so a field marked NonNull is null when the layout lacks that id.
 */
package com.bradalia.luna.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.bradalia.luna.R;

/** View binding of gmv2_item_lock_access_schedule_recurring: the recurring schedule row, its week days and times. */
public final class Gmv2ItemLockAccessScheduleRecurringBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView sunday;

  @NonNull
  public final TextView monday;

  @NonNull
  public final TextView tuesday;

  @NonNull
  public final TextView wednesday;

  @NonNull
  public final TextView thursday;

  @NonNull
  public final TextView friday;

  @NonNull
  public final TextView saturday;

  @NonNull
  public final TextView startTime;

  @NonNull
  public final TextView endTime;

  @NonNull
  public final TextView startTimeTimezone;

  @NonNull
  public final TextView endTimeTimezone;

  @NonNull
  public final ImageView selection;

  @NonNull
  public final LinearLayout accessScheduleContainer;

  private Gmv2ItemLockAccessScheduleRecurringBinding(@NonNull View rootView) {
    // The root is cast without a check, so bind throws ClassCastException for a view that is not a
    // LinearLayout.
    this.rootView = (LinearLayout) rootView;
    this.sunday = rootView.findViewById(R.id.sunday);
    this.monday = rootView.findViewById(R.id.monday);
    this.tuesday = rootView.findViewById(R.id.tuesday);
    this.wednesday = rootView.findViewById(R.id.wednesday);
    this.thursday = rootView.findViewById(R.id.thursday);
    this.friday = rootView.findViewById(R.id.friday);
    this.saturday = rootView.findViewById(R.id.saturday);
    this.startTime = rootView.findViewById(R.id.startTime);
    this.endTime = rootView.findViewById(R.id.endTime);
    this.startTimeTimezone = rootView.findViewById(R.id.startTimeTimezone);
    this.endTimeTimezone = rootView.findViewById(R.id.endTimeTimezone);
    this.selection = rootView.findViewById(R.id.selection);
    this.accessScheduleContainer = rootView.findViewById(R.id.accessScheduleContainer);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Gmv2ItemLockAccessScheduleRecurringBinding bind(@NonNull View rootView) {
    // Each call builds a new binding and repeats all thirteen lookups, because nothing is cached
    // on the view.
    return new Gmv2ItemLockAccessScheduleRecurringBinding(rootView);
  }
}
