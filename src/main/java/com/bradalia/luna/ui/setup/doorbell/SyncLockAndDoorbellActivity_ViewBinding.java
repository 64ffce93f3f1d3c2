/*
 * Binds the lock-and-doorbell sync screen's views to the activity and wires two click routes: the
 * neutral button calls onNeutralButtonClicked and the header back button calls backPressedAction.
 * The positive button is only assigned to a field, and no listener is set on it here. Every lookup
 * runs against one root in the constructor, and any missing or wrongly typed view throws. unbind
 * nulls the fields, removes both listeners and rejects a repeated call.
 */
package com.bradalia.luna.ui.setup.doorbell;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.bradalia.luna.ui.widgets.ChooseFlagshipDeviceView;

public class SyncLockAndDoorbellActivity_ViewBinding implements Unbinder {
  public SyncLockAndDoorbellActivity target;

  /**
   * This is the same view as the activity's neutralButton field. It is held here so unbind can
   * remove its listener after that field is nulled.
   */
  public View viewNeutralButton;

  /**
   * The back button has no activity field, so this is the only reference to it.
   */
  public View viewBackButton;

  @UiThread
  public SyncLockAndDoorbellActivity_ViewBinding(final SyncLockAndDoorbellActivity target,
      View source) {
    this.target = target;

    View view;
    target.layout = Utils.findRequiredViewAsType(source, R.id.constraintLayout, "field 'layout'", ConstraintLayout.class);
    target.actionbarTitle = Utils.findRequiredViewAsType(source, R.id.header_action_bar_title, "field 'actionbarTitle'", TextView.class);
    // This is a custom widget type, so the layout must inflate this class or a subclass of it for
    // the cast to succeed.
    target.chooseFlagshipDeviceView = Utils.findRequiredViewAsType(source, R.id.sync_lock_doorbell_choose_lock, "field 'chooseFlagshipDeviceView'", ChooseFlagshipDeviceView.class);
    // The view is looked up once as a plain View and then cast, so the same object serves as both
    // the field and the listener host.
    view = Utils.findRequiredView(source, R.id.sync_lock_doorbell_neutral, "field 'neutralButton' and method 'onNeutralButtonClicked'");
    target.neutralButton = Utils.castView(view, R.id.sync_lock_doorbell_neutral, "field 'neutralButton'", FrameLayout.class);
    viewNeutralButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNeutralButtonClicked();
      }
    });
    target.positiveButton = Utils.findRequiredViewAsType(source, R.id.sync_lock_doorbell_positive, "field 'positiveButton'", FrameLayout.class);
    target.heroImage = Utils.findRequiredViewAsType(source, R.id.sync_lock_doorbell_hero, "field 'heroImage'", ImageView.class);
    target.bodyText = Utils.findRequiredViewAsType(source, R.id.sync_lock_doorbell_body, "field 'bodyText'", TextView.class);
    target.progressbar = Utils.findRequiredViewAsType(source, R.id.sync_lock_doorbell_progress, "field 'progressbar'", ProgressBar.class);
    target.progressText = Utils.findRequiredViewAsType(source, R.id.sync_lock_doorbell_progress_text, "field 'progressText'", TextView.class);
    // Header back taps go to backPressedAction, not to the platform onBackPressed.
    view = Utils.findRequiredView(source, R.id.header_back_button_ripple, "method 'backPressedAction'");
    viewBackButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backPressedAction();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SyncLockAndDoorbellActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.actionbarTitle = null;
    target.chooseFlagshipDeviceView = null;
    target.neutralButton = null;
    target.positiveButton = null;
    target.heroImage = null;
    target.bodyText = null;
    target.progressbar = null;
    target.progressText = null;

    // Listeners are removed after the fields are nulled. This still works because the views are
    // reached through this binding's own references.
    viewNeutralButton.setOnClickListener(null);
    viewNeutralButton = null;
    viewBackButton.setOnClickListener(null);
    viewBackButton = null;
  }
}
