/*
 * Connects both buttons of a ScanBarcodeIntroFragment to its onViewClicked handler. No fragment
 * fields are bound, so unbind only clears the target reference and detaches the two listeners, and
 * it throws if it is called a second time.
 */
package com.bradalia.luna.ui.setup.barcode;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class ScanBarcodeIntroFragment_ViewBinding implements Unbinder {
  public ScanBarcodeIntroFragment target;

  /**
   * Kept so unbind can detach the listener; the fragment has no field for this button.
   */
  public View negativeView;

  public View positiveView;

  @UiThread
  public ScanBarcodeIntroFragment_ViewBinding(final ScanBarcodeIntroFragment target, View source) {
    this.target = target;

    View view;
    // Both buttons go to the same handler, which tells them apart by view id.
    view = Utils.findRequiredView(source, R.id.barcode_code_intro_negative, "method 'onViewClicked'");
    negativeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // Lookups are required, so a layout missing either id throws at bind time.
    view = Utils.findRequiredView(source, R.id.barcode_code_intro_positive, "method 'onViewClicked'");
    positiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is only checked and cleared, because this binding sets no fields on it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    negativeView.setOnClickListener(null);
    negativeView = null;
    positiveView.setOnClickListener(null);
    positiveView = null;
  }
}
