/*
 * Looks up the sound dialog's toolbar, radio group and five radio buttons in the inflated root and
 * stores them on the dialog. unbind nulls them again. No listeners are attached here; the dialog
 * sets its own in onCreateView.
 */
package com.bradalia.luna.ui.settings.doorbell.chime;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class ChimeSoundsDialog_ViewBinding implements Unbinder {
  public ChimeSoundsDialog target;

  @UiThread
  public ChimeSoundsDialog_ViewBinding(ChimeSoundsDialog target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.header_toolbar, "field 'toolbar'", Toolbar.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.chime_settings_sound_radios, "field 'radioGroup'", RadioGroup.class);
    // The list holds radio_1 to radio_5 in order, and the dialog's loop relies on that order to
    // give button i sound i. Each lookup is required, so none of the entries is null.
    target.radioButtons = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.chime_settings_sound_radio_1, "field 'radioButtons'", RadioButton.class), 
        Utils.findRequiredViewAsType(source, R.id.chime_settings_sound_radio_2, "field 'radioButtons'", RadioButton.class), 
        Utils.findRequiredViewAsType(source, R.id.chime_settings_sound_radio_3, "field 'radioButtons'", RadioButton.class), 
        Utils.findRequiredViewAsType(source, R.id.chime_settings_sound_radio_4, "field 'radioButtons'", RadioButton.class), 
        Utils.findRequiredViewAsType(source, R.id.chime_settings_sound_radio_5, "field 'radioButtons'", RadioButton.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    ChimeSoundsDialog target = this.target;
    // Calling unbind a second time throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.radioGroup = null;
    target.radioButtons = null;
  }
}
