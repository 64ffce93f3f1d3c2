/*
 * Binds a VideoQualityFragment's radio group and warning text by id on construction and nulls both
 * in unbind. No listeners are attached, so unbind only clears fields; calling it twice throws
 * IllegalStateException.
 */
package com.bradalia.luna.ui.settings.doorbell;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class VideoQualityFragment_ViewBinding implements Unbinder {
  public VideoQualityFragment target;

  @UiThread
  public VideoQualityFragment_ViewBinding(VideoQualityFragment target, View source) {
    this.target = target;

    // Either lookup throws at bind time if its id is absent from source or names a view of another
    // type.
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.video_quality_radios, "field 'radioGroup'", RadioGroup.class);
    target.warningText = Utils.findRequiredViewAsType(source, R.id.video_quality_warning, "field 'warningText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoQualityFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radioGroup = null;
    target.warningText = null;
  }
}
