/*
 * Binds DebugActivityJ's debug settings screen to its layout. The constructor looks up each view
 * by resource id under the source view and stores typed references in the activity's fields. It
 * also attaches listeners that pass spinner selections, switch toggles and clicks to the
 * activity's handler methods. Each view that gets a listener is also kept in one of this object's
 * own View fields, because unbind needs it to detach that listener after it has cleared the
 * activity's fields. Construction runs on the UI thread once the layout exists, and unbind may run
 * only once; a second call throws.
 */
package com.bradalia.luna.ui.settings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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

/**
 * Implements Unbinder so that the owner can release every field and listener set up here with one
 * unbind call.
 */
public class DebugActivityJ_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared at the start of unbind; null means the binding has already
   * been released.
   */
  public DebugActivityJ target;

  /**
   * Each View field below keeps the raw view that received a listener, so unbind can remove it
   * later. Views bound only to a field, such as the coordinator layout or the two content panels,
   * get no entry here.
   */
  public View apiRootSpinnerView;

  public View chooseLockSwitchView;

  public View forceOfflineSwitchView;

  public View disableFirmwareUpdatesSwitchView;

  public View autoUnlockDebuggingSwitchView;

  public View vulcanDebuggingSwitchView;

  public View promptForFeedbackView;

  public View installDateTextView;

  public View showToastSwitchView;

  public View logServerResponsesView;

  public View remoteLogStagingSwitchView;

  public View disableGlobalConfigSwitchView;

  public View updateGlobalConfigButtonView;

  public View disableNativeAuthenticationView;

  public View backButtonRippleView;

  public View loveFeedbackButtonView;

  public View dislikeFeedbackButtonView;

  public View emailLogsView;

  public View emailLogsButtonView;

  public View saveButtonView;

  /**
   * Every id must exist under source. Utils.findRequiredView throws IllegalStateException naming
   * the quoted field or method when a view is missing, and castView throws when the view is not of
   * the requested class. A layout change that drops or retypes a view therefore fails here, not
   * later inside the activity.
   */
  @UiThread
  public DebugActivityJ_ViewBinding(final DebugActivityJ target, View source) {
    this.target = target;

    View view;
    // Bound to a field only, with no listener, so it needs no kept View and unbind just nulls it.
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout_a, "field 'coordinatorLayout'", CoordinatorLayout.class);
    // The view serves as a field and also as a listener host. It is found once untyped, cast for
    // the field, and kept raw for attaching and later removing the listener.
    view = Utils.findRequiredView(source, R.id.debug_spinner_api_root, "field 'mApiRootSpinner' and method 'onApiRootSelected'");
    target.mApiRootSpinner = Utils.castView(view, R.id.debug_spinner_api_root, "field 'mApiRootSpinner'", Spinner.class);
    apiRootSpinnerView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        // Passes all four selection arguments unchanged to the activity.
        target.onApiRootSelected(parent, itemView, position, id);
      }

      // Left empty, so losing the selection, for example when the adapter becomes empty, calls
      // nothing in the activity.
      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_choose_lock, "field 'mChooseLockSwitch' and method 'onChooseLockChecked'");
    target.mChooseLockSwitch = Utils.castView(view, R.id.switch_choose_lock, "field 'mChooseLockSwitch'", Switch.class);
    chooseLockSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      // CompoundButton fires this for programmatic setChecked changes as well as taps. Any state
      // the activity restores into this switch after binding therefore also reaches
      // onChooseLockChecked, and the same holds for every switch below.
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onChooseLockChecked(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_force_offline, "field 'mForceOfflineSwitch' and method 'onForceOfflineChecked'");
    target.mForceOfflineSwitch = Utils.castView(view, R.id.switch_force_offline, "field 'mForceOfflineSwitch'", Switch.class);
    forceOfflineSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onForceOfflineChecked(isChecked);
      }
    });
    // The description string quotes the handler name as it stands, so an error about a missing
    // view names disableFirmwareUpdatesChecked exactly.
    view = Utils.findRequiredView(source, R.id.switch_disable_firmware_updates, "field 'mDisableFirmwareUpdatesSwitch' and method 'disableFirmwareUpdatesChecked'");
    target.mDisableFirmwareUpdatesSwitch = Utils.castView(view, R.id.switch_disable_firmware_updates, "field 'mDisableFirmwareUpdatesSwitch'", Switch.class);
    disableFirmwareUpdatesSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.disableFirmwareUpdatesChecked(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_auto_unlock_debugging, "field 'mAutoUnlockDebuggingSwitch' and method 'onAutoUnlockDebugChecked'");
    target.mAutoUnlockDebuggingSwitch = Utils.castView(view, R.id.switch_auto_unlock_debugging, "field 'mAutoUnlockDebuggingSwitch'", Switch.class);
    autoUnlockDebuggingSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onAutoUnlockDebugChecked(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_vulcan_debugging, "field 'mVulcanDebuggingSwitch' and method 'onVulcanDebugChecked'");
    target.mVulcanDebuggingSwitch = Utils.castView(view, R.id.switch_vulcan_debugging, "field 'mVulcanDebuggingSwitch'", Switch.class);
    vulcanDebuggingSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onVulcanDebugChecked(isChecked);
      }
    });
    // The employee and customer panels are bound to fields only and get no listener, so unbind
    // only nulls them.
    target.employeeContent = Utils.findRequiredViewAsType(source, R.id.debug_employee_content, "field 'employeeContent'", RelativeLayout.class);
    target.customerContent = Utils.findRequiredViewAsType(source, R.id.debug_customer_content, "field 'customerContent'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.debug_prompt_for_feedback_switch, "field 'promptForFeedback' and method 'onFeedbackPromptChecked'");
    target.promptForFeedback = Utils.castView(view, R.id.debug_prompt_for_feedback_switch, "field 'promptForFeedback'", Switch.class);
    promptForFeedbackView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onFeedbackPromptChecked(isChecked);
      }
    });
    // The install date is a TextView, yet it receives a click listener, so tapping the text itself
    // calls onInstallDateClicked.
    view = Utils.findRequiredView(source, R.id.debug_install_date_text, "field 'debugInstallDateTextView' and method 'onInstallDateClicked'");
    target.debugInstallDateTextView = Utils.castView(view, R.id.debug_install_date_text, "field 'debugInstallDateTextView'", TextView.class);
    installDateTextView = view;
    // DebouncingOnClickListener turns onClick into doClick. After one click it drops further
    // clicks on this or any other debounced view until a runnable it posts to the main thread
    // re-enables clicking. Two clicks delivered in the same main-thread pass therefore run
    // onInstallDateClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onInstallDateClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.debug_show_toast, "field 'showToastSwitch' and method 'onShowToastChecked'");
    target.showToastSwitch = Utils.castView(view, R.id.debug_show_toast, "field 'showToastSwitch'", Switch.class);
    showToastSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onShowToastChecked(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.debug_log_server_responses, "field 'debugLogServerResponses' and method 'onLogServerResponsesChecked'");
    target.debugLogServerResponses = Utils.castView(view, R.id.debug_log_server_responses, "field 'debugLogServerResponses'", Switch.class);
    logServerResponsesView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onLogServerResponsesChecked(isChecked);
      }
    });
    // Although its name ends in Clicked, onRemoteLogStagingClicked is driven by the checked-state
    // listener and receives the new checked value.
    view = Utils.findRequiredView(source, R.id.debug_remote_log_staging, "field 'remoteLogStagingSwitch' and method 'onRemoteLogStagingClicked'");
    target.remoteLogStagingSwitch = Utils.castView(view, R.id.debug_remote_log_staging, "field 'remoteLogStagingSwitch'", Switch.class);
    remoteLogStagingSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onRemoteLogStagingClicked(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.debug_disable_global_config, "field 'disableGlobalConfigSwitch' and method 'onGlobalConfigDisabledChecked'");
    target.disableGlobalConfigSwitch = Utils.castView(view, R.id.debug_disable_global_config, "field 'disableGlobalConfigSwitch'", Switch.class);
    disableGlobalConfigSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onGlobalConfigDisabledChecked(isChecked);
      }
    });
    // Both config text views are display-only here; they get no listener and are simply nulled in
    // unbind.
    target.currentGlobalConfig = Utils.findRequiredViewAsType(source, R.id.current_global_config, "field 'currentGlobalConfig'", TextView.class);
    target.currentGlobalConfigDetails = Utils.findRequiredViewAsType(source, R.id.current_global_config_details, "field 'currentGlobalConfigDetails'", TextView.class);
    view = Utils.findRequiredView(source, R.id.update_global_config_button, "field 'updateGlobalConfigButton' and method 'updateGlobalConfig'");
    target.updateGlobalConfigButton = Utils.castView(view, R.id.update_global_config_button, "field 'updateGlobalConfigButton'", Button.class);
    updateGlobalConfigButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.updateGlobalConfig();
      }
    });
    view = Utils.findRequiredView(source, R.id.debug_disable_native_authentication, "field 'disableNativeAuthentication' and method 'onDisableNativeAuthenticationChecked'");
    target.disableNativeAuthentication = Utils.castView(view, R.id.debug_disable_native_authentication, "field 'disableNativeAuthentication'", Switch.class);
    disableNativeAuthenticationView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onDisableNativeAuthenticationChecked(isChecked);
      }
    });
    // A view bound only for a method gets no field on the activity. This object keeps it solely so
    // that unbind can detach the listener.
    view = Utils.findRequiredView(source, R.id.debug_back_button_ripple, "method 'onActionBarBack'");
    backButtonRippleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onActionBarBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.debug_customer_feedback_love_button, "method 'loveFeedback'");
    loveFeedbackButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.loveFeedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.debug_customer_feedback_dislike_button, "method 'dislikeFeedback'");
    dislikeFeedbackButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.dislikeFeedback();
      }
    });
    // Two different ids, button_email_logs and button_email_logs_button, both call onPostLogs, so
    // either view triggers the same handler. Each view has its own kept field so that both
    // listeners are removed.
    view = Utils.findRequiredView(source, R.id.button_email_logs, "method 'onPostLogs'");
    emailLogsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPostLogs();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_email_logs_button, "method 'onPostLogs'");
    emailLogsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPostLogs();
      }
    });
    // The last lookup; if any earlier required view was missing, construction already threw before
    // this point.
    view = Utils.findRequiredView(source, R.id.button_save, "method 'onSaveClick'");
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSaveClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DebugActivityJ target = this.target;
    // Rejects a second call. Without this check, a repeat would dereference a null target, and the
    // already-null View fields would fail in the listener removal.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first; the rest of the method works through the local copy.
    this.target = null;

    // After this, activity code that reads these fields sees null instead of views from the
    // released layout.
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
    target.disableGlobalConfigSwitch = null;
    target.currentGlobalConfig = null;
    target.currentGlobalConfigDetails = null;
    target.updateGlobalConfigButton = null;
    target.disableNativeAuthentication = null;

    ((AdapterView<?>) apiRootSpinnerView).setOnItemSelectedListener(null);
    // The listener detached just above captured the target parameter directly. Clearing
    // this.target alone would therefore still leave the view able to call back into the activity.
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
    // Plain click listeners need no cast to detach, because setOnClickListener is defined on View
    // itself.
    installDateTextView.setOnClickListener(null);
    installDateTextView = null;
    ((CompoundButton) showToastSwitchView).setOnCheckedChangeListener(null);
    showToastSwitchView = null;
    ((CompoundButton) logServerResponsesView).setOnCheckedChangeListener(null);
    logServerResponsesView = null;
    ((CompoundButton) remoteLogStagingSwitchView).setOnCheckedChangeListener(null);
    remoteLogStagingSwitchView = null;
    ((CompoundButton) disableGlobalConfigSwitchView).setOnCheckedChangeListener(null);
    disableGlobalConfigSwitchView = null;
    updateGlobalConfigButtonView.setOnClickListener(null);
    updateGlobalConfigButtonView = null;
    ((CompoundButton) disableNativeAuthenticationView).setOnCheckedChangeListener(null);
    disableNativeAuthenticationView = null;
    backButtonRippleView.setOnClickListener(null);
    backButtonRippleView = null;
    loveFeedbackButtonView.setOnClickListener(null);
    loveFeedbackButtonView = null;
    dislikeFeedbackButtonView.setOnClickListener(null);
    dislikeFeedbackButtonView = null;
    emailLogsView.setOnClickListener(null);
    emailLogsView = null;
    emailLogsButtonView.setOnClickListener(null);
    emailLogsButtonView = null;
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
  }
}
