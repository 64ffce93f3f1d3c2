/*
 * Holds a settings list screen. bind passes in a nested header binding, the RecyclerView and the
 * save button, and the constructor itself looks up a loading bar and a divider binding. Those last
 * two are null whenever the root lacks their ids, so callers must check them before use.
 */
package com.bradalia.luna.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.bradalia.luna.R;

/** View binding of a settings list screen: its header, the list and the save button. */
public final class Gmv2SettingRecyclerLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final Gmv2SettingHeaderBinding headerLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Button saveButton;

  /** On the schedule screen only. */
  public final ProgressBar loadingAccessScheduleView;

  /** On the schedule screen only. */
  public final Gmv2SettingHeaderDividerBinding headerDivider;

  private Gmv2SettingRecyclerLayoutBinding(@NonNull View rootView, @NonNull Gmv2SettingHeaderBinding headerLayout,
      @NonNull RecyclerView recyclerView, @NonNull Button saveButton) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.recyclerView = recyclerView;
    this.saveButton = saveButton;
    this.loadingAccessScheduleView = rootView.findViewById(R.id.loadingAccessScheduleView);
    View divider = rootView.findViewById(R.id.headerDivider);
    // The divider is bound only when it is found. Its own lookup then matches the divider view
    // itself.
    this.headerDivider = divider == null ? null : Gmv2SettingHeaderDividerBinding.bind(divider);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static Gmv2SettingRecyclerLayoutBinding bind(@NonNull View rootView) {
    // The header is required: with no headerLayout view, Gmv2SettingHeaderBinding.bind gets null,
    // and its findViewById call throws NullPointerException.
    return new Gmv2SettingRecyclerLayoutBinding(rootView,
        Gmv2SettingHeaderBinding.bind(rootView.findViewById(R.id.headerLayout)),
        rootView.findViewById(R.id.recyclerView), rootView.findViewById(R.id.saveButton));
  }
}
