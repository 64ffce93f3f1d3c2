/*
 * Binds the debug settings screen's views to a DebugActivity and routes their events to its
 * handler methods. The constructor looks up each view by id and stores typed views in the
 * activity's fields. It then attaches a spinner selection listener, switch checked-change
 * listeners or debounced click listeners that call the matching activity method. For each listener
 * it also keeps the raw view in a field of its own, so that unbind can detach the listener later
 * without another lookup. unbind may run only once: it clears the activity's view fields, removes
 * each listener and drops the kept views.
 */
package com.bradalia.luna.ui.settings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class DebugActivity_ViewBinding implements Unbinder {
  /**
   * Bound activity; null after unbind, and unbind uses that null to reject a second call.
   */
  public DebugActivity target;

  /**
   * This and the following view fields exist only so unbind can remove the listener set on each
   * view; unbind casts each one to the same type the constructor cast it to.
   */
  public View apiRootSpinnerView;

  public View chooseLockSwitchView;

  public View forceOfflineSwitchView;

  public View disableFirmwareUpdatesSwitchView;

  public View autoUnlockDebuggingSwitchView;

  public View vulcanDebuggingSwitchView;

  public View promptForFeedbackView;

  public View installDateView;

  public View showToastView;

  public View logServerResponsesView;

  public View remoteLogStagingView;

  public View backButtonView;

  public View loveFeedbackView;

  public View dislikeFeedbackView;

  public View emailLogsView;

  /**
   * Second view whose clicks, like those of emailLogsView, go to onEmailLogs.
   */
  public View emailLogsButtonView;

  public View saveButtonView;

  @UiThread
  public DebugActivity_ViewBinding(DebugActivity target) {
    // Searches the whole window from its decor view, so the activity's layout must be set before
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DebugActivity_ViewBinding(final DebugActivity target, View source) {
    // Bindings are made in a fixed order; the first missing or mistyped view throws, and the
    // bindings after it are never made.
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is not found or the view is not of the given
    // class; the quoted text names the field in that message.
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout_a, "field 'coordinatorLayout'", CoordinatorLayout.class);
    // Views that get both a field and a listener are found once as a plain View, then cast for the
    // field; that same View is kept for unbind.
    view = Utils.findRequiredView(source, R.id.debug_spinner_api_root, "field 'mApiRootSpinner' and method 'onApiRootSelected'");
    target.mApiRootSpinner = Utils.castView(view, R.id.debug_spinner_api_root, "field 'mApiRootSpinner'", Spinner.class);
    apiRootSpinnerView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
        // Position and id are passed through unchanged; Android may also report the spinner's
        // initial item here once the view is laid out.
        target.onApiRootSelected(parent, selectedView, position, id);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_choose_lock, "field 'mChooseLockSwitch' and method 'onChooseLockChecked'");
    target.mChooseLockSwitch = Utils.castView(view, R.id.switch_choose_lock, "field 'mChooseLockSwitch'", Switch.class);
    chooseLockSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Fires on every change of checked state, including changes made in code with setChecked,
        // so the handler also runs when the activity changes the switch itself.
        target.onChooseLockChecked(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_force_offline, "field 'mForceOfflineSwitch' and method 'onForceOfflineChecked'");
    target.mForceOfflineSwitch = Utils.castView(view, R.id.switch_force_offline, "field 'mForceOfflineSwitch'", Switch.class);
    forceOfflineSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onForceOfflineChecked(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_disable_firmware_updates, "field 'mDisableFirmwareUpdatesSwitch' and method 'disableFirmwareUpdatesChecked'");
    target.mDisableFirmwareUpdatesSwitch = Utils.castView(view, R.id.switch_disable_firmware_updates, "field 'mDisableFirmwareUpdatesSwitch'", Switch.class);
    disableFirmwareUpdatesSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.disableFirmwareUpdatesChecked(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_auto_unlock_debugging, "field 'mAutoUnlockDebuggingSwitch' and method 'onAutoUnlockDebugChecked'");
    target.mAutoUnlockDebuggingSwitch = Utils.castView(view, R.id.switch_auto_unlock_debugging, "field 'mAutoUnlockDebuggingSwitch'", Switch.class);
    autoUnlockDebuggingSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onAutoUnlockDebugChecked(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_vulcan_debugging, "field 'mVulcanDebuggingSwitch' and method 'onVulcanDebugChecked'");
    target.mVulcanDebuggingSwitch = Utils.castView(view, R.id.switch_vulcan_debugging, "field 'mVulcanDebuggingSwitch'", Switch.class);
    vulcanDebuggingSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onVulcanDebugChecked(isChecked);
      }
    });
    // Both content containers are field-only bindings with no listener, so unbind only nulls them.
    target.employeeContent = Utils.findRequiredViewAsType(source, R.id.debug_employee_content, "field 'employeeContent'", RelativeLayout.class);
    target.customerContent = Utils.findRequiredViewAsType(source, R.id.debug_customer_content, "field 'customerContent'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.debug_prompt_for_feedback_switch, "field 'promptForFeedback' and method 'onFeedbackPromptChecked'");
    target.promptForFeedback = Utils.castView(view, R.id.debug_prompt_for_feedback_switch, "field 'promptForFeedback'", Switch.class);
    promptForFeedbackView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onFeedbackPromptChecked(isChecked);
      }
    });
    // A TextView that is also clickable through a debounced listener; clicks go to
    // onInstallDateClicked with no view argument.
    view = Utils.findRequiredView(source, R.id.debug_install_date_text, "field 'debugInstallDateTextView' and method 'onInstallDateClicked'");
    target.debugInstallDateTextView = Utils.castView(view, R.id.debug_install_date_text, "field 'debugInstallDateTextView'", TextView.class);
    installDateView = view;
    // DebouncingOnClickListener drops further clicks until the main thread has processed the
    // current one, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onInstallDateClicked();
      }
    });
    // As with the other switches, the boolean passed on is the switch's new state.
    view = Utils.findRequiredView(source, R.id.debug_show_toast, "field 'showToastSwitch' and method 'onShowToastChecked'");
    target.showToastSwitch = Utils.castView(view, R.id.debug_show_toast, "field 'showToastSwitch'", Switch.class);
    showToastView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onShowToastChecked(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.debug_log_server_responses, "field 'debugLogServerResponses' and method 'onLogServerResponsesChecked'");
    target.debugLogServerResponses = Utils.castView(view, R.id.debug_log_server_responses, "field 'debugLogServerResponses'", Switch.class);
    logServerResponsesView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onLogServerResponsesChecked(isChecked);
      }
    });
    // Bound as a checked-change listener, so onRemoteLogStagingClicked receives the new checked
    // state rather than a click.
    view = Utils.findRequiredView(source, R.id.debug_remote_log_staging, "field 'remoteLogStagingSwitch' and method 'onRemoteLogStagingClicked'");
    target.remoteLogStagingSwitch = Utils.castView(view, R.id.debug_remote_log_staging, "field 'remoteLogStagingSwitch'", Switch.class);
    remoteLogStagingView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onRemoteLogStagingClicked(isChecked);
      }
    });
    // Method-only binding: the activity gets no field for this view, and only the kept view
    // reference lets unbind detach its listener.
    view = Utils.findRequiredView(source, R.id.debug_back_button_ripple, "method 'onActionBarBack'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onActionBarBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.debug_customer_feedback_love_button, "method 'loveFeedback'");
    loveFeedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.loveFeedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.debug_customer_feedback_dislike_button, "method 'dislikeFeedback'");
    dislikeFeedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.dislikeFeedback();
      }
    });
    // This view and button_email_logs_button both call onEmailLogs, so that handler serves two
    // controls.
    view = Utils.findRequiredView(source, R.id.button_email_logs, "method 'onEmailLogs'");
    emailLogsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onEmailLogs();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_email_logs_button, "method 'onEmailLogs'");
    emailLogsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onEmailLogs();
      }
    });
    // Last binding; if any earlier lookup threw, this save listener is never attached.
    view = Utils.findRequiredView(source, R.id.button_save, "method 'onSaveClick'");
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSaveClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DebugActivity target = this.target;
    // A second call fails here instead of reaching the views below, which were already nulled.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared first, so the binding counts as released before the remaining steps run.
    this.target = null;

    // The activity's view fields are nulled so the activity no longer holds references to these
    // views.
    target.coordinatorLayout = null;
    target.mApiRootSpinner = null;
    target.mChooseLockSwitch = null;
    target.mForceOfflineSwitch = null;
    target.mDisableFirmwareUpdatesSwitch = null;
    target.mAutoUnlockDebuggingSwitch = null;
    target.mVulcanDebuggingSwitch = null;
    target.employeeContent = null;
    target.customerContent = null;
    target.promptForFeedback = null;
    target.debugInstallDateTextView = null;
    target.showToastSwitch = null;
    target.debugLogServerResponses = null;
    target.remoteLogStagingSwitch = null;

    ((AdapterView<?>) apiRootSpinnerView).setOnItemSelectedListener(null);
    // Each listener is removed with the same cast used to add it, so the views stop calling back
    // into the activity, and only then is the kept view dropped.
    apiRootSpinnerView = null;
    ((CompoundButton) chooseLockSwitchView).setOnCheckedChangeListener(null);
    chooseLockSwitchView = null;
    ((CompoundButton) forceOfflineSwitchView).setOnCheckedChangeListener(null);
    forceOfflineSwitchView = null;
    ((CompoundButton) disableFirmwareUpdatesSwitchView).setOnCheckedChangeListener(null);
    disableFirmwareUpdatesSwitchView = null;
    ((CompoundButton) autoUnlockDebuggingSwitchView).setOnCheckedChangeListener(null);
    autoUnlockDebuggingSwitchView = null;
    ((CompoundButton) vulcanDebuggingSwitchView).setOnCheckedChangeListener(null);
    vulcanDebuggingSwitchView = null;
    ((CompoundButton) promptForFeedbackView).setOnCheckedChangeListener(null);
    promptForFeedbackView = null;
    // The install date text view had a click listener, not a checked-change one, so it is cleared
    // with setOnClickListener.
    installDateView.setOnClickListener(null);
    installDateView = null;
    ((CompoundButton) showToastView).setOnCheckedChangeListener(null);
    showToastView = null;
    ((CompoundButton) logServerResponsesView).setOnCheckedChangeListener(null);
    logServerResponsesView = null;
    ((CompoundButton) remoteLogStagingView).setOnCheckedChangeListener(null);
    remoteLogStagingView = null;
    // Click-only bindings are detached last, in the order they were bound.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    loveFeedbackView.setOnClickListener(null);
    loveFeedbackView = null;
    dislikeFeedbackView.setOnClickListener(null);
    dislikeFeedbackView = null;
    emailLogsView.setOnClickListener(null);
    emailLogsView = null;
    emailLogsButtonView.setOnClickListener(null);
    emailLogsButtonView = null;
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
  }
}
