/*
 * Shows the access-control main screen in Compose for one house and forwards each selection from
 * the screen to an AccessControlViewModel owned by the hosting activity or parent fragment.
 */
package com.bradalia.luna.ui.accessControl

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bradalia.luna.ui.BaseComposeFragment
import com.bradalia.luna.ui.accessControl.AccessControlScaffold
import com.bradalia.luna.ui.accessControl.AccessControlViewModel
import com.bradalia.luna.ui.accessControl.AccessControlViewModelOwner

class AccessControlMainFragment : BaseComposeFragment() {

    companion object {
        private const val HOUSE_ID = "houseId"

        /**
         * The house id is kept in the fragment arguments, which the framework restores when it
         * recreates the fragment, so onCreateView can read it back.
         */
        fun newInstance(houseId: String): AccessControlMainFragment {
            return AccessControlMainFragment().apply {
                arguments = Bundle().apply {
                    putString(HOUSE_ID, houseId)
                }
            }
        }
    }

    private var viewModel: AccessControlViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // Fails fast if the fragment was created without newInstance.
        val houseId = requireArguments().getString(HOUSE_ID) ?: throw IllegalStateException("houseId is null")

        // The activity is checked first, then the parent fragment; if neither implements
        // AccessControlViewModelOwner, the field stays null and selections are dropped by the safe
        // call below.
        viewModel = ((requireActivity() as? AccessControlViewModelOwner)
            ?: (parentFragment as? AccessControlViewModelOwner))?.accessControlViewModel

        return createComposeView {
            AccessControlScaffold {
                AccessControlMainScreen(houseId, fragment = this@AccessControlMainFragment, onSelection = { input ->
                    viewModel?.onInput(input)
                })
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Released with the view and looked up again in the next onCreateView.
        viewModel = null
    }
}
