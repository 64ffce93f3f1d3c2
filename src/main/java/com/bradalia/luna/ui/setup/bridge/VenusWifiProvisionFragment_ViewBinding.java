/*
 * Looks up seven views of a VenusWifiProvisionFragment in its source view and stores them in the
 * fragment's fields, with no listeners or resource values; unbind nulls the same seven fields.
 * Each lookup throws if its id is absent or its view is of the wrong class. The ids are the same
 * generic_wifi_setup ones used for VenusSetupTuningFragment, though this fragment names its
 * content switcher textSwitcher.
 */
package com.bradalia.luna.ui.setup.bridge;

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

public class VenusWifiProvisionFragment_ViewBinding implements Unbinder {
  public VenusWifiProvisionFragment target;

  @UiThread
  public VenusWifiProvisionFragment_ViewBinding(VenusWifiProvisionFragment target, View source) {
    this.target = target;

    // Must run on the UI thread after the layout is inflated, so that every id resolves inside
    // source.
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
    // Copying to a local and nulling the field first makes any later unbind throw.
    VenusWifiProvisionFragment target = this.target;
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
