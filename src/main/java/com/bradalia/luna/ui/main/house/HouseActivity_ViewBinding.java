/*
 * Binds HouseActivity on top of the navigation-activity binding it extends. The parent constructor
 * binds its fields first. This class then looks up the tabs, title, menu button, title image,
 * pager and two loading views, and attaches debounced click listeners to the drawer and dots
 * button containers. unbind clears this class's fields and listeners and then calls the parent's
 * unbind, so teardown runs in the reverse order of construction.
 */
package com.bradalia.luna.ui.main.house;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.bradalia.luna.ui.main.AbstractNavigationActivity_ViewBinding;
import com.google.android.material.tabs.TabLayout;

public class HouseActivity_ViewBinding extends AbstractNavigationActivity_ViewBinding {
  /**
   * Held separately from the parent binding. Its null state is what makes a second unbind throw
   * here, before the parent's unbind is reached.
   */
  public HouseActivity target;

  public View hamburgerButtonView;

  public View dotsButtonView;

  @UiThread
  public HouseActivity_ViewBinding(HouseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HouseActivity_ViewBinding(final HouseActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.tabs = Utils.findRequiredViewAsType(source, R.id.house_activity_tabs, "field 'tabs'", TabLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.house_activity_house_name, "field 'title'", TextView.class);
    target.menuButton = Utils.findRequiredViewAsType(source, R.id.house_activity_menu_button, "field 'menuButton'", ImageButton.class);
    target.titleImage = Utils.findRequiredViewAsType(source, R.id.house_activity_picture_title, "field 'titleImage'", ImageView.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.house_activity_viewpager, "field 'pager'", ViewPager.class);
    // Typed as plain View, so no cast check is made; only the view's presence is required.
    target.loadingImage = Utils.findRequiredView(source, R.id.house_activity_loading_image, "field 'loadingImage'");
    target.loadingTabs = Utils.findRequiredView(source, R.id.house_activity_loading_tabs, "field 'loadingTabs'");
    // Only the container is bound, for its click; the activity keeps no field for it.
    view = Utils.findRequiredView(source, R.id.house_activity_drawer_button_container, "method 'onHamburgerClick'");
    hamburgerButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHamburgerClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.house_activity_dots_button_container, "method 'onDotsClick'");
    dotsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDotsClick();
      }
    });
  }

  @Override
  public void unbind() {
    HouseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabs = null;
    target.title = null;
    target.menuButton = null;
    target.titleImage = null;
    target.pager = null;
    target.loadingImage = null;
    target.loadingTabs = null;

    hamburgerButtonView.setOnClickListener(null);
    hamburgerButtonView = null;
    dotsButtonView.setOnClickListener(null);
    dotsButtonView = null;

    // Called last, so the parent clears its own bindings after this subclass has finished.
    super.unbind();
  }
}
