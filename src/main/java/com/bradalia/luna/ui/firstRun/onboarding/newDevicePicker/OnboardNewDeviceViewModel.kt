/*
 * Backs the new-device picker. getAllDevices fetches the device list and wraps it in a
 * ViewModelResult, and prepareDevices downloads each entry's images before the list is shown.
 * Every subscription goes into one CompositeDisposable that onCleared clears, so pending work
 * stops with the ViewModel.
 */
package com.bradalia.luna.ui.firstRun.onboarding.newDevicePicker

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bradalia.luna.Luna
import com.bradalia.luna.constants.GsonSingleton
import com.bradalia.luna.model.devicePicker.AppDeviceResponse
import com.bradalia.luna.model.devicePicker.DevicePickerDevice
import com.bradalia.luna.network.http.AugustAPIRestAdapter
import com.bradalia.luna.utils.viewmodel.ViewModelException
import com.bradalia.luna.utils.viewmodel.ViewModelResult
import com.bumptech.glide.Glide
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** Loads the device picker's entries from the server and readies their images for the list. */
internal class OnboardNewDeviceViewModel : ViewModel() {
    private val disposables = CompositeDisposable()

    /**
     * Each call sends a new request and returns a new LiveData. It receives at most one value:
     * Success with the parsed list, or Failure carrying the error message.
     */
    fun getAllDevices(): LiveData<ViewModelResult<ArrayList<DevicePickerDevice>>> {
        val result = MutableLiveData<ViewModelResult<ArrayList<DevicePickerDevice>>>()
        disposables.add(AugustAPIRestAdapter.getAugustAPI().getAppDevices()
            .map { GsonSingleton.get().fromJson(it, AppDeviceResponse::class.java).devices }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result.value = ViewModelResult.Success(it) },
                { result.value = ViewModelResult.Failure(ViewModelException(message = it.message)) }))
        return result
    }

    /** Fetches every entry's images into Glide's cache; an image that fails is shown by its placeholder. */
    fun prepareDevices(devices: List<DevicePickerDevice>): LiveData<Boolean> {
        val ready = MutableLiveData<Boolean>()
        disposables.add(Completable.fromAction {
            // Downloads run one after another on the io thread, two per device, so 3 devices mean
            // 6 blocking get() calls. runCatching drops each failure, so one bad URL does not stop
            // the rest, and ready still becomes true.
            devices.flatMap { listOf(it.backgroundImage, it.deviceImage) }.forEach {
                runCatching { Glide.with(Luna.getApp()).downloadOnly().load(it).submit().get() }
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { ready.value = true })
        return ready
    }

    override fun onCleared() = disposables.clear()
}

internal class OnboardNewDeviceViewModelFactory : ViewModelProvider.Factory {
    /**
     * The requested class is ignored, because this factory only builds OnboardNewDeviceViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = OnboardNewDeviceViewModel() as T
}
