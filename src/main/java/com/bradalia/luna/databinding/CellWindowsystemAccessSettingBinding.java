/*
 * Binds the cell_windowsystem_access_setting layout: a LinearLayout root holding three row layouts
 * (device, level and schedule) with their text views, plus a name text view. inflate only creates
 * the view tree and hands its root to bind. bind looks up ten children by id in a fixed order,
 * then passes them and the root to the private constructor. Because the root is stored twice, as
 * rootView and as cellWindowSystemAccessSettings, getRoot and that field return the same object.
 */
package com.bradalia.luna.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bradalia.luna.R;

/**
 * Every field is final and set once by the constructor, which only bind calls. An instance
 * therefore never refers to a different view tree.
 */
public final class CellWindowsystemAccessSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout cellAccessControlAccessDeviceLayout;

  @NonNull
  public final TextView cellAccessControlAccessDeviceTitle;

  @NonNull
  public final TextView cellAccessControlAccessDeviceValue;

  @NonNull
  public final LinearLayout cellAccessControlAccessLevelLayout;

  @NonNull
  public final TextView cellAccessControlAccessLevelLevelTextview;

  @NonNull
  public final TextView cellAccessControlAccessLevelTitle;

  @NonNull
  public final LinearLayout cellAccessControlAccessScheduleLayout;

  @NonNull
  public final TextView cellAccessControlAccessScheduleTitle;

  @NonNull
  public final TextView cellAccessControlAccessScheduleValue;

  @NonNull
  public final TextView cellAccessControlWindowSystemName;

  /**
   * This is the root itself, not a child. bind fills it by casting the root instead of searching
   * for it.
   */
  @NonNull
  public final LinearLayout cellWindowSystemAccessSettings;

  private CellWindowsystemAccessSettingBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout cellAccessControlAccessDeviceLayout,
      @NonNull TextView cellAccessControlAccessDeviceTitle,
      @NonNull TextView cellAccessControlAccessDeviceValue,
      @NonNull LinearLayout cellAccessControlAccessLevelLayout,
      @NonNull TextView cellAccessControlAccessLevelLevelTextview,
      @NonNull TextView cellAccessControlAccessLevelTitle,
      @NonNull LinearLayout cellAccessControlAccessScheduleLayout,
      @NonNull TextView cellAccessControlAccessScheduleTitle,
      @NonNull TextView cellAccessControlAccessScheduleValue,
      @NonNull TextView cellAccessControlWindowSystemName,
      @NonNull LinearLayout cellWindowSystemAccessSettings) {
    this.rootView = rootView;
    this.cellAccessControlAccessDeviceLayout = cellAccessControlAccessDeviceLayout;
    this.cellAccessControlAccessDeviceTitle = cellAccessControlAccessDeviceTitle;
    this.cellAccessControlAccessDeviceValue = cellAccessControlAccessDeviceValue;
    this.cellAccessControlAccessLevelLayout = cellAccessControlAccessLevelLayout;
    this.cellAccessControlAccessLevelLevelTextview = cellAccessControlAccessLevelLevelTextview;
    this.cellAccessControlAccessLevelTitle = cellAccessControlAccessLevelTitle;
    this.cellAccessControlAccessScheduleLayout = cellAccessControlAccessScheduleLayout;
    this.cellAccessControlAccessScheduleTitle = cellAccessControlAccessScheduleTitle;
    this.cellAccessControlAccessScheduleValue = cellAccessControlAccessScheduleValue;
    this.cellAccessControlWindowSystemName = cellAccessControlWindowSystemName;
    this.cellWindowSystemAccessSettings = cellWindowSystemAccessSettings;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellWindowsystemAccessSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form: no container, so the root gets no layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellWindowsystemAccessSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns this layout's root rather than the parent. The
    // parent is still given so the root's layout params are computed against it.
    View root = inflater.inflate(R.layout.cell_windowsystem_access_setting, parent, false);
    // This step needs a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellWindowsystemAccessSettingBinding bind(@NonNull View rootView) {
    // On the first missing child, breaks out and reports that view's id.
    int id;
    // A break leaves this block with id still set to the child just searched for. Control then
    // skips the return and reaches the throw below.
    missingId: {
      id = R.id.cellAccessControlAccessDeviceLayout;
      LinearLayout cellAccessControlAccessDeviceLayout = ViewBindings.findChildViewById(rootView, id);
      if (cellAccessControlAccessDeviceLayout == null) {
        break missingId;
      }

      // The lookups run in the order the fields are declared. If both the device title and the
      // schedule value were absent, the device title would be the one reported.
      id = R.id.cellAccessControlAccessDeviceTitle;
      TextView cellAccessControlAccessDeviceTitle = ViewBindings.findChildViewById(rootView, id);
      if (cellAccessControlAccessDeviceTitle == null) {
        break missingId;
      }

      id = R.id.cellAccessControlAccessDeviceValue;
      TextView cellAccessControlAccessDeviceValue = ViewBindings.findChildViewById(rootView, id);
      if (cellAccessControlAccessDeviceValue == null) {
        break missingId;
      }

      id = R.id.cellAccessControlAccessLevelLayout;
      LinearLayout cellAccessControlAccessLevelLayout = ViewBindings.findChildViewById(rootView, id);
      if (cellAccessControlAccessLevelLayout == null) {
        break missingId;
      }

      id = R.id.cellAccessControlAccessLevelLevelTextview;
      TextView cellAccessControlAccessLevelLevelTextview = ViewBindings.findChildViewById(rootView, id);
      if (cellAccessControlAccessLevelLevelTextview == null) {
        break missingId;
      }

      id = R.id.cellAccessControlAccessLevelTitle;
      TextView cellAccessControlAccessLevelTitle = ViewBindings.findChildViewById(rootView, id);
      if (cellAccessControlAccessLevelTitle == null) {
        break missingId;
      }

      id = R.id.cellAccessControlAccessScheduleLayout;
      LinearLayout cellAccessControlAccessScheduleLayout = ViewBindings.findChildViewById(rootView, id);
      if (cellAccessControlAccessScheduleLayout == null) {
        break missingId;
      }

      id = R.id.cellAccessControlAccessScheduleTitle;
      TextView cellAccessControlAccessScheduleTitle = ViewBindings.findChildViewById(rootView, id);
      if (cellAccessControlAccessScheduleTitle == null) {
        break missingId;
      }

      id = R.id.cellAccessControlAccessScheduleValue;
      TextView cellAccessControlAccessScheduleValue = ViewBindings.findChildViewById(rootView, id);
      if (cellAccessControlAccessScheduleValue == null) {
        break missingId;
      }

      id = R.id.cellAccessControlWindowSystemName;
      TextView cellAccessControlWindowSystemName = ViewBindings.findChildViewById(rootView, id);
      if (cellAccessControlWindowSystemName == null) {
        break missingId;
      }

      // The lookups search beneath the root, so the root's own id would never match. It is taken
      // by casting instead, and a root that is not a LinearLayout throws ClassCastException here.
      LinearLayout cellWindowSystemAccessSettings = (LinearLayout) rootView;

      // Every lookup above returned a view, so each constructor argument is non-null as the
      // annotations require. The root is passed twice, once as rootView and once as
      // cellWindowSystemAccessSettings.
      return new CellWindowsystemAccessSettingBinding((LinearLayout) rootView,
          cellAccessControlAccessDeviceLayout, cellAccessControlAccessDeviceTitle,
          cellAccessControlAccessDeviceValue, cellAccessControlAccessLevelLayout,
          cellAccessControlAccessLevelLevelTextview, cellAccessControlAccessLevelTitle,
          cellAccessControlAccessScheduleLayout, cellAccessControlAccessScheduleTitle,
          cellAccessControlAccessScheduleValue, cellAccessControlWindowSystemName,
          cellWindowSystemAccessSettings);
    }
    // The numeric id is turned into its resource name so the message says which entry the layout
    // lacks. The exception type is NullPointerException even though nothing has been dereferenced.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
