/*
 * Binds a StatusTextWithIconViewHolder's status text and status icon from the row's view and
 * clears both on unbind. A missing id fails at construction, and a second unbind throws.
 */
package com.bradalia.luna.settings.base.view.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public final class StatusTextWithIconViewHolder_ViewBinding implements Unbinder {
  public StatusTextWithIconViewHolder target;

  @UiThread
  public StatusTextWithIconViewHolder_ViewBinding(StatusTextWithIconViewHolder target,
      View source) {
    this.target = target;

    target.mStatusTextView = Utils.findRequiredViewAsType(source, R.id.status_text, "field 'mStatusTextView'", TextView.class);
    // Looked up as a plain View with no cast, so any widget type under status_icon satisfies the
    // binding, but a missing id still throws.
    target.mStatusIconView = Utils.findRequiredView(source, R.id.status_icon, "field 'mStatusIconView'");
  }

  @Override
  public void unbind() {
    StatusTextWithIconViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStatusTextView = null;
    target.mStatusIconView = null;
  }
}
