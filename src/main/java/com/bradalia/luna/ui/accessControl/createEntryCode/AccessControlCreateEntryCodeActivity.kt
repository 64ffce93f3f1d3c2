/*
 * Shows the create-entry-code screen for one user and lock, then closes and reports the user's
 * choice to the caller as the activity result code. Each choice also returns the same user item
 * under a result extra. Callers build the launch intent with createIntent, which supplies both
 * extras that onCreate reads.
 */
package com.bradalia.luna.ui.accessControl.createEntryCode

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import com.bradalia.luna.framework.BaseActivity
import com.bradalia.luna.ui.accessControl.model.UserItem
import com.bradalia.luna.utils.IntentExtrasReader

class AccessControlCreateEntryCodeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val userItem = IntentExtrasReader.getParcelableExtra(intent, EXTRA_USER_ITEM, UserItem::class.java)
        // A launch without a lock name throws here, before any content is set.
        val lockName = intent.getStringExtra(EXTRA_LOCK_NAME) ?: error("Lock name should not be null")
        setContent {
            CreateEntryCodeScreen(
                userItem = userItem,
                lockName = lockName,
                onCancel = {
                    setResultAndFinish(RESULT_OK, userItem)
                },
                onCreateEntryCode = {
                    setResultAndFinish(1001, userItem)
                },
                onContactSupport = {
                    setResultAndFinish(1002, userItem)
                },
            )
        }
    }

    private fun setResultAndFinish(result: Int, userItem: UserItem?) {
        setResult(
            result,
            Intent().putExtra(EXTRA_CREATE_ENTRY_CODE_USER_ITEM, userItem),
        )
        // The result must be set before finishing so it reaches the caller.
        finish()
    }

    companion object {
        private const val EXTRA_LOCK_NAME = "lockName"
        private const val EXTRA_USER_ITEM = "userItem"
        private const val EXTRA_CREATE_ENTRY_CODE_USER_ITEM = "createEntryCodeUserItem"

        fun createIntent(context: Context, userItem: UserItem, lockName: String): Intent = Intent(context, AccessControlCreateEntryCodeActivity::class.java)
            .putExtra(EXTRA_USER_ITEM, userItem)
            .putExtra(EXTRA_LOCK_NAME, lockName)
    }
}
