package com.bradalia.luna.accessControl.model

import com.augustsdk.foundation.model.UserId

/** How a user is shown: their name, and whether they own the lock. */
data class UserProfile(val userId: UserId, val displayName: String?, val isOwner: Boolean)
