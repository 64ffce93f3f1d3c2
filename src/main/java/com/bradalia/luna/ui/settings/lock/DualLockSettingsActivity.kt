/*
 * Opens the settings screen for a pair of locks: createIntent packs both lock ids into the Intent,
 * and onCreate reads them back to build the fragment that fills the screen.
 */
package com.bradalia.luna.ui.settings.lock

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** Hosts DualLockSettingsFragment for the two linked locks named in its Intent. */
class DualLockSettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the fragment already shown, so one is added
        // only on a first start; otherwise a fresh fragment would replace the restored one and
        // lose its state.
        if (savedInstanceState == null) {
            // Both extras must be set, as createIntent does; a missing one throws at the !!
            // operators.
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, DualLockSettingsFragment.newInstance(
                    intent.getStringExtra(DUAL_LOCK_PRIMARY_LOCK_ID)!!, intent.getStringExtra(DUAL_LOCK_SECONDARY_LOCK_ID)!!))
                .commit()
        }
    }

    companion object {
        fun createIntent(context: Context, primaryLockId: String, secondaryLockId: String) =
            Intent(context, DualLockSettingsActivity::class.java)
                .putExtra(DUAL_LOCK_PRIMARY_LOCK_ID, primaryLockId)
                .putExtra(DUAL_LOCK_SECONDARY_LOCK_ID, secondaryLockId)
    }
}
