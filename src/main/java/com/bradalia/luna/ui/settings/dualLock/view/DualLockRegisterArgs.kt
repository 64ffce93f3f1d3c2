/*
 * Holds the arguments of four dual-lock pages as data classes. Each fromBundle is marked
 * @JvmStatic so that it can be called as a static method, as navArgs does, and it reads fixed keys
 * with !!, so a missing or null id throws a NullPointerException at once.
 */
package com.bradalia.luna.ui.settings.dualLock.view

import android.os.Bundle
import androidx.navigation.NavArgs

/** The arguments of the dual-lock registration pages, read from their nav bundles. */
data class PrimaryDualLockRegisterFragmentArgs(val primaryLockId: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = PrimaryDualLockRegisterFragmentArgs(bundle.getString("primaryLockId")!!)
    }
}

data class SecondaryDualLockRegisterFragmentArgs(val primaryLockId: String, val secondaryLockId: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) =
            SecondaryDualLockRegisterFragmentArgs(bundle.getString("primaryLockId")!!, bundle.getString("secondaryLockId")!!)
    }
}

data class RegisterDualLockFragmentArgs(
    val primaryLockId: String,
    val secondaryLockId: String,
    val isUnlockTogether: Boolean,
    val isLockTogether: Boolean,
    val isSecureTogether: Boolean
) : NavArgs {
    companion object {
        /**
         * Missing Boolean keys read as false, and the flags use keys that differ from the property
         * names, such as "unLockTogether" for isUnlockTogether.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle) = RegisterDualLockFragmentArgs(
            bundle.getString("primaryLockId")!!,
            bundle.getString("secondaryLockId")!!,
            bundle.getBoolean("unLockTogether"),
            bundle.getBoolean("lockTogether"),
            bundle.getBoolean("secureLockTogether")
        )
    }
}

data class DualLockTryOutFragmentArgs(val primaryLockId: String, val secondaryLockId: String, val tryOutType: String) : NavArgs {
    companion object {
        /**
         * The try-out type is read under the snake-case key "try_out_type".
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle) = DualLockTryOutFragmentArgs(
            bundle.getString("primaryLockId")!!,
            bundle.getString("secondaryLockId")!!,
            bundle.getString("try_out_type")!!
        )
    }
}
