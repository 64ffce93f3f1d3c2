/*
 * Binds a NewSmartAlertActivity to its layout. Single views go into fields, seven views get
 * debounced click handlers that call activity methods, and four lists group views so the activity
 * can act on them together. Several views are reached in more than one way: the start and end time
 * texts sit in startTimeText, endTimeText and schedulePicker, and event_chooser, save_button and
 * delete_button each sit both in a field and in module. Each clickable view is also kept in a
 * field of this binding so that unbind, after nulling every activity field it set, can detach its
 * listener; a second unbind throws.
 */
package com.bradalia.luna.ui.smartAlerts.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.bradalia.luna.ui.widgets.CustomImageTextView;

public class NewSmartAlertActivity_ViewBinding implements Unbinder {
  public NewSmartAlertActivity target;

  /**
   * These seven fields hold the clicked views solely for unbind, and each is nulled there after
   * its listener is removed.
   */
  public View endTimeView;

  public View startTimeView;

  public View deleteButtonView;

  public View backButtonView;

  public View timeChooserView;

  public View eventChooserView;

  public View saveButtonView;

  /**
   * Must run on the main thread with the inflated layout under source; any missing id, or a view
   * of the wrong class, throws IllegalStateException naming the field or method from the
   * description.
   */
  @UiThread
  public NewSmartAlertActivity_ViewBinding(final NewSmartAlertActivity target, View source) {
    this.target = target;

    View view;
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinator_layout_nsa, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.headerTitle = Utils.findRequiredViewAsType(source, R.id.header_action_bar_title, "field 'headerTitle'", TextView.class);
    target.actionBarLeftButton = Utils.findRequiredViewAsType(source, R.id.header_action_bar_button, "field 'actionBarLeftButton'", ImageView.class);
    // Lookup and cast are split so that one View can both fill the field and receive the listener;
    // the description names both, so an error says which binding failed.
    view = Utils.findRequiredView(source, R.id.time_chooser, "field 'timeChooser' and method 'onClickTimeChooser'");
    target.timeChooser = Utils.castView(view, R.id.time_chooser, "field 'timeChooser'", CustomImageTextView.class);
    timeChooserView = view;
    // Debounced: after an accepted click, further debounced clicks are ignored until a re-enable
    // step posted to the main thread runs, so a quick double tap opens the chooser once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickTimeChooser();
      }
    });
    view = Utils.findRequiredView(source, R.id.event_chooser, "field 'eventChooser' and method 'onClickEventChooser'");
    target.eventChooser = Utils.castView(view, R.id.event_chooser, "field 'eventChooser'", CustomImageTextView.class);
    eventChooserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEventChooser();
      }
    });
    view = Utils.findRequiredView(source, R.id.save_button, "field 'saveButton' and method 'save'");
    target.saveButton = Utils.castView(view, R.id.save_button, "field 'saveButton'", TextView.class);
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.save();
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_button, "field 'deleteButton' and method 'delete'");
    target.deleteButton = Utils.castView(view, R.id.delete_button, "field 'deleteButton'", TextView.class);
    deleteButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.delete();
      }
    });
    view = Utils.findRequiredView(source, R.id.smartalert_start_time, "field 'startTimeText' and method 'onClickStartTime'");
    target.startTimeText = Utils.castView(view, R.id.smartalert_start_time, "field 'startTimeText'", TextView.class);
    startTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickStartTime();
      }
    });
    view = Utils.findRequiredView(source, R.id.smartalert_end_time, "field 'endTimeText' and method 'onClickEndTime'");
    target.endTimeText = Utils.castView(view, R.id.smartalert_end_time, "field 'endTimeText'", TextView.class);
    endTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEndTime();
      }
    });
    // The back ripple gets only a handler and no activity field, so it is held just in
    // backButtonView.
    view = Utils.findRequiredView(source, R.id.header_back_button_ripple, "method 'onBackPressed'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackPressed();
      }
    });
    // listFilteringNull keeps the argument order and drops nulls, but findRequiredView throws
    // rather than return null, so this list always has four entries: start time, end time,
    // day-picker label, day picker.
    target.schedulePicker = Utils.listFilteringNull(Utils.findRequiredView(source, R.id.smartalert_start_time, "field 'schedulePicker'"), Utils.findRequiredView(source, R.id.smartalert_end_time, "field 'schedulePicker'"), Utils.findRequiredView(source, R.id.label_day_picker, "field 'schedulePicker'"), Utils.findRequiredView(source, R.id.day_picker, "field 'schedulePicker'"));
    // Five entries in order: header, title, event chooser, save button, delete button; the last
    // three are the same objects as eventChooser, saveButton and deleteButton.
    target.module = Utils.listFilteringNull(Utils.findRequiredView(source, R.id.new_smartalert_header, "field 'module'"), Utils.findRequiredView(source, R.id.title, "field 'module'"), Utils.findRequiredView(source, R.id.event_chooser, "field 'module'"), Utils.findRequiredView(source, R.id.save_button, "field 'module'"), Utils.findRequiredView(source, R.id.delete_button, "field 'module'"));
    // Seven TextViews in id order su, mo, tu, we, th, fr, sa, so dayPicker.get(0) is su_day_picker
    // and get(6) is sa_day_picker; an absent id throws rather than shortening the list.
    target.dayPicker = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, R.id.su_day_picker, "field 'dayPicker'", TextView.class), Utils.findRequiredViewAsType(source, R.id.mo_day_picker, "field 'dayPicker'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tu_day_picker, "field 'dayPicker'", TextView.class), Utils.findRequiredViewAsType(source, R.id.we_day_picker, "field 'dayPicker'", TextView.class), Utils.findRequiredViewAsType(source, R.id.th_day_picker, "field 'dayPicker'", TextView.class), Utils.findRequiredViewAsType(source, R.id.fr_day_picker, "field 'dayPicker'", TextView.class), Utils.findRequiredViewAsType(source, R.id.sa_day_picker, "field 'dayPicker'", TextView.class));
    // Two entries, where index 0 is timezone_start and index 1 is timezone_end.
    target.timezoneInfo = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, R.id.timezone_start, "field 'timezoneInfo'", TextView.class), Utils.findRequiredViewAsType(source, R.id.timezone_end, "field 'timezoneInfo'", TextView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    NewSmartAlertActivity target = this.target;
    // A second unbind throws, because the first call nulls this.target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coordinatorLayout = null;
    target.headerTitle = null;
    target.actionBarLeftButton = null;
    target.timeChooser = null;
    target.eventChooser = null;
    target.saveButton = null;
    target.deleteButton = null;
    target.startTimeText = null;
    target.endTimeText = null;
    // Only the list references are dropped; the views inside stay attached to their parents.
    target.schedulePicker = null;
    target.module = null;
    target.dayPicker = null;
    target.timezoneInfo = null;

    // Each listener captures target, so removing them breaks the views' links back to the
    // activity.
    timeChooserView.setOnClickListener(null);
    timeChooserView = null;
    eventChooserView.setOnClickListener(null);
    eventChooserView = null;
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    deleteButtonView.setOnClickListener(null);
    deleteButtonView = null;
    startTimeView.setOnClickListener(null);
    startTimeView = null;
    endTimeView.setOnClickListener(null);
    endTimeView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
