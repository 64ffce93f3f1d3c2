/*
 * Binds the house-selection screen's views into the fragment's fields and wires three tappable
 * views. The new-house image and its overlay both call the upload-image handler, and the continue
 * view calls the continue handler. Each handler receives the view that was tapped. The constructor
 * resolves every id against the supplied root in one pass, so any missing id makes construction
 * fail. unbind then clears the fields and listeners, and it may run only once.
 */
package com.bradalia.luna.ui.setup.common;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class ChooseHouseFragment_ViewBinding implements Unbinder {
  public ChooseHouseFragment target;

  /**
   * The views that carry listeners are held here because unbind must still reach them after the
   * fragment's fields are nulled.
   */
  public View viewNewHouseImage;

  public View viewNewImageOverlay;

  public View viewContinue;

  @UiThread
  public ChooseHouseFragment_ViewBinding(final ChooseHouseFragment target, View source) {
    this.target = target;

    View view;
    target.constraintLayout = Utils.findRequiredViewAsType(source, R.id.choose_house_container, "field 'constraintLayout'", ConstraintLayout.class);
    target.newHouseName = Utils.findRequiredViewAsType(source, R.id.choose_house_new_name, "field 'newHouseName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.choose_house_new_image, "field 'newHouseImage' and method 'onUploadImageClick'");
    target.newHouseImage = Utils.castView(view, R.id.choose_house_new_image, "field 'newHouseImage'", ImageView.class);
    viewNewHouseImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUploadImageClick(v);
      }
    });
    // The overlay shares the image's handler, so a tap on either view reaches onUploadImageClick
    // with that view as its argument.
    view = Utils.findRequiredView(source, R.id.choose_house_new_image_overlay, "field 'newImageOverlay' and method 'onUploadImageClick'");
    target.newImageOverlay = Utils.castView(view, R.id.choose_house_new_image_overlay, "field 'newImageOverlay'", ImageButton.class);
    viewNewImageOverlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUploadImageClick(v);
      }
    });
    target.deviceNameTitle = Utils.findRequiredViewAsType(source, R.id.choose_house_title_device, "field 'deviceNameTitle'", TextView.class);
    target.deviceNameEditText = Utils.findRequiredViewAsType(source, R.id.choose_house_name_device, "field 'deviceNameEditText'", EditText.class);
    target.houseListTitle = Utils.findRequiredViewAsType(source, R.id.choose_house_houses_title, "field 'houseListTitle'", TextView.class);
    target.houseRecycler = Utils.findRequiredViewAsType(source, R.id.choose_house_houses_recycler, "field 'houseRecycler'", RecyclerView.class);
    // Only a click handler is bound here. The fragment keeps no field for the continue view, so
    // viewContinue is the only reference unbind can use to clear its listener.
    view = Utils.findRequiredView(source, R.id.choose_house_continue, "method 'onContinueClick'");
    viewContinue = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onContinueClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooseHouseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else makes any later unbind hit the exception above.
    this.target = null;

    target.constraintLayout = null;
    target.newHouseName = null;
    target.newHouseImage = null;
    target.newImageOverlay = null;
    target.deviceNameTitle = null;
    target.deviceNameEditText = null;
    target.houseListTitle = null;
    target.houseRecycler = null;

    // Removing the listeners drops the fragment reference captured by each anonymous listener, so
    // these views no longer keep the fragment reachable.
    viewNewHouseImage.setOnClickListener(null);
    viewNewHouseImage = null;
    viewNewImageOverlay.setOnClickListener(null);
    viewNewImageOverlay = null;
    viewContinue.setOnClickListener(null);
    viewContinue = null;
  }
}
