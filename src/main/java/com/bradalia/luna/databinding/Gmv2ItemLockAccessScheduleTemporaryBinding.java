/*
 * Holds the views of the temporary access-schedule row: a LinearLayout root, start and end dates
 * and times with a time-zone label each, a selection image and an inner container. bind wraps an
 * inflated view, and the constructor finds each child with findViewById on the root. A missing id
 * leaves its field null even though it is marked NonNull.
 */
package com.bradalia.luna.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.bradalia.luna.R;

/** View binding of gmv2_item_lock_access_schedule_temporary: the temporary schedule row, its start and end. */
public final class Gmv2ItemLockAccessScheduleTemporaryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView startDate;

  @NonNull
  public final TextView endDate;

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

  private Gmv2ItemLockAccessScheduleTemporaryBinding(@NonNull View rootView) {
    // The cast is unchecked, so a root other than a LinearLayout makes bind throw
    // ClassCastException.
    this.rootView = (LinearLayout) rootView;
    this.startDate = rootView.findViewById(R.id.startDate);
    this.endDate = rootView.findViewById(R.id.endDate);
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
  public static Gmv2ItemLockAccessScheduleTemporaryBinding bind(@NonNull View rootView) {
    // Each call makes a new binding and runs all eight lookups again.
    return new Gmv2ItemLockAccessScheduleTemporaryBinding(rootView);
  }
}
