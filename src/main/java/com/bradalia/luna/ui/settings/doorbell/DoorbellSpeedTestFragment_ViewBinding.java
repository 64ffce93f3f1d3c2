/*
 * Wires a DoorbellSpeedTestFragment to its speed-test layout. The constructor looks up each
 * required view by id, casts it and stores it on the fragment, sends debounced clicks on the begin
 * button to beginTest, and resolves two colors from the layout's context. unbind reverses this: it
 * nulls the fragment's view fields and detaches the click listener. It may run only once per
 * binding, because a second call throws.
 */
package com.bradalia.luna.ui.settings.doorbell;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class DoorbellSpeedTestFragment_ViewBinding implements Unbinder {
  /**
   * Held so that unbind can clear the fragment's fields; unbind sets it to null, which also marks
   * the binding as already cleared.
   */
  public DoorbellSpeedTestFragment target;

  /**
   * Kept separately because unbind nulls target.runTestButton before it removes this view's click
   * listener.
   */
  public View runTestButtonView;

  @UiThread
  public DoorbellSpeedTestFragment_ViewBinding(final DoorbellSpeedTestFragment target,
      View source) {
    this.target = target;

    View view;
    // Each lookup throws if source has no view with the id or the view is of another type; the
    // quoted text names the field in that error.
    target.downloadSpeedText = Utils.findRequiredViewAsType(source, R.id.speed_test_download_speed_text, "field 'downloadSpeedText'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.speed_test_progress_bar, "field 'progressBar'", ProgressBar.class);
    target.uploadSpeedText = Utils.findRequiredViewAsType(source, R.id.speed_test_upload_speed_text, "field 'uploadSpeedText'", TextView.class);
    // Found as a plain View first, so that one reference serves both the field cast and the click
    // listener.
    view = Utils.findRequiredView(source, R.id.speed_test_begin_button, "field 'runTestButton' and method 'beginTest'");
    target.runTestButton = Utils.castView(view, R.id.speed_test_begin_button, "field 'runTestButton'", Button.class);
    runTestButtonView = view;
    // The debouncing listener helps keep a rapid double tap from starting two tests through
    // beginTest.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.beginTest();
      }
    });
    target.message = Utils.findRequiredViewAsType(source, R.id.speed_test_info_message, "field 'message'", TextView.class);
    target.downloadBubble = Utils.findRequiredViewAsType(source, R.id.speed_test_download_speed_bubble, "field 'downloadBubble'", RelativeLayout.class);
    target.uploadBubble = Utils.findRequiredViewAsType(source, R.id.speed_test_upload_speed_bubble, "field 'uploadBubble'", RelativeLayout.class);
    target.resultsText = Utils.findRequiredViewAsType(source, R.id.speed_test_result_text, "field 'resultsText'", TextView.class);
    // Both colors are resolved once, at bind time, into int fields, so unbind has nothing to clear
    // for them.
    Context context = source.getContext();
    target.augustTealColor = context.getColor(R.color.augBlack);
    target.augustRedColor = context.getColor(R.color.aug_red);
  }

  @Override
  @CallSuper
  public void unbind() {
    DoorbellSpeedTestFragment target = this.target;
    // Copying target into a local before nulling the field lets the rest of unbind use it; a
    // repeated call finds null and fails at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.downloadSpeedText = null;
    target.progressBar = null;
    target.uploadSpeedText = null;
    target.runTestButton = null;
    target.message = null;
    target.downloadBubble = null;
    target.uploadBubble = null;
    target.resultsText = null;

    // Removing the listener drops the anonymous class's captured reference to the fragment.
    runTestButtonView.setOnClickListener(null);
    runTestButtonView = null;
  }
}
