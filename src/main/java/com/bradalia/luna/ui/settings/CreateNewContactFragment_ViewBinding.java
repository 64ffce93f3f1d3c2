/*
 * Binds a CreateNewContactFragment to its view. It fills fields for the coordinator layout, the
 * country code selector and text, the phone entry, the phone number and user name layouts, and the
 * first and last name entries. No listeners or resources are involved, so unbind only marks the
 * binding released and nulls these eight fields. A second unbind throws IllegalStateException.
 */
package com.bradalia.luna.ui.settings;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class CreateNewContactFragment_ViewBinding implements Unbinder {
  public CreateNewContactFragment target;

  @UiThread
  public CreateNewContactFragment_ViewBinding(CreateNewContactFragment target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the field if its id is missing from source
    // or has another type, leaving the prior fields set.
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout_f, "field 'coordinatorLayout'", CoordinatorLayout.class);
    // The country code selector is a RelativeLayout container rather than a button widget, and it
    // is bound without any click listener.
    target.countryCodeButton = Utils.findRequiredViewAsType(source, R.id.create_contact_phone_container_country_code_container, "field 'countryCodeButton'", RelativeLayout.class);
    target.phoneEntry = Utils.findRequiredViewAsType(source, R.id.create_contact_phone_container_phone_entry, "field 'phoneEntry'", EditText.class);
    target.countryCodeText = Utils.findRequiredViewAsType(source, R.id.create_contact_phone_container_country_code_text, "field 'countryCodeText'", TextView.class);
    target.collectPhoneNumberLayout = Utils.findRequiredViewAsType(source, R.id.create_contact_collect_phone_layout, "field 'collectPhoneNumberLayout'", RelativeLayout.class);
    target.collectUserNameLayout = Utils.findRequiredViewAsType(source, R.id.create_contact_collect_user_layout, "field 'collectUserNameLayout'", RelativeLayout.class);
    target.firstNameField = Utils.findRequiredViewAsType(source, R.id.create_contact_user_first_name, "field 'firstNameField'", EditText.class);
    target.lastNameField = Utils.findRequiredViewAsType(source, R.id.create_contact_user_last_name, "field 'lastNameField'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads target into a local before nulling this.target, so the fields can still be cleared
    // below.
    CreateNewContactFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coordinatorLayout = null;
    target.countryCodeButton = null;
    target.phoneEntry = null;
    target.countryCodeText = null;
    target.collectPhoneNumberLayout = null;
    target.collectUserNameLayout = null;
    target.firstNameField = null;
    target.lastNameField = null;
  }
}
