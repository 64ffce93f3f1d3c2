/*
 * Binds HouseNameAndPhotoSettingsActivity's house settings screen to its layout. The constructor
 * stores the coordinator layout, name text, image button and right action bar button in the
 * activity's fields. It attaches debounced click listeners that call saveName, actionBarBack and
 * onHouseNameClick. The three clickable views are also kept here so that unbind can detach their
 * listeners after nulling the activity's fields; a second unbind throws.
 */
package com.bradalia.luna.ui.settings;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class HouseNameAndPhotoSettingsActivity_ViewBinding implements Unbinder {
  public HouseNameAndPhotoSettingsActivity target;

  public View actionBarRightButtonView;

  public View backButtonRippleView;

  public View nameContainerView;

  @UiThread
  public HouseNameAndPhotoSettingsActivity_ViewBinding(final HouseNameAndPhotoSettingsActivity target,
      View source) {
    this.target = target;

    View view;
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.house_settings_coordinatorLayout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.houseNameField = Utils.findRequiredViewAsType(source, R.id.house_settings_name_textview, "field 'houseNameField'", TextView.class);
    target.houseImageButton = Utils.findRequiredViewAsType(source, R.id.house_settings_house_image_button, "field 'houseImageButton'", ImageView.class);
    // The right action bar button is both a field and the trigger for saveName. It is looked up
    // once and cast to FrameLayout for the field, so the layout must declare a FrameLayout or a
    // subclass of it.
    view = Utils.findRequiredView(source, R.id.house_settings_action_bar_right_button, "field 'actionBarRightButton' and method 'saveName'");
    target.actionBarRightButton = Utils.castView(view, R.id.house_settings_action_bar_right_button, "field 'actionBarRightButton'", FrameLayout.class);
    actionBarRightButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.saveName();
      }
    });
    view = Utils.findRequiredView(source, R.id.house_settings_back_button_ripple, "method 'actionBarBack'");
    backButtonRippleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.actionBarBack();
      }
    });
    // The whole name container takes the click that calls onHouseNameClick. The name text view and
    // the image button themselves get no listener here.
    view = Utils.findRequiredView(source, R.id.house_settings_name_container, "method 'onHouseNameClick'");
    nameContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onHouseNameClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HouseNameAndPhotoSettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coordinatorLayout = null;
    target.houseNameField = null;
    target.houseImageButton = null;
    target.actionBarRightButton = null;

    // Each kept view has its listener removed before its reference is dropped, because the
    // listeners still refer to the activity.
    actionBarRightButtonView.setOnClickListener(null);
    actionBarRightButtonView = null;
    backButtonRippleView.setOnClickListener(null);
    backButtonRippleView = null;
    nameContainerView.setOnClickListener(null);
    nameContainerView = null;
  }
}
