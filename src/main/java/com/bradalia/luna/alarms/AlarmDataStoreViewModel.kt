package com.bradalia.luna.alarms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bradalia.luna.Injector
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** The alarm features switched on or off remotely. */
class AlarmDataStoreViewModel : ViewModel() {
    /** Whether re-tagging a hub's devices is offered (remote config "alarmReTag"). */
    fun reTagFeatureFlag(): Flow<Boolean> = flow {
        emit(Injector.getBackground().provRemoteConfig().remoteConfig.getBoolean("alarmReTag"))
    }
}

class AlarmDataStoreViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = AlarmDataStoreViewModel() as T
}
