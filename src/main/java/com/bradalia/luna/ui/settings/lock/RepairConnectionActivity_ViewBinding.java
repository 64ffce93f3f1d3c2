/*
 * Binds the repair-connection screen, storing progress, text, image and header views into the
 * activity's fields. The help button, exit button and header back control each get a click
 * listener. Two lookups, rootView and toolbar, are stored as plain View with no type check. The
 * exit button calls onExitButtonClicked while the header back control calls onExitClicked, so the
 * two routes reach different activity methods. unbind nulls twelve fields, detaches three
 * listeners and throws if called again.
 */
package com.bradalia.luna.ui.settings.lock;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.bradalia.luna.ui.widgets.ProgressBubbleView;

public class RepairConnectionActivity_ViewBinding implements Unbinder {
  public RepairConnectionActivity target;

  public View helpButtonView;

  public View exitButtonView;

  public View backButtonView;

  @UiThread
  public RepairConnectionActivity_ViewBinding(final RepairConnectionActivity target, View source) {
    this.target = target;

    View view;
    // The type check happens at bind time, so a layout with a different view class at this id
    // fails here rather than when the field is first used.
    target.progressLevel = Utils.findRequiredViewAsType(source, R.id.repairconn_bubbles, "field 'progressLevel'", ProgressBubbleView.class);
    target.button = Utils.findRequiredViewAsType(source, R.id.repairconn_button, "field 'button'", Button.class);
    // findRequiredView without a type accepts any View subclass for rootView and for toolbar.
    target.rootView = Utils.findRequiredView(source, R.id.container, "field 'rootView'");
    target.toolbar = Utils.findRequiredView(source, R.id.header_action_bar, "field 'toolbar'");
    target.title = Utils.findRequiredViewAsType(source, R.id.header_action_bar_title, "field 'title'", TextView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.repairconn_text, "field 'text'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.repairconn_progress, "field 'progress'", ProgressBar.class);
    // helpButton is both a typed activity field and a click target; helpButtonView keeps the
    // untyped reference that unbind uses.
    view = Utils.findRequiredView(source, R.id.repairconn_failure_help, "field 'helpButton' and method 'onHelpWanted'");
    target.helpButton = Utils.castView(view, R.id.repairconn_failure_help, "field 'helpButton'", Button.class);
    helpButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onHelpWanted();
      }
    });
    view = Utils.findRequiredView(source, R.id.repairconn_exit_button, "field 'exitButton' and method 'onExitButtonClicked'");
    target.exitButton = Utils.castView(view, R.id.repairconn_exit_button, "field 'exitButton'", Button.class);
    exitButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onExitButtonClicked();
      }
    });
    target.defaultImageView = Utils.findRequiredViewAsType(source, R.id.repairconn_image, "field 'defaultImageView'", ImageView.class);
    target.backgroundImage = Utils.findRequiredViewAsType(source, R.id.backgroundImage, "field 'backgroundImage'", ImageView.class);
    target.deviceImage = Utils.findRequiredViewAsType(source, R.id.deviceImage, "field 'deviceImage'", ImageView.class);
    // The same header id is wired to onBackPressed or onClose in the other bindings here; on this
    // screen it calls onExitClicked.
    view = Utils.findRequiredView(source, R.id.header_back_button_ripple, "method 'onExitClicked'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onExitClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RepairConnectionActivity target = this.target;
    // A null target means unbind already ran; this turns a second call into a clear
    // IllegalStateException instead of a NullPointerException on the nulled view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressLevel = null;
    target.button = null;
    target.rootView = null;
    target.toolbar = null;
    target.title = null;
    target.text = null;
    target.progress = null;
    target.helpButton = null;
    target.exitButton = null;
    target.defaultImageView = null;
    target.backgroundImage = null;
    target.deviceImage = null;

    // Listeners are removed through this class's own View fields because the activity's fields
    // above are already null.
    helpButtonView.setOnClickListener(null);
    helpButtonView = null;
    exitButtonView.setOnClickListener(null);
    exitButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
