/*
 * Shows a Compose screen for picking the single security area a credential applies to, and sends
 * the choice to the activity-shared view model. The fragment keeps the current credential in a
 * field. The UI reads and updates that field, and the area-change handler uses it to decide
 * whether to send an update. A change is written into the view model's request body as matching
 * arm and disarm lists, and then the credential update is requested.
 */
package com.bradalia.luna.ui.settings.accessManagement.alarmAccessManagement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import com.bradalia.luna.alarms.data.dto.CredentialsResponse
import com.bradalia.luna.alarms.devices.DigitalPersonalCodeViewModel
import com.bradalia.luna.alarms.devices.DigitalPersonalCodeViewModelFactory
import com.bradalia.luna.alarms.model.SecurityArea
import com.bradalia.luna.ui.BaseFragment
import com.google.gson.JsonArray

class UserAreaAccessManagementFragment : BaseFragment() {

    private var credentials: CredentialsResponse? = null
    /**
     * Scoped to the activity, so other fragments in the same activity share this instance; the
     * factory is used only if no instance exists yet.
     */
    private val viewModel: DigitalPersonalCodeViewModel by activityViewModels { createViewModelFactory() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return ComposeView(requireActivity()).apply {
            setContent {
                val selectedArea = viewModel.securityAreas().collectAsState()
                val statusBarColor = requireActivity().window.statusBarColor

                // Runs on every recomposition, so the field is re-read from the view model each
                // time the content recomposes.
                credentials = viewModel.currentCredentials()
                // A credential that covers ALL_AREAS starts with no single area selected
                val credentialAccessList = remember {
                    mutableStateOf(
                        if (credentials?.areas
                                ?.firstOrNull() != "ALL_AREAS"
                        ) credentials?.areas
                            ?: emptyList() else emptyList()
                    )
                }
                // Keyed on Unit, so the fetch runs once when the content enters composition, and
                // only if a credential id exists.
                LaunchedEffect(Unit) {
                    credentials?.credentialId
                        ?.let { it -> viewModel.fetchCredentials(it) }
                }
                UserAreaAccessContent(
                    accessList = credentialAccessList.value,
                    securityAreas = selectedArea.value,
                    onBackClicked = {
                        requireActivity().finish()
                    },
                    onAreaChange = { area ->
                        onSecurityAreaChanged(area)
                    },
                    statusBarColor = statusBarColor,
                    mViewModel = viewModel,
                    onSuccess = {
                        credentials = it
                        credentialAccessList.value = it.areas
                    }
                )
            }
        }
    }

    /**
     * Sends no request when nothing changed: a null area with an already empty list, or the same
     * id as the first stored area. Otherwise the array is empty (null area) or holds one id.
     */
    private fun onSecurityAreaChanged(securityArea: SecurityArea?) {
        val areas = JsonArray()
        if (securityArea == null) {
            if (credentials?.areas?.isEmpty() == true)
                return
        } else {
            if (credentials?.areas?.isEmpty() == true)
                areas.add(securityArea.id)
            else {
                if (credentials?.areas?.firstOrNull() == securityArea.id) {
                    return
                }
                areas.add(securityArea.id)
            }
        }
        // The request body is filled before updateCredentials is called, and the same array is
        // used for both arm and disarm.
        with(viewModel) {
            requestBody().apply {
                add("areaArm", areas)
                add("areaDisarm", areas)
            }
            updateCredentials(
                credentials?.credentialId.orEmpty(),
                credentials?.userId.orEmpty(),
                true
            )
        }
    }

    private fun createViewModelFactory(): ViewModelProvider.Factory {
        return DigitalPersonalCodeViewModelFactory()
    }
}
