/*
 * Hosts one LockIntegrationModeFragment filling the content view, for the lock id given in the
 * Intent.
 */
package com.bradalia.luna.ui.main.house.lock.integrationMode

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** Hosts LockIntegrationModeFragment for the lock named in its Intent. */
class LockIntegrationModeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is added only on first creation, so recreation keeps the restored one. The
        // !! throws when the Intent has no lock id, so open this activity through createIntent.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, LockIntegrationModeFragment.newInstance(intent.getStringExtra(EXTRA_LOCK_ID)!!))
                .commit()
        }
    }

    companion object {
        const val EXTRA_LOCK_ID = "lockId"

        fun createIntent(context: Context, lockId: String) =
            Intent(context, LockIntegrationModeActivity::class.java).putExtra(EXTRA_LOCK_ID, lockId)
    }
}
