/*
 * Wires a DeviceSelectionHolder to its inflated row view. The constructor looks up the four
 * required views by id and stores them on the holder, attaches a debounced click handler to the
 * optional learn-more view, and resolves the white and dark gray colors and the two fonts from the
 * view's context. The binding keeps the target and the learn-more view so that unbind can null the
 * holder's view fields and detach the listener, and unbind works only once per binding.
 */
package com.bradalia.luna.ui.firstRun.onboarding;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.res.ResourcesCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class DeviceSelectionAdapter$DeviceSelectionHolder_ViewBinding implements Unbinder {
  public DeviceSelectionAdapter.DeviceSelectionHolder target;

  /**
   * Held only so unbind can clear its listener; it stays null when the row layout has no
   * learn-more view.
   */
  public View learnMoreView;

  @UiThread
  public DeviceSelectionAdapter$DeviceSelectionHolder_ViewBinding(final DeviceSelectionAdapter.DeviceSelectionHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, when the id is absent or the view has the
    // wrong class, so every row layout must contain these four ids.
    target.background = Utils.findRequiredViewAsType(source, R.id.onboarding_choose_device_background, "field 'background'", ImageView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.onboarding_choose_device_image, "field 'icon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.onboarding_choose_device_title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.onboarding_choose_device_subtitle, "field 'subtitle'", TextView.class);
    View view;
    // The learn-more view is optional: a plain lookup that may return null, so layouts without it
    // bind without error and get no listener.
    view = source.findViewById(R.id.onboarding_choose_device_learn_more);
    if (view != null) {
      learnMoreView = view;
      // A debouncing listener ignores further clicks until it re-enables itself, so a quick double
      // tap reaches onLearnMoreClick once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onLearnMoreClick(clicked);
        }
      });
    }
    // Colors and fonts come from the row's own context; unbind leaves them set because they hold
    // no view references.
    Context context = source.getContext();
    target.white = context.getColor(android.R.color.white);
    target.darkGray = context.getColor(R.color.aug_dark_gray);
    target.proxSemibold = ResourcesCompat.getFont(context, R.font.proxima_nova_semibold);
    target.proxRegular = ResourcesCompat.getFont(context, R.font.proxima_nova_regular);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceSelectionAdapter.DeviceSelectionHolder target = this.target;
    // A second call throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.background = null;
    target.icon = null;
    target.title = null;
    target.subtitle = null;

    if (learnMoreView != null) {
      learnMoreView.setOnClickListener(null);
      learnMoreView = null;
    }
  }
}
