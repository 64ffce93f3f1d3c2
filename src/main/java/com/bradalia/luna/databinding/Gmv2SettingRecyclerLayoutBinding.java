package com.bradalia.luna.databinding;

import android.view.View;
import android.widget.Button;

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

  private Gmv2SettingRecyclerLayoutBinding(@NonNull View rootView, @NonNull Gmv2SettingHeaderBinding headerLayout,
      @NonNull RecyclerView recyclerView, @NonNull Button saveButton) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.recyclerView = recyclerView;
    this.saveButton = saveButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static Gmv2SettingRecyclerLayoutBinding bind(@NonNull View rootView) {
    return new Gmv2SettingRecyclerLayoutBinding(rootView,
        Gmv2SettingHeaderBinding.bind(rootView.findViewById(R.id.headerLayout)),
        rootView.findViewById(R.id.recyclerView), rootView.findViewById(R.id.saveButton));
  }
}
