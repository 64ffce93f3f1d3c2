/*
 * Creates the view models screens get through the injector. Each request builds a
 * CameraOnboardViewModel with new dependencies, and any other class is refused.
 */
package com.bradalia.luna.dagger.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bradalia.luna.cameras.onboarding.CameraOnboardViewModel
import com.bradalia.luna.cameras.onboarding.EagleWifiSetupManager
import com.bradalia.luna.model.doorbell.DoorbellRepository
import com.bradalia.luna.network.http.ApiClient
import com.bradalia.luna.network.http.AugustAPIRestAdapter
import com.bradalia.luna.orchestra.v1.ui.AnalyticsLogger
import kotlinx.coroutines.Dispatchers
import javax.inject.Inject

/** Makes the view models screens get from the injector. */
class ViewModelFactory @Inject constructor() : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when {
        // isAssignableFrom also accepts a request for a supertype of CameraOnboardViewModel.
        modelClass.isAssignableFrom(CameraOnboardViewModel::class.java) -> CameraOnboardViewModel(
            DoorbellRepository(),
            Dispatchers.Default,
            ApiClient(AugustAPIRestAdapter.getAugustAPI()),
            EagleWifiSetupManager(),
            AnalyticsLogger(),
        )
        else -> throw IllegalArgumentException("Unknown view model $modelClass")
    } as T
}
