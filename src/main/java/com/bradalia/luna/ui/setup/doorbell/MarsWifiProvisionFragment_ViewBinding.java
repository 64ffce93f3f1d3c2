/*
 * Assigns the generic Wi-Fi setup layout's switchers, progress views, button container and two
 * buttons to the provisioning fragment's fields. It attaches no listeners, so unbind only nulls
 * those same fields after guarding against a second call.
 */
package com.bradalia.luna.ui.setup.doorbell;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class MarsWifiProvisionFragment_ViewBinding implements Unbinder {
  public MarsWifiProvisionFragment target;

  @UiThread
  public MarsWifiProvisionFragment_ViewBinding(MarsWifiProvisionFragment target, View source) {
    this.target = target;

    // These ids use a generic Wi-Fi setup prefix, not a Mars one, so the root passed in must be a
    // layout that defines those generic ids.
    target.heroSwitcher = Utils.findRequiredViewAsType(source, R.id.generic_wifi_setup_hero, "field 'heroSwitcher'", ViewSwitcher.class);
    target.textSwitcher = Utils.findRequiredViewAsType(source, R.id.generic_wifi_setup_content, "field 'textSwitcher'", TextSwitcher.class);
    target.progressText = Utils.findRequiredViewAsType(source, R.id.generic_wifi_setup_progress_text, "field 'progressText'", TextView.class);
    target.progressContainer = Utils.findRequiredViewAsType(source, R.id.generic_wifi_setup_progress_container, "field 'progressContainer'", LinearLayout.class);
    target.buttonContainer = Utils.findRequiredViewAsType(source, R.id.generic_wifi_setup_button_container, "field 'buttonContainer'", LinearLayout.class);
    target.positiveButton = Utils.findRequiredViewAsType(source, R.id.generic_wifi_setup_button_positive, "field 'positiveButton'", TextView.class);
    target.neutralButton = Utils.findRequiredViewAsType(source, R.id.generic_wifi_setup_button_neutral, "field 'neutralButton'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local before this.target is nulled, so the fragment's fields can
    // still be cleared after the binding is marked as cleared.
    MarsWifiProvisionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.heroSwitcher = null;
    target.textSwitcher = null;
    target.progressText = null;
    target.progressContainer = null;
    target.buttonContainer = null;
    target.positiveButton = null;
    target.neutralButton = null;
  }
}
