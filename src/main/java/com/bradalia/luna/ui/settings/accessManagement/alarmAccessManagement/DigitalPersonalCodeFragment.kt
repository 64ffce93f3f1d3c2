/*
 * Shows a Compose form for entering a new alarm code, with a back button and an optional banner.
 * Save writes a PinCode type and the entered pin into the view model's request body, then calls
 * updateCredential with the userId and alarmId arguments. The save result appears through
 * AlarmCodeEditor, which reads the same view model.
 */
package com.bradalia.luna.ui.settings.accessManagement.alarmAccessManagement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.activityViewModels
import com.bradalia.luna.R
import com.bradalia.luna.alarms.data.dto.AlarmCredentialType
import com.bradalia.luna.alarms.devices.DigitalPersonalCodeViewModel
import com.bradalia.luna.alarms.devices.DigitalPersonalCodeViewModelFactory
import com.bradalia.luna.ui.BaseFragment

/** Creates a user's alarm code on a hub (arguments alarmId, userId, showDeactivatedBanner). */
class DigitalPersonalCodeFragment : BaseFragment() {
    /**
     * activityViewModels stores the view model in the activity. Other fragments of the same
     * activity asking for this class get this instance, including its requestBody and operation
     * state.
     */
    private val viewModel by activityViewModels<DigitalPersonalCodeViewModel> { DigitalPersonalCodeViewModelFactory() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        return ComposeView(requireContext()).apply {
            setContent {
                // The typed code lives only in remember, so it starts empty again whenever the
                // view is recreated.
                var code by remember { mutableStateOf("") }
                Column(Modifier.padding(16.dp)) {
                    TextButton(onClick = { requireActivity().finish() }) { Text(stringResource(R.string.alarm_back)) }
                    // getBoolean returns false when the argument is absent, so the banner is
                    // hidden by default.
                    if (args.getBoolean("showDeactivatedBanner")) {
                        Text(stringResource(R.string.alarm_code_deactivated))
                    }
                    Text(stringResource(R.string.alarm_code_create))
                    AlarmCodeEditor(viewModel, code, { code = it }) {
                        // The type and pin are written into requestBody right before each
                        // updateCredential, so the request carries the code shown at the moment
                        // Save is tapped.
                        viewModel.requestBody.addProperty("type", AlarmCredentialType.PinCode.value)
                        viewModel.requestBody.addProperty("pin", it)
                        // Missing ids become empty strings rather than null before being passed
                        // on.
                        viewModel.updateCredential(args.getString("userId").orEmpty(), args.getString("alarmId").orEmpty())
                    }
                }
            }
        }
    }
}
