/*
 * Shows a Compose screen for editing or deactivating a user's alarm PIN code. The fragment reads
 * the credentials cached on the activity-scoped view model and starts the editable code from the
 * PIN-type entry. It hands the screen callbacks to save, deactivate, leave, and move on once the
 * code has been deactivated. Saving writes into the view model's shared request body and then
 * calls updateCredential.
 */
package com.bradalia.luna.ui.settings.accessManagement.alarmAccessManagement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.bradalia.luna.alarms.data.dto.AlarmCredentialType
import com.bradalia.luna.alarms.data.dto.CredentialsResponse
import com.bradalia.luna.alarms.devices.DigitalPersonalCodeViewModel
import com.bradalia.luna.alarms.devices.DigitalPersonalCodeViewModelFactory
import com.bradalia.luna.ui.BaseFragment

class ManageUserAlarmCodeFragment : BaseFragment() {

    val navArgs: ManageUserAlarmCodeFragmentArgs by navArgs()
    /**
     * Activity-scoped, so credentialsResponse and requestBody are the same instances that other
     * fragments in this activity see through this view model.
     */
    private val viewModel by activityViewModels<DigitalPersonalCodeViewModel> { DigitalPersonalCodeViewModelFactory() }
    private var credentials: CredentialsResponse? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return ComposeView(requireActivity()).apply {
            setContent {
                val statusBarColor = requireActivity().window.statusBarColor
                // The credentials field is set here, inside composition, and onSaveCode and
                // onDeactivateCode read their ids from it; when it is null those ids fall back to
                // empty strings.
                credentials = viewModel.credentialsResponse
                // Pre-filled with the user's existing PIN code, if there is one.
                var currentCode by remember {
                    // remember keeps this first value across recompositions, so a later change to
                    // credentialsResponse does not overwrite what the user has typed. The value is
                    // empty when no PIN-type credential exists.
                    mutableStateOf(
                        credentials?.credentialList?.find { code ->
                            code.type == AlarmCredentialType.PinCode.value
                        }?.code ?: ""
                    )
                }
                ManageUserAlarmCodeScreen(
                    viewModel,
                    credentials?.isLocked == true,
                    navArgs.isLoading,
                    currentCode,
                    statusBarColor,
                    this@ManageUserAlarmCodeFragment::onSaveCode,
                    { code -> currentCode = code },
                    this@ManageUserAlarmCodeFragment::onDeactivateCode,
                    this@ManageUserAlarmCodeFragment::onNavigateBack,
                    this@ManageUserAlarmCodeFragment::onCodeDeactivated,
                )
            }
        }
    }

    private fun onNavigateBack() {
        // Finishes the whole activity instead of popping the back stack.
        requireActivity().finish()
    }

    private fun onCodeDeactivated() {
        // Uses this fragment's own deviceId and userId arguments, while save and deactivate take
        // their ids from credentials.
        val action = ManageUserAlarmCodeFragmentDirections.actionManageUserAlarmCodeToDigitalPersonalCode(
            navArgs.deviceId,
            navArgs.userId,
            true,
            true
        )
        findNavController().navigate(action)
    }

    private fun onDeactivateCode() {
        viewModel.deactivateCredential(
            credentials?.userId ?: "",
            credentials?.deviceId ?: "",
            AlarmCredentialType.PinCode
        )
    }

    private fun onSaveCode(updatedCode: String) {
        // Type and pin go into the shared requestBody first, because updateCredential is given
        // only the two ids.
        viewModel.requestBody.apply {
            addProperty("type", AlarmCredentialType.PinCode.value)
            addProperty("pin", updatedCode)
        }.also {
            viewModel.updateCredential(
                credentials?.userId ?: "",
                credentials?.deviceId ?: ""
            )
        }
    }

}
