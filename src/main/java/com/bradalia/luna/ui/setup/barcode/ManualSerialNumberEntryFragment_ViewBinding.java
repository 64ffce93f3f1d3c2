/*
 * Binds the manual serial-number entry layout to a ManualSerialNumberEntryFragment. Five views are
 * stored in fragment fields, and the serial input and the two buttons get listeners that call
 * fragment methods. Input reaches the fragment along two paths: an editor action such as the
 * keyboard's done key goes to onDoneClicked, and every text change goes to afterSerialEdited. Taps
 * on the two buttons go to onContinueClicked and onSkipClicked. The listened views and the text
 * watcher are held here so unbind can detach exactly what was attached, after which the object
 * cannot be unbound again.
 */
package com.bradalia.luna.ui.setup.barcode;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class ManualSerialNumberEntryFragment_ViewBinding implements Unbinder {
  public ManualSerialNumberEntryFragment target;

  public View serialNumberInputView;

  /**
   * Kept because removeTextChangedListener needs the same instance that was added; a newly built
   * watcher would not match it.
   */
  public TextWatcher serialNumberInputTextWatcher;

  public View positiveButtonView;

  public View negativeButtonView;

  @UiThread
  public ManualSerialNumberEntryFragment_ViewBinding(final ManualSerialNumberEntryFragment target,
      View source) {
    this.target = target;

    View view;
    // A single lookup feeds a field and two handlers, so a missing id produces an error naming all
    // three.
    view = Utils.findRequiredView(source, R.id.barcode_scan_manual_input_inner, "field 'serialNumberInput', method 'onDoneClicked', and method 'afterSerialEdited'");
    target.serialNumberInput = Utils.castView(view, R.id.barcode_scan_manual_input_inner, "field 'serialNumberInput'", TextInputEditText.class);
    serialNumberInputView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // Passes only the action id; the fragment's boolean result tells the TextView whether the
        // action was consumed, and false lets default handling run.
        return target.onDoneClicked(p1);
      }
    });
    // Only afterTextChanged does work; the other two callbacks are required by the interface and
    // are left empty.
    serialNumberInputTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        // castParam casts the Editable to CharSequence, which always succeeds because Editable
        // extends it, and names the callback and parameter in any error.
        target.afterSerialEdited(Utils.castParam(p0, "afterTextChanged", 0, "afterSerialEdited", 0, CharSequence.class));
      }
    };
    ((TextView) view).addTextChangedListener(serialNumberInputTextWatcher);
    view = Utils.findRequiredView(source, R.id.barcode_scan_manual_positive, "field 'positiveButton' and method 'onContinueClicked'");
    target.positiveButton = Utils.castView(view, R.id.barcode_scan_manual_positive, "field 'positiveButton'", TextView.class);
    positiveButtonView = view;
    // Debounced, so a fast double tap on either button reaches the fragment once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContinueClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.barcode_scan_manual_negative, "field 'negativeButton' and method 'onSkipClicked'");
    target.negativeButton = Utils.castView(view, R.id.barcode_scan_manual_negative, "field 'negativeButton'", TextView.class);
    negativeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkipClicked();
      }
    });
    target.instructionsTitle = Utils.findRequiredViewAsType(source, R.id.barcode_scan_manual_instructions_title, "field 'instructionsTitle'", TextView.class);
    target.serialNumContainer = Utils.findRequiredViewAsType(source, R.id.barcode_scan_manual_input, "field 'serialNumContainer'", TextInputLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ManualSerialNumberEntryFragment target = this.target;
    // A second unbind finds target null and throws rather than touching views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.serialNumberInput = null;
    target.positiveButton = null;
    target.negativeButton = null;
    target.instructionsTitle = null;
    target.serialNumContainer = null;

    ((TextView) serialNumberInputView).setOnEditorActionListener(null);
    ((TextView) serialNumberInputView).removeTextChangedListener(serialNumberInputTextWatcher);
    // Cleared only after the removal above, since that call needs this exact watcher.
    serialNumberInputTextWatcher = null;
    serialNumberInputView = null;
    positiveButtonView.setOnClickListener(null);
    positiveButtonView = null;
    negativeButtonView.setOnClickListener(null);
    negativeButtonView = null;
  }
}
