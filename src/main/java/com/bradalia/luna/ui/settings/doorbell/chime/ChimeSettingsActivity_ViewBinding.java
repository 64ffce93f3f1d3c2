/*
 * Connects the chime settings activity to its layout. The constructor finds each required view by
 * id, casts it, stores it in the matching activity field, and attaches click or checked-change
 * listeners that call the activity's handler methods. unbind reverses this: it nulls the
 * activity's view fields and detaches every listener it attached. Views that carry a listener are
 * also kept in this object's own fields so unbind can reach them later. Click listeners are
 * ButterKnife's debouncing listeners, while the switch listeners are plain and fire on every
 * change, including setChecked called from code.
 */
package com.bradalia.luna.ui.settings.doorbell.chime;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.bradalia.luna.commons.widgets.RippleTitleValueView;

public class ChimeSettingsActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means the bindings are already cleared.
   */
  public ChimeSettingsActivity target;

  /**
   * These fields hold only views that got a listener, so unbind can detach it. The coordinator,
   * toolbar, doorbell connection and serial views get no listener and are not kept here.
   */
  public View chimeNameView;

  public View buttonPushContainerView;

  public View buttonPushSwitchView;

  public View motionContainerView;

  public View motionSwitchView;

  public View speakerVolumeView;

  public View deleteView;

  @UiThread
  public ChimeSettingsActivity_ViewBinding(ChimeSettingsActivity target) {
    // Uses the window's decor view as the search root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChimeSettingsActivity_ViewBinding(final ChimeSettingsActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup throws if the id is missing or of the wrong type. The description string
    // names the field in that error.
    target.coordinator = Utils.findRequiredViewAsType(source, R.id.coordinator_a, "field 'coordinator'", CoordinatorLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.header_toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.chime_settings_name, "field 'chimeName' and method 'onChimeNameClicked'");
    target.chimeName = Utils.castView(view, R.id.chime_settings_name, "field 'chimeName'", RippleTitleValueView.class);
    chimeNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChimeNameClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.chime_settings_sounds_buttonpush, "field 'buttonPushContainer' and method 'onButtonPushContainerClicked'");
    target.buttonPushContainer = Utils.castView(view, R.id.chime_settings_sounds_buttonpush, "field 'buttonPushContainer'", RippleTitleValueView.class);
    buttonPushContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonPushContainerClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.chime_settings_led_buttonpush, "field 'buttonPushIndicatorSwitch' and method 'onButtonpushChecked'");
    target.buttonPushIndicatorSwitch = Utils.castView(view, R.id.chime_settings_led_buttonpush, "field 'buttonPushIndicatorSwitch'", Switch.class);
    buttonPushSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onButtonpushChecked(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.chime_settings_sounds_motion, "field 'motionContainer' and method 'onMotionContainerClicked'");
    target.motionContainer = Utils.castView(view, R.id.chime_settings_sounds_motion, "field 'motionContainer'", RippleTitleValueView.class);
    motionContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMotionContainerClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.chime_settings_led_motion, "field 'motionIndicatorSwitch' and method 'onMotionChecked'");
    target.motionIndicatorSwitch = Utils.castView(view, R.id.chime_settings_led_motion, "field 'motionIndicatorSwitch'", Switch.class);
    motionSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onMotionChecked(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.chime_settings_volume, "field 'speakerVolume' and method 'onVolumeClick'");
    target.speakerVolume = Utils.castView(view, R.id.chime_settings_volume, "field 'speakerVolume'", RippleTitleValueView.class);
    speakerVolumeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVolumeClick();
      }
    });
    target.doorbellConnection = Utils.findRequiredViewAsType(source, R.id.chime_settings_doorbell_connection, "field 'doorbellConnection'", RippleTitleValueView.class);
    target.serialContainer = Utils.findRequiredViewAsType(source, R.id.chime_settings_serial, "field 'serialContainer'", RippleTitleValueView.class);
    // The delete row is looked up only to attach its click handler; no activity field receives it.
    view = Utils.findRequiredView(source, R.id.chime_settings_delete, "method 'onChimeSettingsDeleteClicked'");
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChimeSettingsDeleteClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChimeSettingsActivity target = this.target;
    // A second unbind call throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields stops it from holding views after unbind.
    target.coordinator = null;
    target.toolbar = null;
    target.chimeName = null;
    target.buttonPushContainer = null;
    target.buttonPushIndicatorSwitch = null;
    target.motionContainer = null;
    target.motionIndicatorSwitch = null;
    target.speakerVolume = null;
    target.doorbellConnection = null;
    target.serialContainer = null;

    // Each listener refers to the activity, so it is detached before the view reference is
    // dropped.
    chimeNameView.setOnClickListener(null);
    chimeNameView = null;
    buttonPushContainerView.setOnClickListener(null);
    buttonPushContainerView = null;
    ((CompoundButton) buttonPushSwitchView).setOnCheckedChangeListener(null);
    buttonPushSwitchView = null;
    motionContainerView.setOnClickListener(null);
    motionContainerView = null;
    ((CompoundButton) motionSwitchView).setOnCheckedChangeListener(null);
    motionSwitchView = null;
    speakerVolumeView.setOnClickListener(null);
    speakerVolumeView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
  }
}
