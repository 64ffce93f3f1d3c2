/*
 * Binds a BarcodeScannerFragment's two state groups, checkmark text, success image, camera preview
 * and overlay to views under the given root. It also routes clicks on the manual-entry button to
 * onManualSerialClicked. Every lookup is required, so a missing id or a wrong view type throws at
 * bind time. unbind nulls all six fields, detaches the listener and throws if it is called twice.
 */
package com.bradalia.luna.ui.setup.barcode;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.bradalia.luna.commons.camera.CameraSourcePreview;
import com.bradalia.luna.commons.camera.GraphicOverlay;

public class BarcodeScannerFragment_ViewBinding implements Unbinder {
  public BarcodeScannerFragment target;

  /**
   * Kept so unbind can remove the click listener once the target has been dropped.
   */
  public View manualSerialView;

  @UiThread
  public BarcodeScannerFragment_ViewBinding(final BarcodeScannerFragment target, View source) {
    this.target = target;

    target.scanningGroup = Utils.findRequiredViewAsType(source, R.id.barcode_group_scanning, "field 'scanningGroup'", Group.class);
    target.successGroup = Utils.findRequiredViewAsType(source, R.id.barcode_group_success, "field 'successGroup'", Group.class);
    target.checkmark = Utils.findRequiredViewAsType(source, R.id.barcode_scan_checkmark_text, "field 'checkmark'", TextView.class);
    target.successSnapshot = Utils.findRequiredViewAsType(source, R.id.barcode_scan_preview_success, "field 'successSnapshot'", ImageView.class);
    target.cameraPreview = Utils.findRequiredViewAsType(source, R.id.barcode_scan_preview, "field 'cameraPreview'", CameraSourcePreview.class);
    target.cameraOverlay = Utils.findRequiredViewAsType(source, R.id.barcode_scan_overlay, "field 'cameraOverlay'", GraphicOverlay.class);
    View view;
    // The button is only a click source; the fragment has no field for it.
    view = Utils.findRequiredView(source, R.id.barcode_scan_negative, "method 'onManualSerialClicked'");
    manualSerialView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // The clicked view is passed through because the handler finds its NavController from that
        // view.
        target.onManualSerialClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BarcodeScannerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scanningGroup = null;
    target.successGroup = null;
    target.checkmark = null;
    target.successSnapshot = null;
    target.cameraPreview = null;
    target.cameraOverlay = null;

    // Detaching the listener stops the button's closure from keeping the fragment reachable.
    manualSerialView.setOnClickListener(null);
    manualSerialView = null;
  }
}
