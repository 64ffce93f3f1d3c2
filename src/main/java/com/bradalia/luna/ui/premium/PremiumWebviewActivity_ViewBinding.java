/*
 * Binds a PremiumWebviewActivity to its layout. The constructor fills its title, web view and
 * progress bar fields and routes debounced taps on the header back control to the activity's
 * onBackPressed. unbind clears those fields and detaches the listener. unbind may run only once,
 * and a null target field marks a released binding.
 */
package com.bradalia.luna.ui.premium;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class PremiumWebviewActivity_ViewBinding implements Unbinder {
  public PremiumWebviewActivity target;

  public View backButton;

  @UiThread
  public PremiumWebviewActivity_ViewBinding(final PremiumWebviewActivity target, View source) {
    this.target = target;

    View view;
    target.actionbarTitle = Utils.findRequiredViewAsType(source, R.id.header_action_bar_title, "field 'actionbarTitle'", TextView.class);
    target.webview = Utils.findRequiredViewAsType(source, R.id.premium_webview, "field 'webview'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.premium_progressbar, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.header_back_button_ripple, "method 'onBackPressed'");
    backButton = view;
    // The debouncing listener drops taps that arrive before its reset, posted to the main thread,
    // has run, so a rapid second tap does not call onBackPressed again.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PremiumWebviewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionbarTitle = null;
    target.webview = null;
    target.progressBar = null;

    backButton.setOnClickListener(null);
    backButton = null;
  }
}
