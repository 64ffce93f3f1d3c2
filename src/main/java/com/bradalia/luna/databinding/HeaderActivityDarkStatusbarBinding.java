/*
 * Binds the dark-status-bar header, that is, its action bar button and its title. Unlike the plain
 * findViewById bindings, bind checks each child, and a missing one fails right away with a
 * NullPointerException that names it. The views are searched with ViewBindings.findChildViewById,
 * which looks below the given root and not at the root itself. The root is then cast to
 * RelativeLayout.
 */
package com.bradalia.luna.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bradalia.luna.R;

/**
 * Holds the views of R.layout.header_activity_dark_statusbar (the header that
 * activity_questionnaire includes), whose root must be a RelativeLayout.
 */
public final class HeaderActivityDarkStatusbarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView headerActionBarButton;

  @NonNull
  public final TextView headerActionBarTitle;

  private HeaderActivityDarkStatusbarBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView headerActionBarButton, @NonNull TextView headerActionBarTitle) {
    this.rootView = rootView;
    this.headerActionBarButton = headerActionBarButton;
    this.headerActionBarTitle = headerActionBarTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderActivityDarkStatusbarBinding bind(@NonNull View rootView) {
    // id always holds the id being looked up, so after a break it is the one that was missing.
    int id;
    // The labeled block ends either in the return or in a break that jumps straight to building
    // the error.
    missingId: {
      id = R.id.header_action_bar_button;
      ImageView headerActionBarButton = ViewBindings.findChildViewById(rootView, id);
      if (headerActionBarButton == null) {
        break missingId;
      }

      id = R.id.header_action_bar_title;
      TextView headerActionBarTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerActionBarTitle == null) {
        break missingId;
      }

      return new HeaderActivityDarkStatusbarBinding((RelativeLayout) rootView,
          headerActionBarButton, headerActionBarTitle);
    }
    // getResourceName gives the full resource name. For example, a missing title gives a name
    // ending in id/header_action_bar_title, which is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
