/*
 * Builds an AlarmAccessLevelViewModel from the given profile user id and alarm hub id, the two
 * injected repositories and the IO dispatcher. The init block fills both lateinit repositories
 * when the factory is constructed, so they are set before create can use them. Any other model
 * class falls through to the base factory.
 */
package com.bradalia.luna.ui.settings.accessManagement.alarmAccessLevel.viewmodel

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import com.bradalia.luna.repository.AlarmRepository
import com.bradalia.luna.repository.HouseRepository
import com.bradalia.luna.Injector
import kotlinx.coroutines.Dispatchers

@StabilityInferred(parameters = 0)
class AlarmAccessLevelViewModelFactory(
    private val profileUserId: String,
    private val alarmHubId: String
) : ViewModelProvider.NewInstanceFactory() {

    @Inject
    lateinit var houseRepository: HouseRepository

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom accepts AlarmAccessLevelViewModel and its supertypes, and this check is
        // what lets the unchecked cast to T match the requested class.
        if (AlarmAccessLevelViewModel::class.java.isAssignableFrom(modelClass)) {
            return AlarmAccessLevelViewModel(
                profileUserId,
                alarmHubId,
                houseRepository,
                alarmRepository,
                Dispatchers.IO
            ) as T
        }
        return super.create(modelClass)
    }

    @Inject
    lateinit var alarmRepository: AlarmRepository

    init {
        Injector.get().inject(this)
    }
}
