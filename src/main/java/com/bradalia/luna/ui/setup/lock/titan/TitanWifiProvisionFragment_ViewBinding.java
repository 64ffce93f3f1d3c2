/*
 * Binds the views a TitanWifiProvisionFragment uses, looking each one up by id under the
 * fragment's root view, and clears them again on unbind. Only fields are bound and no click
 * handlers are attached, so unbind just nulls the fields after its once-only guard.
 */
package com.bradalia.luna.ui.setup.lock.titan;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public final class TitanWifiProvisionFragment_ViewBinding implements Unbinder {
  public TitanWifiProvisionFragment target;

  /**
   * Each lookup throws IllegalStateException if the id is absent under source or the view is not
   * of the stated class; positiveButton and neutralButton are checked only as TextView, so any
   * TextView subclass in the layout passes.
   */
  @UiThread
  public TitanWifiProvisionFragment_ViewBinding(TitanWifiProvisionFragment target, View source) {
    this.target = target;

    target.heroSwitcher = Utils.findRequiredViewAsType(source, R.id.generic_wifi_setup_hero, "field 'heroSwitcher'", ViewSwitcher.class);
    target.textSwitcher = Utils.findRequiredViewAsType(source, R.id.generic_wifi_setup_content, "field 'textSwitcher'", TextSwitcher.class);
    target.progressText = Utils.findRequiredViewAsType(source, R.id.generic_wifi_setup_progress_text, "field 'progressText'", TextView.class);
    target.progressContainer = Utils.findRequiredViewAsType(source, R.id.generic_wifi_setup_progress_container, "field 'progressContainer'", LinearLayout.class);
    target.buttonContainer = Utils.findRequiredViewAsType(source, R.id.generic_wifi_setup_button_container, "field 'buttonContainer'", LinearLayout.class);
    target.positiveButton = Utils.findRequiredViewAsType(source, R.id.generic_wifi_setup_button_positive, "field 'positiveButton'", TextView.class);
    target.neutralButton = Utils.findRequiredViewAsType(source, R.id.generic_wifi_setup_button_neutral, "field 'neutralButton'", TextView.class);
    target.backgroundImageView = Utils.findRequiredViewAsType(source, R.id.backgroundImage, "field 'backgroundImageView'", ImageView.class);
    target.deviceImageView = Utils.findRequiredViewAsType(source, R.id.deviceImage, "field 'deviceImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    TitanWifiProvisionFragment target = this.target;
    // Calling unbind twice throws, since the first call nulls this.target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // A fragment object can outlive its view, so nulling these stops it from holding on to a
    // destroyed view tree.
    target.heroSwitcher = null;
    target.textSwitcher = null;
    target.progressText = null;
    target.progressContainer = null;
    target.buttonContainer = null;
    target.positiveButton = null;
    target.neutralButton = null;
    target.backgroundImageView = null;
    target.deviceImageView = null;
  }
}
