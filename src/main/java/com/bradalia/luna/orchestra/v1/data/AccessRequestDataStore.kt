package com.bradalia.luna.orchestra.v1.data

import android.content.Context
import com.bradalia.luna.model.User

/** The lock last chosen for an access request, kept on the phone. */
class AccessRequestDataStore(context: Context) {
    private val prefs = context.getSharedPreferences("access_requests", Context.MODE_PRIVATE)

    fun getSavedLockId(): String? = prefs.getString("lock_id", null)

    fun saveLockId(lockId: String) = prefs.edit().putString("lock_id", lockId).apply()
}

/** What the phone knows of the signed-in user. */
class UserDataStore(context: Context) {
    fun isEnrolled(userId: String): Boolean =
        User.currentUser()?.takeIf { it.userID == userId }?.isEnrolledInOrchestraServices == true
}
