/*
 * Attaches five views from a fragment's layout to fields of TestLockCalibrationFragment and clears
 * them again on unbind. There is no one-argument constructor, so the caller must pass the root
 * view to search. Each id is found and cast, and a missing id or a wrong view class throws. No
 * listeners are set, so unbind only nulls fields.
 */
package com.bradalia.luna.ui.settings.calibration;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.bradalia.luna.ui.animation.LottieLockView;

public class TestLockCalibrationFragment_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null, so a second unbind throws.
   */
  public TestLockCalibrationFragment target;

  @UiThread
  public TestLockCalibrationFragment_ViewBinding(TestLockCalibrationFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.calibration_lock_test_lockimage, "field 'lockImageView'");
    // The lock image is cast to LottieLockView, so the layout must place that view class at this
    // id or the cast throws.
    target.lockImageView = Utils.castView(view, R.id.calibration_lock_test_lockimage, "field 'lockImageView'", LottieLockView.class);
    view = Utils.findRequiredView(source, R.id.calibration_lock_test_state, "field 'lockStateText'");
    target.lockStateText = Utils.castView(view, R.id.calibration_lock_test_state, "field 'lockStateText'", TextSwitcher.class);
    view = Utils.findRequiredView(source, R.id.calibration_lock_test_message, "field 'bodyText'");
    target.bodyText = Utils.castView(view, R.id.calibration_lock_test_message, "field 'bodyText'", TextSwitcher.class);
    view = Utils.findRequiredView(source, R.id.calibration_lock_complete_button, "field 'completeButton'");
    target.completeButton = Utils.castView(view, R.id.calibration_lock_complete_button, "field 'completeButton'", TextView.class);
    view = Utils.findRequiredView(source, R.id.calibration_lock_complete_frame, "field 'completionFrame'");
    target.completionFrame = Utils.castView(view, R.id.calibration_lock_complete_frame, "field 'completionFrame'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TestLockCalibrationFragment target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lockImageView = null;
    target.lockStateText = null;
    target.bodyText = null;
    target.completeButton = null;
    target.completionFrame = null;
  }
}
