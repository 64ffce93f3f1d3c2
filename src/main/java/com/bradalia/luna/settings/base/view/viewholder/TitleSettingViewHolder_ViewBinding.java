/*
 * Fills a TitleSettingViewHolder's title TextView from the row's view and nulls it again on a
 * single unbind call.
 */
package com.bradalia.luna.settings.base.view.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public final class TitleSettingViewHolder_ViewBinding implements Unbinder {
  public TitleSettingViewHolder target;

  @UiThread
  public TitleSettingViewHolder_ViewBinding(TitleSettingViewHolder target, View source) {
    this.target = target;

    // Throws IllegalStateException, naming 'textView', if the row has no title view or that view
    // is not a TextView.
    target.textView = Utils.findRequiredViewAsType(source, R.id.title, "field 'textView'", TextView.class);
  }

  @Override
  public void unbind() {
    TitleSettingViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
  }
}
