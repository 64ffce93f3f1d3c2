/*
 * Binds ActivityFeedFragment to its layout. The constructor resolves the refresh layout, story
 * list, date text, load-stories button and title by id and assigns them to the fragment. It also
 * attaches a debounced click listener on the load-stories button that calls
 * onLoadNewStoriesClicked with the clicked view. unbind nulls those fragment fields, then detaches
 * the listener, and throws if called a second time.
 */
package com.bradalia.luna.ui.main.house;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class ActivityFeedFragment_ViewBinding implements Unbinder {
  public ActivityFeedFragment target;

  /**
   * Same view as the fragment's loadStoriesButton, held here so the listener can still be removed
   * after that field is nulled.
   */
  public View loadStoriesButtonView;

  @UiThread
  public ActivityFeedFragment_ViewBinding(ActivityFeedFragment target, View source) {
    this.target = target;

    View view;
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.house_log_refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.storyList = Utils.findRequiredViewAsType(source, R.id.house_log_listview, "field 'storyList'", RecyclerView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.house_log_current_day_text, "field 'date'", TextView.class);
    // findRequiredView throws if this id is missing, and castView throws if the view is not a
    // RelativeLayout; both name the field in the message.
    view = Utils.findRequiredView(source, R.id.house_log_load_new_stories_button, "field 'loadStoriesButton' and method 'onLoadNewStoriesClicked'");
    target.loadStoriesButton = Utils.castView(view, R.id.house_log_load_new_stories_button, "field 'loadStoriesButton'", RelativeLayout.class);
    loadStoriesButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLoadNewStoriesClicked(v);
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.cell_title_textview, "field 'title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityFeedFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.storyList = null;
    target.date = null;
    target.loadStoriesButton = null;
    target.title = null;

    loadStoriesButtonView.setOnClickListener(null);
    loadStoriesButtonView = null;
  }
}
