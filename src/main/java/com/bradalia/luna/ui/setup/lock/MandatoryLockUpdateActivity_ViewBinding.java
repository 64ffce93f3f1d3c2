/*
 * Binds MandatoryLockUpdateActivity's title and status text views and sends header-button taps to
 * onBackPressed. It also loads the firmware progress format string into progressFormat. unbind
 * clears the two view fields and the button listener; progressFormat is kept because it holds no
 * view.
 */
package com.bradalia.luna.ui.setup.lock;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class MandatoryLockUpdateActivity_ViewBinding implements Unbinder {
  public MandatoryLockUpdateActivity target;

  public View headerActionBarButton;

  @UiThread
  public MandatoryLockUpdateActivity_ViewBinding(MandatoryLockUpdateActivity target) {
    // Views are looked up under the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MandatoryLockUpdateActivity_ViewBinding(final MandatoryLockUpdateActivity target,
      View source) {
    this.target = target;

    View view;
    target.actionBarTitle = Utils.findRequiredViewAsType(source, R.id.header_action_bar_title, "field 'actionBarTitle'", TextView.class);
    target.statusText = Utils.findRequiredViewAsType(source, R.id.setup_update_lock_status_text, "field 'statusText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.header_action_bar_button, "method 'onBackPressed'");
    headerActionBarButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBackPressed();
      }
    });
    // Read once, at bind time, from source's context resources.
    target.progressFormat = source.getContext().getResources().getString(R.string.lock_setup_update_status_updating_firmware);
  }

  @Override
  @CallSuper
  public void unbind() {
    MandatoryLockUpdateActivity target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionBarTitle = null;
    target.statusText = null;

    // Detaching the listener stops the button from holding the released activity.
    headerActionBarButton.setOnClickListener(null);
    headerActionBarButton = null;
  }
}
