package com.bradalia.luna.ui.settings.accessManagement

import androidx.fragment.app.Fragment

/** Ways out of a settings flow back to the lock's access management, the screen that opened it. */
object AccessManagementNavigator {

    fun toAccessManagementFragment(fragment: Fragment) = fragment.requireActivity().finish()

    fun navigateToOwnerAccessManagement(fragment: Fragment) = fragment.requireActivity().finish()

    object AccessNavigator {
        fun navigate(fragment: Fragment) = fragment.requireActivity().finish()

        fun navigateBack(fragment: Fragment) = fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
    }
}
