/*
 * A Runnable that UserSettingsActivity posts to the UI thread once a phone code has been sent. It
 * first shows a snackbar naming the number, then builds the numeric code-entry dialog. The
 * dialog's buttons are handled by CodeDialogCallback, which reads activity and phone back from
 * this task. It must run on the UI thread because it creates and shows views.
 */
package com.bradalia.luna.ui.settings.user;

import android.graphics.Color;
import android.text.InputType;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bradalia.luna.R;
import com.bradalia.luna.utils.libextensions.Lunabar;
import com.google.android.material.snackbar.Snackbar;

public class ShowCodeDialogTask implements Runnable {
    //region Local State
    public final UserSettingsActivity activity;
    public final String phone;
    //endregion


    //region Init
    public ShowCodeDialogTask(UserSettingsActivity activity, String submittedPhoneNumber) {
        this.activity = activity;
        this.phone = submittedPhoneNumber;
    }
    //endregion

    @Override
    public void run() {
        Lunabar.with(activity.coordinatorLayout).message(activity.getString(R.string.validation_code_sent_from_settings, this.phone)).duration(Snackbar.LENGTH_LONG).show();

        MaterialDialog codeEntry = new MaterialDialog.Builder(activity)
                .title(R.string.enter_code)
                .customView(R.layout.luna_gray_entry_field, false)
                .positiveText(R.string.submit)
                .neutralText(R.string.all_resend)
                .negativeText(R.string.all_cancel)
                .backgroundColor(Color.WHITE)
                .callback(new CodeDialogCallback(this)).build();

        // The custom view exists once build() returns, so the field is set up before show(). The
        // number input type brings up a numeric keypad for the code.
        EditText codeEntryField = (EditText) (codeEntry.getCustomView().findViewById(R.id.entry_field));
        codeEntryField.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeEntryField.setHint(R.string.verification_code);
        codeEntry.show();
    }
}
