/*
 * Fills seven view fields of a VenusSetupTuningFragment from its layout and reads one animation
 * duration from platform resources; no listeners are attached. Every id uses the
 * generic_wifi_setup prefix, the same ids bound for VenusWifiProvisionFragment. unbind nulls the
 * view fields and marks this binding as spent.
 */
package com.bradalia.luna.ui.setup.bridge;

import android.content.Context;
import android.content.res.Resources;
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

public class VenusSetupTuningFragment_ViewBinding implements Unbinder {
  public VenusSetupTuningFragment target;

  @UiThread
  public VenusSetupTuningFragment_ViewBinding(VenusSetupTuningFragment target, View source) {
    this.target = target;

    // Each lookup throws if its id is absent or the view there is not of the requested class.
    target.heroSwitcher = Utils.findRequiredViewAsType(source, R.id.generic_wifi_setup_hero, "field 'heroSwitcher'", ViewSwitcher.class);
    target.contentSwitcher = Utils.findRequiredViewAsType(source, R.id.generic_wifi_setup_content, "field 'contentSwitcher'", TextSwitcher.class);
    target.progressContainer = Utils.findRequiredViewAsType(source, R.id.generic_wifi_setup_progress_container, "field 'progressContainer'", LinearLayout.class);
    target.progressText = Utils.findRequiredViewAsType(source, R.id.generic_wifi_setup_progress_text, "field 'progressText'", TextView.class);
    target.buttonContainer = Utils.findRequiredViewAsType(source, R.id.generic_wifi_setup_button_container, "field 'buttonContainer'", LinearLayout.class);
    target.positiveButton = Utils.findRequiredViewAsType(source, R.id.generic_wifi_setup_button_positive, "field 'positiveButton'", TextView.class);
    target.neutralButton = Utils.findRequiredViewAsType(source, R.id.generic_wifi_setup_button_neutral, "field 'neutralButton'", TextView.class);

    // The platform's medium animation time is read through the source view's resources, so no view
    // lookup is needed for it.
    Context context = source.getContext();
    Resources res = context.getResources();
    // unbind does not reset animTime; only the view fields are cleared.
    target.animTime = res.getInteger(android.R.integer.config_mediumAnimTime);
  }

  @Override
  @CallSuper
  public void unbind() {
    VenusSetupTuningFragment target = this.target;
    // Throws on a second call, since the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.heroSwitcher = null;
    target.contentSwitcher = null;
    target.progressContainer = null;
    target.progressText = null;
    target.buttonContainer = null;
    target.positiveButton = null;
    target.neutralButton = null;
  }
}
