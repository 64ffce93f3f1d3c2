/*
 * Fills four OrchestraToolbar fields, a title, a menu icon, a right-side icon and a badge, from
 * views under the given root, with no click listeners. Unlike the other bindings in this document
 * the class is final and its unbind lacks @CallSuper; unbind still runs once and nulls the four
 * fields.
 */
package com.bradalia.luna.ui.widgets;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public final class OrchestraToolbar_ViewBinding implements Unbinder {
  public OrchestraToolbar target;

  @UiThread
  public OrchestraToolbar_ViewBinding(OrchestraToolbar target, View source) {
    this.target = target;

    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.orchestra_toolbar_title, "field 'mTitleTv'", TextView.class);
    target.mMenuIcIv = Utils.findRequiredViewAsType(source, R.id.orchestra_toolbar_menu, "field 'mMenuIcIv'", ImageView.class);
    target.mRightIcIv = Utils.findRequiredViewAsType(source, R.id.right_view, "field 'mRightIcIv'", ImageView.class);
    // BadgeView lives in this same package, so it needs no import; castView-style checking still
    // throws if the view has another type.
    target.mBadgeView = Utils.findRequiredViewAsType(source, R.id.orchestra_toolbar_badge, "field 'mBadgeView'", BadgeView.class);
  }

  @Override
  public void unbind() {
    OrchestraToolbar target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;
    target.mMenuIcIv = null;
    target.mRightIcIv = null;
    target.mBadgeView = null;
  }
}
