/*
 * Binds the report-problem screen. Five report-reason views share one handler, onReportSelected,
 * which receives the clicked view, and the send button calls onSendReport. The constructor fills
 * five typed fields on the activity (coordinator layout, toolbar, extra-info box, scroll view and
 * radio group). Each clickable view is kept in a field here so unbind can strip its listener.
 * unbind clears the activity's fields first, then the listeners, and throws if called a second
 * time.
 */
package com.bradalia.luna.autounlock.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class AUReportProblemActivity_ViewBinding implements Unbinder {
  public AUReportProblemActivity target;

  /**
   * The five reason views are never copied into the activity; these references exist only for
   * unbind.
   */
  public View unlockedLate;

  public View didNotUnlock;

  public View spuriousUnlock;

  public View modeDetection;

  public View other;

  public View sendReportBtn;

  @UiThread
  public AUReportProblemActivity_ViewBinding(AUReportProblemActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws IllegalStateException naming the field when the id is missing or the
    // class does not match; a failure part-way leaves earlier fields set and later ones untouched.
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.additionInfoBox = Utils.findRequiredViewAsType(source, R.id.additionInfoBox, "field 'additionInfoBox'", EditText.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
    // Unlike the other handlers, onReportSelected receives v, the clicked view; a tap on
    // didNotUnlock, for example, passes that view, so one method can tell the five reasons apart.
    view = Utils.findRequiredView(source, R.id.unlockedLate, "method 'onReportSelected'");
    unlockedLate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReportSelected(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.didNotUnlock, "method 'onReportSelected'");
    didNotUnlock = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReportSelected(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.spuriousUnlock, "method 'onReportSelected'");
    spuriousUnlock = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReportSelected(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.modeDetection, "method 'onReportSelected'");
    modeDetection = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReportSelected(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.other, "method 'onReportSelected'");
    other = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReportSelected(v);
      }
    });
    // Sending goes to a separate handler that takes no arguments.
    view = Utils.findRequiredView(source, R.id.sendReportBtn, "method 'onSendReport'");
    sendReportBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSendReport();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Nulling target before clearing makes unbind one-shot; the second call throws "Bindings
    // already cleared."
    AUReportProblemActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coordinatorLayout = null;
    target.toolbar = null;
    target.additionInfoBox = null;
    target.scrollView = null;
    target.radioGroup = null;

    // Each listener is removed before its reference is dropped, since every listener captures the
    // activity.
    unlockedLate.setOnClickListener(null);
    unlockedLate = null;
    didNotUnlock.setOnClickListener(null);
    didNotUnlock = null;
    spuriousUnlock.setOnClickListener(null);
    spuriousUnlock = null;
    modeDetection.setOnClickListener(null);
    modeDetection = null;
    other.setOnClickListener(null);
    other = null;
    sendReportBtn.setOnClickListener(null);
    sendReportBtn = null;
  }
}
