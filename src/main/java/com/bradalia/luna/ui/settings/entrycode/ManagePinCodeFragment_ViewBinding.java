/*
 * Connects a ManagePinCodeFragment to its PIN entry layout. The constructor stores the required
 * views on the fragment and attaches three handlers: a text watcher that passes the edited PIN to
 * onPINChanged, and debounced clicks for save and deactivate. The binding keeps its own references
 * to the three wired views and the watcher, because unbind nulls the fragment's fields first and
 * then needs those references to detach each handler. unbind may run once; a second call throws.
 */
package com.bradalia.luna.ui.settings.entrycode;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class ManagePinCodeFragment_ViewBinding implements Unbinder {
  public ManagePinCodeFragment target;

  /**
   * Kept for unbind, since target.pinCodeValue is nulled before the watcher is removed.
   */
  public View pinCodeView;

  /**
   * Must be the same instance passed to addTextChangedListener so that removeTextChangedListener
   * can find and remove it.
   */
  public TextWatcher pinCodeWatcher;

  public View saveButtonView;

  public View deactivateButtonView;

  @UiThread
  public ManagePinCodeFragment_ViewBinding(final ManagePinCodeFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.manage_pin_value, "field 'pinCodeValue' and method 'onPINChanged'");
    target.pinCodeValue = Utils.castView(view, R.id.manage_pin_value, "field 'pinCodeValue'", TextInputEditText.class);
    pinCodeView = view;
    // Only afterTextChanged forwards; the other two callbacks are empty, so onPINChanged sees the
    // text once per edit, after the edit is applied.
    pinCodeWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        // castParam passes the Editable on as a CharSequence, which Editable already is, so the
        // cast does not fail.
        target.onPINChanged(Utils.castParam(p0, "afterTextChanged", 0, "onPINChanged", 0, CharSequence.class));
      }
    };
    ((TextView) view).addTextChangedListener(pinCodeWatcher);
    target.pinCodeContainer = Utils.findRequiredViewAsType(source, R.id.manage_pin_value_container, "field 'pinCodeContainer'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.manage_pin_save, "field 'saveButton' and method 'saveFlow'");
    target.saveButton = Utils.castView(view, R.id.manage_pin_save, "field 'saveButton'", TextView.class);
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is the save button, already cast to TextView above, so this cast to
        // saveFlow's parameter type holds.
        target.saveFlow(Utils.castParam(p0, "doClick", 0, "saveFlow", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.manage_pin_deactivate, "field 'deactivateButton' and method 'onDeactivateClick'");
    target.deactivateButton = Utils.castView(view, R.id.manage_pin_deactivate, "field 'deactivateButton'", TextView.class);
    deactivateButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // onDeactivateClick takes no argument, so the clicked view is dropped.
        target.onDeactivateClick();
      }
    });
    target.instructionsText = Utils.findRequiredViewAsType(source, R.id.manage_pin_title, "field 'instructionsText'", TextView.class);
    target.pinCodeUserImage = Utils.findRequiredViewAsType(source, R.id.manage_pin_image, "field 'pinCodeUserImage'", ImageView.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.manage_pin_show_entry_code_checkbox, "field 'checkBox'", CheckBox.class);
    target.showEntryCodeTextView = Utils.findRequiredViewAsType(source, R.id.manage_pin_show_enty_code_textView, "field 'showEntryCodeTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ManagePinCodeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pinCodeValue = null;
    target.pinCodeContainer = null;
    target.saveButton = null;
    target.deactivateButton = null;
    target.instructionsText = null;
    target.pinCodeUserImage = null;
    target.checkBox = null;
    target.showEntryCodeTextView = null;

    ((TextView) pinCodeView).removeTextChangedListener(pinCodeWatcher);
    pinCodeWatcher = null;
    pinCodeView = null;
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    deactivateButtonView.setOnClickListener(null);
    deactivateButtonView = null;
  }
}
