package com.bradalia.luna.repository

import com.bradalia.luna.constants.GsonSingleton
import com.bradalia.luna.network.http.AugustAPIRestAdapter
import com.bradalia.luna.utils.Result
import javax.inject.Inject

/** The art the server keeps for a device model (found by type, serial number or model). */
class DeviceResourceRepository @Inject constructor() {

    class ImageUrls(val productImage: String?)

    class DeviceResources(val mainImageUrls: ImageUrls)

    fun getDeviceResources(deviceType: String?, serialNumber: String?, model: String?): Result<DeviceResources> = try {
        val body = AugustAPIRestAdapter.getAugustAPI().getDeviceResources(deviceType, serialNumber, model).blockingGet()
        Result.Success(GsonSingleton.get().fromJson(body, DeviceResources::class.java))
    } catch (e: Exception) {
        Result.Failure(e)
    }
}
