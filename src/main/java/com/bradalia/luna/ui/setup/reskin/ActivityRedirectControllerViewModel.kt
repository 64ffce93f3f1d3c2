/*
 * Carries a redirect for a known device from the view model to whatever screen observes it.
 * requestRedirect wraps the serial number and type in an ActivityRedirect inside a Success. The
 * observer then calls start or redirect to open DeviceAlreadyRegisteredActivity.
 */
package com.bradalia.luna.ui.setup.reskin

import android.app.Activity
import android.os.Parcelable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bradalia.luna.commons.model.AugDeviceType
import com.bradalia.luna.ui.setup.deviceRegisterd.DeviceAlreadyRegisteredActivity
import com.bradalia.luna.utils.viewmodel.ViewModelResult

/** Takes a device the server already knows, by its serial number and type, to its screen. */
class ActivityRedirect(private val serialNumber: String, private val deviceType: AugDeviceType?) {
    /**
     * The cast picks putExtra's Parcelable overload; a null type puts a null extra. No setup
     * resources are passed.
     */
    fun redirect(activity: Activity) = activity.startActivity(
        DeviceAlreadyRegisteredActivity.createIntent(activity, null, serialNumber)
            .putExtra(AugDeviceType.KEY_DEVICE_TYPE, deviceType as Parcelable?)
    )

    fun start(activity: Activity) = redirect(activity)
}

class ActivityRedirectControllerViewModel : ViewModel() {
    /**
     * Written with .value, so calls must come from the main thread.
     */
    val redirectState = MutableLiveData<ViewModelResult<ActivityRedirect>>()

    fun getRedirectResult(): LiveData<ViewModelResult<ActivityRedirect>> = redirectState

    /**
     * Each call replaces the last value. Because LiveData hands its latest value to each new
     * observer, one that re-attaches, as after a rotation, gets the same redirect again.
     */
    fun requestRedirect(serialNumber: String, deviceType: AugDeviceType?) {
        redirectState.value = ViewModelResult.Success(ActivityRedirect(serialNumber, deviceType))
    }

    fun redirectForDevice(serialNumber: String, deviceType: AugDeviceType) = requestRedirect(serialNumber, deviceType)
}

/**
 * Ignores modelClass and always builds an ActivityRedirectControllerViewModel.
 */
class ActivityRedirectRepositoryViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ActivityRedirectControllerViewModel() as T
}
