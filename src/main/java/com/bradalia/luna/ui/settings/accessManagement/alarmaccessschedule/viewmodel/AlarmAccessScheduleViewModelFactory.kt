/*
 * Builds AlarmAccessScheduleViewModel for one profile user and alarm hub. It passes in the two
 * repositories and the API client, which are injected into this factory's fields, plus a
 * dispatcher from DispatcherProvider. A request for any other class is handed to the default
 * NewInstanceFactory behaviour.
 */
package com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.viewmodel

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bradalia.luna.network.http.ApiClient
import javax.inject.Inject
import com.bradalia.luna.repository.AlarmRepository
import com.bradalia.luna.Injector
import com.bradalia.luna.orchestra.v1.util.DispatcherProvider
import com.bradalia.luna.repository.HouseRepository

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
        // Injection runs in init so the lateinit fields are set before create can run; without it,
        // create would throw UninitializedPropertyAccessException.
        Injector.get().inject(this)
    }
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The cast to T below relies on this check: the built instance is only returned when the
        // requested class is AlarmAccessScheduleViewModel or one of its supertypes.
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
