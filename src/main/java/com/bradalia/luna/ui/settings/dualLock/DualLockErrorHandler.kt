package com.bradalia.luna.ui.settings.dualLock

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.bradalia.luna.R
import com.bradalia.luna.utils.viewmodel.ViewModelEventSource
import com.bradalia.luna.utils.viewmodel.ViewModelException

/**
 * Shows a dual-lock screen's failure: a failed action is told in a toast and the screen stays;
 * a screen that could not load says so and leaves through [onExit].
 */
class DualLockErrorHandler(private val fragment: Fragment, private val onExit: () -> Unit) {

    fun handleError(error: ViewModelException) {
        val context = fragment.context ?: return
        if (error.code == ViewModelEventSource.EVENT) {
            Toast.makeText(context, R.string.dual_lock_error_action, Toast.LENGTH_SHORT).show()
            return
        }
        AlertDialog.Builder(context)
            .setMessage(R.string.dual_lock_error_load)
            .setPositiveButton(R.string.common_ok) { _, _ -> onExit() }
            .setCancelable(false)
            .show()
    }
}
