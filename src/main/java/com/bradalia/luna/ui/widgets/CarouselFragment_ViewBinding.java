/*
 * Looks up the view pager and page indicator in a CarouselFragment's layout and stores them on the
 * fragment; either lookup throws if its id is absent or the view has another type. unbind nulls
 * both fields once and rejects any later call.
 */
package com.bradalia.luna.ui.widgets;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.rd.PageIndicatorView;

public class CarouselFragment_ViewBinding implements Unbinder {
  public CarouselFragment target;

  @UiThread
  public CarouselFragment_ViewBinding(CarouselFragment target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.carousel_view_pager, "field 'viewPager'", ViewPager.class);
    target.pageIndicator = Utils.findRequiredViewAsType(source, R.id.carousel_page_indicator, "field 'pageIndicator'", PageIndicatorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CarouselFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.pageIndicator = null;
  }
}
