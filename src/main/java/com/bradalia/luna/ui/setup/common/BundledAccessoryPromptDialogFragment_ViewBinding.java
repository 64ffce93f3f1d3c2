/*
 * Binds the bundled-accessory prompt dialog's hero image, text and two buttons into fields of the
 * fragment, and sends taps on the neutral and positive buttons to the fragment's dismiss and
 * connect-setup handlers. The constructor does every lookup against the given root view at once,
 * and unbind reverses it. Each instance can be unbound only once, because the held target is null
 * afterward.
 */
package com.bradalia.luna.ui.setup.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class BundledAccessoryPromptDialogFragment_ViewBinding implements Unbinder {
  public BundledAccessoryPromptDialogFragment target;

  /**
   * Kept so unbind can remove the click listener; it is the same view that is also stored in the
   * fragment's neutralButton field.
   */
  public View viewNeutralButton;

  public View viewPositiveButton;

  @UiThread
  public BundledAccessoryPromptDialogFragment_ViewBinding(
      final BundledAccessoryPromptDialogFragment target, View source) {
    this.target = target;

    View view;
    target.heroImage = Utils.findRequiredViewAsType(source, R.id.accessory_bundle_prompt_hero, "field 'heroImage'", ImageView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.accessory_bundle_prompt_content, "field 'content'", TextView.class);
    // If the id is absent, ButterKnife throws IllegalStateException with this description, which
    // names both the field and the method, so the layout must contain this button.
    view = Utils.findRequiredView(source, R.id.accessory_bundle_prompt_button_neutral, "field 'neutralButton' and method 'onDismissClick'");
    target.neutralButton = Utils.castView(view, R.id.accessory_bundle_prompt_button_neutral, "field 'neutralButton'", TextView.class);
    viewNeutralButton = view;
    // The listener captures target, so unbind must remove it. The debouncing base drops further
    // taps until its posted re-enable runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDismissClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.accessory_bundle_prompt_button_positive, "field 'positiveButton' and method 'onConnectSetupClick'");
    target.positiveButton = Utils.castView(view, R.id.accessory_bundle_prompt_button_positive, "field 'positiveButton'", TextView.class);
    viewPositiveButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onConnectSetupClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BundledAccessoryPromptDialogFragment target = this.target;
    // A second unbind fails here instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.heroImage = null;
    target.content = null;
    target.neutralButton = null;
    target.positiveButton = null;

    viewNeutralButton.setOnClickListener(null);
    viewNeutralButton = null;
    viewPositiveButton.setOnClickListener(null);
    viewPositiveButton = null;
  }
}
