/*
 * Fills the chime setup activity's view fields from a single root view and loads one drawable
 * resource into the activity. No click listeners are attached here, so unbind only has to null the
 * view fields, and it throws if it is run a second time.
 */
package com.bradalia.luna.ui.setup.doorbell;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.bradalia.luna.ui.widgets.RippleFrameLayout;
import com.google.android.material.appbar.AppBarLayout;

public class ChimeSetupActivity_ViewBinding implements Unbinder {
  public ChimeSetupActivity target;

  @UiThread
  public ChimeSetupActivity_ViewBinding(ChimeSetupActivity target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException if the id is absent or if the view is not of the
    // requested class, so the layout must supply all of these views with matching types.
    target.headerAppBar = Utils.findRequiredViewAsType(source, R.id.chime_setup_header, "field 'headerAppBar'", AppBarLayout.class);
    target.constraintLayout = Utils.findRequiredViewAsType(source, R.id.chime_setup_constraintLayout, "field 'constraintLayout'", ConstraintLayout.class);
    // This toolbar id has no chime prefix, but it is resolved under the same source root as the
    // other views.
    target.headerToolbar = Utils.findRequiredViewAsType(source, R.id.header_toolbar, "field 'headerToolbar'", Toolbar.class);
    target.heroImage = Utils.findRequiredViewAsType(source, R.id.chime_setup_hero, "field 'heroImage'", ViewSwitcher.class);
    target.positiveButton = Utils.findRequiredViewAsType(source, R.id.chime_setup_positive, "field 'positiveButton'", TextView.class);
    target.neutralButton = Utils.findRequiredViewAsType(source, R.id.chime_setup_neutral_light, "field 'neutralButton'", TextView.class);
    target.progressText = Utils.findRequiredViewAsType(source, R.id.chime_setup_progress_text, "field 'progressText'", TextView.class);
    target.progressContainer = Utils.findRequiredViewAsType(source, R.id.chime_setup_progress_container, "field 'progressContainer'", LinearLayout.class);
    target.bodyContent = Utils.findRequiredViewAsType(source, R.id.chime_setup_content, "field 'bodyContent'", TextSwitcher.class);
    target.frame = Utils.findRequiredViewAsType(source, R.id.chime_setup_frame, "field 'frame'", RippleFrameLayout.class);

    // The drawable is fetched through the source view's context, so it is resolved with that
    // context's theme.
    Context activity = source.getContext();
    target.nixHeroImage = activity.getDrawable(R.drawable.nix_hero_image);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChimeSetupActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls each view field that the constructor set, so the activity stops referencing the view
    // tree.
    target.headerAppBar = null;
    target.constraintLayout = null;
    target.headerToolbar = null;
    target.heroImage = null;
    target.positiveButton = null;
    target.neutralButton = null;
    target.progressText = null;
    target.progressContainer = null;
    target.bodyContent = null;
    target.frame = null;
  }
}
