/*
 * Turns the phone code dialog's buttons into activity calls, using the activity and phone number
 * held by the task. Resend requests a new code and Submit verifies the typed one.
 */
package com.bradalia.luna.ui.settings.user;

import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bradalia.luna.R;

public class CodeDialogCallback extends MaterialDialog.ButtonCallback {
    public final ShowCodeDialogTask task;

    public CodeDialogCallback(ShowCodeDialogTask task) {
        this.task = task;
    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        super.onNegative(dialog);
    }

    @Override
    public void onNeutral(MaterialDialog dialog) {
        super.onNeutral(dialog);
        UserSettingsActivity.log.debug("Resending code to {}", task.phone);
        task.activity.requestPhoneCode(task.phone);
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        // Nothing checks the entry, so an empty field is sent as an empty code.
        String enteredCode = ((EditText) (dialog.getCustomView().findViewById(R.id.entry_field))).getText().toString();
        task.activity.verifyPhoneCode(task.phone, enteredCode);
    }
}
