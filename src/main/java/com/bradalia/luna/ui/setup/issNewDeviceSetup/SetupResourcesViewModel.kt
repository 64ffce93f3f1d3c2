/*
 * Turns a server check of a serial number into LiveData states that a screen observes. A call to
 * validateSerialNumber first publishes Loading, then runs the request on the IO dispatcher and
 * publishes Success or Failure on the main thread. SetupResourcesViewModelFactory builds the model
 * with an ApiClient over the shared REST adapter.
 */
package com.bradalia.luna.ui.setup.issNewDeviceSetup

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.bradalia.luna.model.SetupResourcesResponse
import com.bradalia.luna.network.http.ApiClient
import com.bradalia.luna.network.http.AugustAPIRestAdapter
import com.bradalia.luna.utils.gson.GsonBuilderFactory
import com.bradalia.luna.utils.viewmodel.ViewModelException
import com.bradalia.luna.utils.viewmodel.ViewModelResult
import com.google.gson.JsonParser
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * Checks a serial number with the server. A failure carries the server's code (17: already the
 * user's, 18: a lock of another user, 19: another user's device) with the device's setup material
 * as its tag, or [NO_NETWORK] when the server can't be reached.
 */
class SetupResourcesViewModel(private val api: ApiClient) : ViewModel() {
    val setupResources: LiveData<ViewModelResult<SetupResourcesResponse>> = MutableLiveData()

    fun getSetupResult() = setupResources

    fun validateSerialNumber(serialNumber: String) {
        // The field is exposed as read-only LiveData, so this cast is what lets the model write to
        // it.
        val result = setupResources as MutableLiveData
        // Set before the coroutine starts, so observers always see Loading before the result of
        // this call.
        result.value = ViewModelResult.Loading
        viewModelScope.launch {
            result.value = try {
                ViewModelResult.Success(withContext(Dispatchers.IO) { api.getSetupResources(serialNumber) })
            } catch (e: HttpException) {
                // A missing error body, or one that isn't a JSON object, leaves body null rather
                // than throwing, through runCatching.
                val body = e.response()?.errorBody()?.string()?.let { runCatching { JsonParser.parseString(it).asJsonObject }.getOrNull() }
                val resources = body?.let { GsonBuilderFactory.getGson().fromJson(it, SetupResourcesResponse::class.java) }
                // The body's "code" field wins over the HTTP status. For example, a body of
                // {"code":18} on a 409 gives 18, and a 404 with no body gives 404. The parsed
                // resources ride along as the failure's tag.
                ViewModelResult.Failure(ViewModelException(body?.get("code")?.asInt ?: e.code(), e.message(), resources))
            } catch (e: IOException) {
                ViewModelResult.Failure(ViewModelException(NO_NETWORK, e.message))
            }
        }
    }

    companion object {
        /**
         * Used only for the IOException branch.
         */
        const val NO_NETWORK = 3
    }
}

/**
 * Ignores both the application and modelClass: every request gets a SetupResourcesViewModel.
 */
class SetupResourcesViewModelFactory(@Suppress("UNUSED_PARAMETER") application: Application) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        SetupResourcesViewModel(ApiClient(AugustAPIRestAdapter.getAugustAPI())) as T
}
