/*
 * Holds the three views of a title-and-value row under a LinearLayout root. bind does the
 * findViewById calls and the cast itself and passes the results to the constructor, which only
 * stores them. A missing id gives a null field, and a root that is not a LinearLayout gives a
 * ClassCastException.
 */
package com.bradalia.luna.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.bradalia.luna.R;

/** View binding of gmv2_item_title_value_link: a settings row with its title, a value and a mark. */
public final class Gmv2ItemTitleValueLinkBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView valueText;

  @NonNull
  public final ImageView valueImage;

  private Gmv2ItemTitleValueLinkBinding(@NonNull LinearLayout rootView, @NonNull TextView title, @NonNull TextView valueText,
      @NonNull ImageView valueImage) {
    this.rootView = rootView;
    this.title = title;
    this.valueText = valueText;
    this.valueImage = valueImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Gmv2ItemTitleValueLinkBinding bind(@NonNull View rootView) {
    return new Gmv2ItemTitleValueLinkBinding((LinearLayout) rootView, rootView.findViewById(R.id.title),
        rootView.findViewById(R.id.valueText), rootView.findViewById(R.id.valueImage));
  }
}
