/*
 * Loads the user's houses once, when the view model is created, and exposes them as a read-only
 * StateFlow.
 */
package com.bradalia.luna.ui.common.universal.setup.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bradalia.luna.model.House
import com.bradalia.luna.network.http.AugustAPIClient
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await
import org.slf4j.LoggerFactory

/** What any new device's setup asks first: the user's houses to put it in. */
class UniversalDeviceSetupViewModel : ViewModel() {
    /**
     * Empty until the load ends, and stays empty if it fails, since the error is only logged.
     */
    private val _houses = MutableStateFlow<List<House>>(emptyList())
    val houses = _houses.asStateFlow()

    init {
        viewModelScope.launch {
            try {
                // The request subscribes on the IO scheduler, and await suspends without blocking
                // the main thread.
                _houses.value = AugustAPIClient.getHouses().subscribeOn(Schedulers.io()).await()
            } catch (e: Exception) {
                LoggerFactory.getLogger(UniversalDeviceSetupViewModel::class.java).warn("No houses", e)
            }
        }
    }
}
