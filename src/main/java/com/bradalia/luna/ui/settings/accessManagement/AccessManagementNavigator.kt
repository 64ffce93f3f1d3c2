package com.bradalia.luna.ui.settings.accessManagement

import android.app.Activity
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import com.bumptech.glide.Glide

/** Ways out of a settings flow back to the lock's access management, the screen that opened it. */
object AccessManagementNavigator {

    fun toAccessManagementFragment(fragment: Fragment) = fragment.requireActivity().finish()

    fun navigateToOwnerAccessManagement(fragment: Fragment) = fragment.requireActivity().finish()

    fun navigateBack(fragment: Fragment) = fragment.requireActivity().finish()

    /** A line between the rows of a settings list. */
    fun createItemDecoration(activity: Activity) = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)

    /** Shows the user's photo, when there is one. */
    fun loadImage(activity: Activity, url: String?, imageView: ImageView) {
        url?.let { Glide.with(activity).load(it).into(imageView) }
    }

    object AccessNavigator {
        fun navigate(fragment: Fragment) = fragment.requireActivity().finish()

        fun navigateBack(fragment: Fragment) = fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
    }
}
