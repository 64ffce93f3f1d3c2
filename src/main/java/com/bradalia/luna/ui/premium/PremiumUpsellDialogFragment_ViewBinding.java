/*
 * Wires a PremiumUpsellDialogFragment to its inflated view. The constructor copies three views and
 * a string array into the fragment's fields, then attaches debounced click listeners that forward
 * to the fragment's handlers. unbind reverses this work. The three clicked views are kept in this
 * object's fields only so that unbind can detach their listeners. Construction runs once per view
 * on the UI thread, and unbind may run only once, because a second call throws.
 */
package com.bradalia.luna.ui.premium;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class PremiumUpsellDialogFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared first in unbind; a null value marks the binding as
   * released.
   */
  public PremiumUpsellDialogFragment target;

  public View backButton;

  public View positiveButton;

  public View negativeButton;

  @UiThread
  public PremiumUpsellDialogFragment_ViewBinding(final PremiumUpsellDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // Each lookup throws IllegalStateException naming the field if the id is absent from source or
    // the view has the wrong type, so binding stops partway with the earlier fields already set.
    target.actionbarTitle = Utils.findRequiredViewAsType(source, R.id.header_action_bar_title, "field 'actionbarTitle'", TextView.class);
    target.heroImage = Utils.findRequiredViewAsType(source, R.id.premium_cta_hero, "field 'heroImage'", ImageView.class);
    target.bodyTextView = Utils.findRequiredViewAsType(source, R.id.premium_cta_text_body, "field 'bodyTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.header_back_button_ripple, "method 'onBackClicked'");
    backButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.premium_cta_positive, "method 'onViewClicked'");
    positiveButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Both the positive and negative buttons call the same handler with the clicked view, which is
    // the only thing that tells the two apart.
    view = Utils.findRequiredView(source, R.id.premium_cta_negative, "method 'onViewClicked'");
    negativeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    Context context = source.getContext();
    Resources res = context.getResources();
    // This value is loaded from resources rather than looked up as a view, so unbind leaves it in
    // place.
    target.bodyBulletPoints = res.getStringArray(R.array.premium_cta_text);
  }

  @Override
  @CallSuper
  public void unbind() {
    PremiumUpsellDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionbarTitle = null;
    target.heroImage = null;
    target.bodyTextView = null;

    backButton.setOnClickListener(null);
    backButton = null;
    positiveButton.setOnClickListener(null);
    positiveButton = null;
    negativeButton.setOnClickListener(null);
    negativeButton = null;
  }
}
