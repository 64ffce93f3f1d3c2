package com.bradalia.luna.ui.settings.accessManagement.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Shared by an access-management screen and its host: the host tells of back and save, the screen
 * answers back with whether it has unsaved changes.
 */
class AccessControlBaseViewModel : ViewModel() {

    sealed class AccessControlEvent {
        object BackPressed : AccessControlEvent()

        object SaveClicked : AccessControlEvent()

        data class BackPressHandled(val hasChanges: Boolean) : AccessControlEvent()
    }

    private val eventData = MutableLiveData<AccessControlEvent>()

    val events: LiveData<AccessControlEvent> get() = eventData

    fun sendEvent(event: AccessControlEvent) {
        eventData.value = event
    }
}

class AccessControlBaseViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = AccessControlBaseViewModel() as T
}
