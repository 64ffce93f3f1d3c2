/*
 * Binds the main auto-unlock settings screen. The constructor fills ten typed fields of the
 * activity, among them the enable and notification switches, the status text and three layouts. It
 * wires three clicks: the about text to onAbout, the report button to onReport and the
 * advanced-settings text to onAdvanced. The about text and report button are both stored in the
 * activity and kept here, while the advanced-settings view is kept only here. unbind nulls all ten
 * activity fields, then removes the three listeners, and may run only once.
 */
package com.bradalia.luna.autounlock.ui;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class AutoUnlockSettingsActivity_ViewBinding implements Unbinder {
  public AutoUnlockSettingsActivity target;

  public View aboutAutoUnlockText;

  public View reportButton;

  public View advancedSettingsText;

  @UiThread
  public AutoUnlockSettingsActivity_ViewBinding(AutoUnlockSettingsActivity target, View source) {
    this.target = target;

    View view;
    target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.relativeLayout, "field 'relativeLayout'", RelativeLayout.class);
    // The cast is to android.widget.Switch, so the layout must declare a view of that class or a
    // subclass, or the lookup throws IllegalStateException.
    target.enabledSwitch = Utils.findRequiredViewAsType(source, R.id.au_enabled_switch, "field 'enabledSwitch'", Switch.class);
    target.notificationSwitch = Utils.findRequiredViewAsType(source, R.id.au_notifications_switch, "field 'notificationSwitch'", Switch.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.autoCloseSettingsWarning = Utils.findRequiredViewAsType(source, R.id.auto_close_settings_warning, "field 'autoCloseSettingsWarning'", TextView.class);
    target.enabledSettingsLayout = Utils.findRequiredViewAsType(source, R.id.enabledSettingsLayout, "field 'enabledSettingsLayout'", LinearLayout.class);
    // The one lookup feeds both the typed field and the listener, and the description names both
    // uses in case the id is missing.
    view = Utils.findRequiredView(source, R.id.about_au_text, "field 'aboutAutoUnlockText' and method 'onAbout'");
    target.aboutAutoUnlockText = Utils.castView(view, R.id.about_au_text, "field 'aboutAutoUnlockText'", TextView.class);
    aboutAutoUnlockText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAbout();
      }
    });
    // Lookups interleave with click wiring, but each is independent; a missing id throws and
    // leaves every later field and listener unset.
    target.notificationsLayout = Utils.findRequiredViewAsType(source, R.id.notificationsLayout, "field 'notificationsLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.reportButton, "field 'reportButton' and method 'onReport'");
    target.reportButton = Utils.castView(view, R.id.reportButton, "field 'reportButton'", Button.class);
    reportButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReport();
      }
    });
    target.statusText = Utils.findRequiredViewAsType(source, R.id.status_text, "field 'statusText'", TextView.class);
    // The advanced-settings view only gets a handler; the activity has no field for it.
    view = Utils.findRequiredView(source, R.id.advanced_settings_text, "method 'onAdvanced'");
    advancedSettingsText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAdvanced();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AutoUnlockSettingsActivity target = this.target;
    // Guards against a repeated unbind, since target is nulled just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relativeLayout = null;
    target.enabledSwitch = null;
    target.notificationSwitch = null;
    target.toolbar = null;
    target.autoCloseSettingsWarning = null;
    target.enabledSettingsLayout = null;
    target.aboutAutoUnlockText = null;
    target.notificationsLayout = null;
    target.reportButton = null;
    target.statusText = null;

    // Listeners go before references, because each anonymous listener holds the activity.
    aboutAutoUnlockText.setOnClickListener(null);
    aboutAutoUnlockText = null;
    reportButton.setOnClickListener(null);
    reportButton = null;
    advancedSettingsText.setOnClickListener(null);
    advancedSettingsText = null;
  }
}
