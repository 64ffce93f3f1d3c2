package com.bradalia.luna.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy

/**
 * A fragment whose view is Compose content.
 */
abstract class BaseComposeFragment : BaseFragment() {

    /**
     * A view showing the content; the composition is disposed with the fragment's view.
     */
    fun createComposeView(content: @Composable () -> Unit): ComposeView =
        ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent(content)
        }
}
