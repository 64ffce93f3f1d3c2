/*
 * Looks up the views of an AirbnbDialogFragment layout inside a source view, stores them in the
 * fragment's fields, and wires two click handlers that unbind later removes. The constructor must
 * run on the UI thread after the layout is inflated. Each lookup throws if its id is absent, and
 * the quoted description names the field or method in that error. The two clickable views are also
 * kept in this object's own fields, because unbind needs them to detach listeners after it has
 * nulled the fragment's fields.
 */
package com.bradalia.luna.ui.setup.augustWorksWith.Airbnb;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class AirbnbDialogFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by the first unbind; a null value is how a second unbind is
   * detected.
   */
  public AirbnbDialogFragment target;

  public View saveButtonView;

  public View keypadInstructionPopupView;

  @UiThread
  public AirbnbDialogFragment_ViewBinding(final AirbnbDialogFragment target, View source) {
    this.target = target;

    View view;
    target.headerTextView = Utils.findRequiredViewAsType(source, R.id.choose_lock_header_text, "field 'headerTextView'", TextView.class);
    target.houseRecyclerView = Utils.findRequiredViewAsType(source, R.id.house_recycler_view, "field 'houseRecyclerView'", RecyclerView.class);
    // One lookup serves both a field and a click handler, so the description names both for the
    // error message.
    view = Utils.findRequiredView(source, R.id.save_listing_button, "field 'saveButton' and method 'onClick'");
    target.saveButton = Utils.castView(view, R.id.save_listing_button, "field 'saveButton'", Button.class);
    saveButtonView = view;
    // Debounced listener, so a quick double tap on the save button does not call onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.keypad_instruction_popup, "field 'keypadInstructionPopup' and method 'onKeypadInstructionPopupClick'");
    target.keypadInstructionPopup = Utils.castView(view, R.id.keypad_instruction_popup, "field 'keypadInstructionPopup'", TextView.class);
    keypadInstructionPopupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onKeypadInstructionPopupClick();
      }
    });
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.airbnb_coordinator_layout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AirbnbDialogFragment target = this.target;
    // Throws on a repeat call instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerTextView = null;
    target.houseRecyclerView = null;
    target.saveButton = null;
    target.keypadInstructionPopup = null;
    target.coordinatorLayout = null;
    target.toolbar = null;

    // Listeners are removed because each anonymous listener captures target and would otherwise
    // keep the fragment reachable through the view.
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    keypadInstructionPopupView.setOnClickListener(null);
    keypadInstructionPopupView = null;
  }
}
