package com.bradalia.luna.accessControl

import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bradalia.luna.R
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/** A view state whose status the screen follows. */
interface HasStatus {
    val status: Any
}

/** An error a screen shows with its message. */
interface UiError {
    @get:StringRes
    val message: Int
}

enum class AccessControlError(override val message: Int) : UiError {
    UNABLE_TO_GET_DEVICE_CAPABILITIES(R.string.access_control_error_capabilities),
    UNABLE_TO_ALLOCATE_CREDENTIAL(R.string.access_control_error_allocate),
    UNABLE_TO_CONNECT_DEVICE(R.string.access_control_error_connect),
    UNABLE_TO_SAVE_ENTRY_CODE(R.string.access_control_error_save),
    ENTRY_CODE_ALREADY_EXIST(R.string.access_control_error_code_exists),
    UNABLE_TO_LOAD_USER(R.string.access_control_error_users),
    UNABLE_TO_LOAD_CREDENTIALS(R.string.access_control_error_credentials),
}

/** A logger with the short calls the access-control view models use. */
class AccessLogger(name: String) {
    val logger: Logger = LoggerFactory.getLogger(name)

    fun e(message: String) = logger.error(message)

    fun info(message: String) = logger.info(message)

    fun d(error: Throwable, message: String) = logger.debug(message, error)
}

fun createLogger(name: String) = AccessLogger(name)

/** Logs each new state of the view model's state flow while the view model lives. */
fun logStateChanges(viewModel: ViewModel, state: StateFlow<*>, logger: AccessLogger) {
    viewModel.viewModelScope.launch {
        state.collect { logger.logger.debug("state: {}", it) }
    }
}
