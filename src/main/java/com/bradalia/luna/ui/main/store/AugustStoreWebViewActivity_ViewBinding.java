/*
 * Binds the store activity's WebView and sends clicks on the back button ripple to openDrawer, on
 * top of the shared navigation binding. unbind nulls the web view field, detaches the listener and
 * then calls super.unbind.
 */
package com.bradalia.luna.ui.main.store;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.bradalia.luna.ui.main.AbstractNavigationActivity_ViewBinding;

public class AugustStoreWebViewActivity_ViewBinding extends AbstractNavigationActivity_ViewBinding {
  public AugustStoreWebViewActivity target;

  public View backButtonView;

  @UiThread
  public AugustStoreWebViewActivity_ViewBinding(AugustStoreWebViewActivity target) {
    // The decor view root lets the lookups reach any view in the activity's window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AugustStoreWebViewActivity_ViewBinding(final AugustStoreWebViewActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.webview = Utils.findRequiredViewAsType(source, R.id.august_store_web_view, "field 'webview'", WebView.class);
    // Kept in backButtonView because the activity has no field for this view, yet unbind must
    // still clear its listener.
    view = Utils.findRequiredView(source, R.id.store_back_button_ripple, "method 'openDrawer'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openDrawer();
      }
    });
  }

  @Override
  public void unbind() {
    AugustStoreWebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webview = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;

    super.unbind();
  }
}
