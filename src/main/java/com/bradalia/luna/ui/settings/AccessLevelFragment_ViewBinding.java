/*
 * Binds an AccessLevelFragment to its view. It fills a radio group, its three radio buttons and an
 * explanation label, then copies two explanation strings from resources into the fragment. No
 * listeners are attached, so unbind only nulls the five view fields and marks the binding
 * released.
 */
package com.bradalia.luna.ui.settings;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class AccessLevelFragment_ViewBinding implements Unbinder {
  public AccessLevelFragment target;

  @UiThread
  public AccessLevelFragment_ViewBinding(AccessLevelFragment target, View source) {
    this.target = target;

    // If any id is missing from source or bound to the wrong widget type, this throws
    // IllegalStateException and leaves the earlier fields assigned.
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.access_level_group, "field 'radioGroup'", RadioGroup.class);
    target.guestButton = Utils.findRequiredViewAsType(source, R.id.access_level_guest_button, "field 'guestButton'", RadioButton.class);
    target.ownerButton = Utils.findRequiredViewAsType(source, R.id.access_level_owner_button, "field 'ownerButton'", RadioButton.class);
    target.noneButton = Utils.findRequiredViewAsType(source, R.id.access_level_none_button, "field 'noneButton'", RadioButton.class);
    target.levelExplanation = Utils.findRequiredViewAsType(source, R.id.access_level_explanation_textview, "field 'levelExplanation'", TextView.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    // Resources come from the source view's context; the two strings are plain values, so unbind
    // leaves them set.
    target.ownerExplanation = res.getString(R.string.access_explanation_owner);
    target.noneExplanation = res.getString(R.string.access_level_none_explanation);
  }

  @Override
  @CallSuper
  public void unbind() {
    AccessLevelFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radioGroup = null;
    target.guestButton = null;
    target.ownerButton = null;
    target.noneButton = null;
    target.levelExplanation = null;
  }
}
