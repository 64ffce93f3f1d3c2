/*
 * Connects a TitanWiFiSetupActivity to the views of its inflated layout and later releases them.
 * The constructor looks up each required view under source by id, casts it and stores it in a
 * field of the activity, then hooks the header action-bar button to the activity's back handler.
 * unbind reverses this by clearing the activity's fields and detaching that click listener, and it
 * can run only once per binding.
 */
package com.bradalia.luna.ui.setup.lock.titan;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public final class TitanWiFiSetupActivity_ViewBinding implements Unbinder {
  /**
   * Held so unbind can null the activity's fields; unbind sets it to null, which marks the binding
   * as spent.
   */
  public TitanWiFiSetupActivity target;

  /**
   * Kept only so unbind can remove the listener set on it, because the activity has no field for
   * this view.
   */
  public View backButtonView;

  /**
   * Must run on the main thread after the activity's layout exists under source; a missing id or a
   * view of another class throws IllegalStateException naming the field from the quoted
   * description, so a layout mismatch fails at bind time rather than on first use.
   */
  @UiThread
  public TitanWiFiSetupActivity_ViewBinding(final TitanWiFiSetupActivity target, View source) {
    this.target = target;

    View view;
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mainLayout'", ConstraintLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.mainContentSwitcher = Utils.findRequiredViewAsType(source, R.id.titan_wifi_setup_content, "field 'mainContentSwitcher'", TextSwitcher.class);
    target.heroImageSwitcher = Utils.findRequiredViewAsType(source, R.id.titan_wifi_setup_hero, "field 'heroImageSwitcher'", ViewSwitcher.class);
    target.fragmentFrame = Utils.findRequiredViewAsType(source, R.id.titan_setup_frame, "field 'fragmentFrame'", FrameLayout.class);
    target.progressContainer = Utils.findRequiredViewAsType(source, R.id.titan_setup_progress_container, "field 'progressContainer'", LinearLayout.class);
    target.disconnect_wifi_information_container = Utils.findRequiredViewAsType(source, R.id.disconnect_wifi_information_container, "field 'disconnect_wifi_information_container'", ConstraintLayout.class);
    target.actionbarTitle = Utils.findRequiredViewAsType(source, R.id.header_action_bar_title, "field 'actionbarTitle'", TextView.class);
    target.positiveButton = Utils.findRequiredViewAsType(source, R.id.titan_wifi_setup_button_positive, "field 'positiveButton'", Button.class);
    target.neutralButton = Utils.findRequiredViewAsType(source, R.id.titan_wifi_setup_button_neutral, "field 'neutralButton'", Button.class);
    target.infoText = Utils.findRequiredViewAsType(source, R.id.wifi_setup_infoText, "field 'infoText'", TextView.class);
    target.progressText = Utils.findRequiredViewAsType(source, R.id.titan_setup_progress_text, "field 'progressText'", TextView.class);
    target.errorText = Utils.findRequiredViewAsType(source, R.id.standalone_error_text, "field 'errorText'", TextView.class);
    target.backgroundImageView = Utils.findRequiredViewAsType(source, R.id.backgroundImage, "field 'backgroundImageView'", ImageView.class);
    target.deviceImageView = Utils.findRequiredViewAsType(source, R.id.deviceImage, "field 'deviceImageView'", ImageView.class);
    target.appBar = Utils.findRequiredViewAsType(source, R.id.venus_setup_header, "field 'appBar'", ConstraintLayout.class);
    target.errorHeader = Utils.findRequiredViewAsType(source, R.id.error_header, "field 'errorHeader'", TextView.class);
    // Found as a plain View because no field receives it; only its click is bound.
    view = Utils.findRequiredView(source, R.id.header_action_bar_button, "method 'backPressed$app_augustRelease'");
    backButtonView = view;
    // After an accepted click, the debouncing listener ignores further debounced clicks until a
    // re-enable step it posts to the main thread has run, so a quick double tap calls the back
    // handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backPressed$app_augustRelease();
      }
    });
  }

  @Override
  public void unbind() {
    TitanWiFiSetupActivity target = this.target;
    // A second call throws instead of doing nothing, because the first call left this.target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so the binding no longer holds the activity once unbind returns.
    this.target = null;

    // Nulling these fields lets the views be collected even while the activity object is still
    // referenced.
    target.mainLayout = null;
    target.progressBar = null;
    target.mainContentSwitcher = null;
    target.heroImageSwitcher = null;
    target.fragmentFrame = null;
    target.progressContainer = null;
    target.disconnect_wifi_information_container = null;
    target.actionbarTitle = null;
    target.positiveButton = null;
    target.neutralButton = null;
    target.infoText = null;
    target.progressText = null;
    target.errorText = null;
    target.backgroundImageView = null;
    target.deviceImageView = null;
    target.appBar = null;
    target.errorHeader = null;

    // The anonymous listener captures target, so detaching it breaks the view's link back to the
    // activity.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
