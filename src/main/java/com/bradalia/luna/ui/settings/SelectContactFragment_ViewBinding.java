/*
 * Binds the contact selection fragment's layout: the constructor finds five views under the
 * fragment's root view and writes them into its fields, and unbind nulls them again. No click
 * listeners are attached, so unbind has nothing to detach, and a second unbind throws
 * IllegalStateException.
 */
package com.bradalia.luna.ui.settings;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class SelectContactFragment_ViewBinding implements Unbinder {

    public SelectContactFragment target;

    @UiThread
    public SelectContactFragment_ViewBinding(SelectContactFragment target, View source) {
        this.target = target;

        target.newContactButton = Utils.findRequiredViewAsType(source, R.id.select_contact_new_contact_button,
                "field 'newContactButton'", TextView.class);
        target.augustContacts = Utils.findRequiredViewAsType(source, R.id.select_contact_aug_contacts_list,
                "field 'augustContacts'", ListView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.select_contact_title_message, "field 'title'",
                TextView.class);
        target.augustContactsHeader = Utils.findRequiredViewAsType(source, R.id.select_contact_aug_contacts_header, "field" +
                " 'augustContactsHeader'", TextView.class);
        // The divider is looked up without a class check because its field is a plain View; the
        // lookup still throws if the id is absent from the layout.
        target.augustContactsDivider = Utils.findRequiredView(source, R.id.select_contact_aug_contacts_divider, "field" +
                " 'augustContactsDivider'");
    }

    @Override
    @CallSuper
    public void unbind() {
        SelectContactFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling the field first makes a repeated call fail at the check above.
        this.target = null;

        target.newContactButton = null;
        target.augustContacts = null;
        target.title = null;
        target.augustContactsHeader = null;
        target.augustContactsDivider = null;
    }
}
