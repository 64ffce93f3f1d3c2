package com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.viewmodel

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bradalia.luna.network.http.ApiClient
import javax.inject.Inject
import unnamed.AlarmRepository
import unnamed.AppInjector
import unnamed.DispatcherProvider
import unnamed.HouseRepository

@StabilityInferred(parameters = 0)
class AlarmAccessScheduleViewModelFactory(
    private val profileUserId: String,
    private val alarmHubId: String
) : ViewModelProvider.NewInstanceFactory() {

    @Inject
    lateinit var houseRepository: HouseRepository

    @Inject
    lateinit var alarmRepository: AlarmRepository

    @Inject
    lateinit var augustAPIClient: ApiClient

    init {
        // Injection has to happen here, before create() is called, because create() reads all
        // three lateinit fields.
        AppInjector.component().inject(this)
    }
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any other ViewModel class falls back to NewInstanceFactory, which needs a no-argument
        // constructor.
        return if (AlarmAccessScheduleViewModel::class.java.isAssignableFrom(modelClass)) {
            AlarmAccessScheduleViewModel(
                profileUserId,
                alarmHubId,
                houseRepository,
                alarmRepository,
                augustAPIClient,
                DispatcherProvider.dispatcher()
            ) as T
        } else {
            super.create(modelClass)
        }
    }
}
