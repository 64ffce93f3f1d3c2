/*
 * Adds the access screen's tab strip, view pager and two disclaimer lines to the navigation base
 * binding. The constructor lets the superclass bind its views first and then looks up these four
 * ids as required views. unbind clears this level's fields and then delegates to super.unbind, so
 * teardown runs in the reverse order of setup.
 */
package com.bradalia.luna.ui.setup.augustAccess;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.bradalia.luna.ui.main.AbstractNavigationActivity_ViewBinding;
import com.google.android.material.tabs.TabLayout;

public class AugustAccessActivity_ViewBinding extends AbstractNavigationActivity_ViewBinding {
  /**
   * Typed reference kept at this level so unbind can reach the subclass fields and detect a
   * repeated call.
   */
  public AugustAccessActivity target;

  @UiThread
  public AugustAccessActivity_ViewBinding(AugustAccessActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AugustAccessActivity_ViewBinding(AugustAccessActivity target, View source) {
    // Runs before the subclass lookups, so the base views are bound first.
    super(target, source);

    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.access_tabs, "field 'tabLayout'", TabLayout.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.access_viewpager, "field 'viewpager'", ViewPager.class);
    target.disclaimerLine1 = Utils.findRequiredViewAsType(source, R.id.disclaimer_line1, "field 'disclaimerLine1'", TextView.class);
    target.disclaimerLine2 = Utils.findRequiredViewAsType(source, R.id.disclaimer_line2, "field 'disclaimerLine2'", TextView.class);
  }

  @Override
  public void unbind() {
    AugustAccessActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.viewpager = null;
    target.disclaimerLine1 = null;
    target.disclaimerLine2 = null;

    // Runs last, so the base binding's teardown comes after this level's fields are released.
    super.unbind();
  }
}
