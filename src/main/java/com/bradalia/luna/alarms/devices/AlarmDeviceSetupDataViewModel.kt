package com.bradalia.luna.alarms.devices

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** What the alarm setup screens gather: the hub, its devices' serials, the device being set up and its user's credential. */
class AlarmDeviceSetupDataViewModel(hubSerial: String, val deviceSerials: List<String>) : ViewModel() {
    val hub = DeviceSetupData().apply { serial = hubSerial }
    private val device = DeviceSetupData()
    private var credentials = ""
    private var areas = emptyList<String>()
    val credentialsId: String get() = credentials
    val userSecurityAreas: List<String> get() = areas

    fun getDeviceSetupData() = device

    fun getDevice() = device

    fun setCredentialsId(id: String) {
        credentials = id
    }

    fun setUserSecurityAreas(areas: List<String>) {
        this.areas = areas
    }

    /** A device being set up: its serial and the hub it joins. */
    class DeviceSetupData {
        var serial: String = ""
        var hubId: String = ""

        fun setAlarmId(alarmId: String) {
            hubId = alarmId
        }
    }

    companion object {
        const val EXTRA_HUB_SERIAL = "alarm_hub_serial"
        const val EXTRA_DEVICE_SERIALS = "alarm_device_serials"
    }
}

/** Takes the hub's and its devices' serials from the setup activity's intent. */
class AlarmDeviceSetupDataViewModelFactory(private val activity: Activity) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = AlarmDeviceSetupDataViewModel(
        activity.intent.getStringExtra(AlarmDeviceSetupDataViewModel.EXTRA_HUB_SERIAL).orEmpty(),
        activity.intent.getStringArrayListExtra(AlarmDeviceSetupDataViewModel.EXTRA_DEVICE_SERIALS).orEmpty()
    ) as T
}
