/*
 * Holds a settings header. Its LinearLayout root is kept as headerLayout and returned by getRoot,
 * and bind finds the image and the description under that root. The cast is unchecked and each
 * findViewById result is passed on as it is, so a missing id leaves that field null.
 */
package com.bradalia.luna.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.bradalia.luna.R;

/** View binding of gmv2_setting_header: the user's photo and what the screen is about. */
public final class Gmv2SettingHeaderBinding implements ViewBinding {
  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView description;

  private Gmv2SettingHeaderBinding(@NonNull LinearLayout headerLayout, @NonNull ImageView imageView, @NonNull TextView description) {
    this.headerLayout = headerLayout;
    this.imageView = imageView;
    this.description = description;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return headerLayout;
  }

  @NonNull
  public static Gmv2SettingHeaderBinding bind(@NonNull View rootView) {
    return new Gmv2SettingHeaderBinding((LinearLayout) rootView, rootView.findViewById(R.id.imageView),
        rootView.findViewById(R.id.description));
  }
}
