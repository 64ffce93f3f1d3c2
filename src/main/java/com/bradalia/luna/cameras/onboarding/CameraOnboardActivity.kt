/*
 * Activity that hosts the camera onboarding Compose screen. It reads a serial number and a
 * SetupResourcesResponse from its intent extras and throws if either is missing. The camera view
 * model emits UI states, and the activity finishes on Offline or Done. Cleanup and database sync
 * show a loading overlay. After the sync finishes, the activity opens KeychainActivity and closes
 * itself. One CompositeDisposable holds the sync subscription, and both finish and onDestroy
 * dispose it.
 */
package com.bradalia.luna.cameras.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.bradalia.luna.R
import com.bradalia.luna.dagger.viewmodel.ViewModelFactory
import com.bradalia.luna.database.DatabaseSyncService
import com.bradalia.luna.model.SetupResourcesResponse
import com.bradalia.luna.ui.common.universal.setup.viewmodel.UniversalDeviceSetupViewModel
import com.bradalia.luna.ui.common.universal.setup.viewmodel.UniversalDeviceSetupViewModelFactory
import com.bradalia.luna.ui.main.keychain.KeychainActivity
import com.bradalia.luna.Injector
import com.bradalia.luna.orchestra.v1.ui.AppTheme
import com.bradalia.luna.orchestra.v1.ui.LoadingOverlay
import io.reactivex.disposables.CompositeDisposable

/**
 * Camera onboarding flow host. Reads capabilities (serial) and the
 * [SetupResourcesResponse] from intent extras.
 */
class CameraOnboardActivity : ComponentActivity() {

    /**
     * Set by Injector.inject in onCreate. The cameraViewModel factory lambda reads it, so the view
     * model must not be touched before injection.
     */
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * Holds the serial-number extra. It is read lazily on first access, in onCreate, and throws
     * IllegalStateException if the extra is absent.
     */
    private val capabilities: String by lazy {
        intent.getStringExtra(INTENT_SERIAL_NUMBER_KEY)
            ?: throw IllegalStateException("Attempting to onboard an eagle camera without supplying a serial number")
    }
    /**
     * createIntent accepts a null here, but this getter throws IllegalStateException when the
     * extra is null. It is first read while building OnboardingScreen.Content during composition.
     */
    private val setupResources: SetupResourcesResponse by lazy {
        intent.getParcelableExtra<SetupResourcesResponse>(INTENT_SETUP_RESOURCES_KEY)
            ?: throw IllegalStateException("Attempting to onboard an eagle camera without supplying a setup resource")
    }

    /**
     * The factory lambda runs only on first access, which happens after injection in onCreate.
     */
    private val cameraViewModel: CameraOnboardViewModel by viewModels { viewModelFactory }
    private val setupViewModel: UniversalDeviceSetupViewModel by viewModels { UniversalDeviceSetupViewModelFactory() }

    /**
     * Holds the database sync subscription started by onSyncAndNavigate.
     */
    private val disposables = CompositeDisposable()

    companion object {
        private const val INTENT_SERIAL_NUMBER_KEY = "eagle_doorbell_cam_capabilities"
        private const val INTENT_SETUP_RESOURCES_KEY = "eagle_doorbell_cam_setup_resources"

        // Builds the launch intent that the lazy getters above read back, keyed by the private
        // constants.
        fun createIntent(context: Context, serialNumber: String, setupResources: SetupResourcesResponse?): Intent =
            Intent(context, CameraOnboardActivity::class.java)
                .putExtra(INTENT_SERIAL_NUMBER_KEY, serialNumber)
                .putExtra(INTENT_SETUP_RESOURCES_KEY, setupResources)
    }

    /**
     * Disposes after super.finish, so a pending sync callback is dropped once the activity is
     * closing. It then replaces the exit animation with a slide transition.
     */
    override fun finish() {
        super.finish()
        disposables.dispose()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    override fun onDestroy() {
        // RxJava's CompositeDisposable.dispose is a no-op when already disposed, so disposing
        // again after finish is harmless.
        disposables.dispose()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Injector.get().inject(this)

        // First access of capabilities, so a missing serial-number extra fails here.
        cameraViewModel.setSerialNumber(capabilities)

        setContent {
            AppTheme {
                // Collecting as state makes the content recompose on every emission, and the when
                // below is re-evaluated each time.
                val cameraUiState by cameraViewModel.cameraState.collectAsState()
                // These remembered values survive recomposition only, not a configuration change.
                var cleanupMessage by remember { mutableStateOf(R.string.all_setup_cleaning_up) }
                var showCleanupOverlay by remember { mutableStateOf(false) }

                // Offline and Done both hide the overlay and close the activity. Any other state
                // leaves the screen and overlay as they are.
                when (cameraUiState) {
                    is CameraOnboardViewModel.UiState.Offline -> {
                        showCleanupOverlay = false
                        finish()
                    }
                    CameraOnboardViewModel.UiState.Done -> {
                        showCleanupOverlay = false
                        finish()
                    }
                    else -> {}
                }

                if (showCleanupOverlay) {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        LoadingOverlay(stringResource(cleanupMessage))
                    }
                }

                // onCleanup shows the overlay with the cleaning-up text and delegates to
                // cameraViewModel.cleanUp. The overlay stays up until the state reaches Offline or
                // Done.
                OnboardingScreen.Content(
                    viewModel = cameraViewModel,
                    setupViewModel = setupViewModel,
                    capabilities = capabilities,
                    setupResources = setupResources,
                    onCleanup = {
                        showCleanupOverlay = true
                        cleanupMessage = R.string.all_setup_cleaning_up
                        cameraViewModel.cleanUp(this@CameraOnboardActivity)
                    },
                    onSyncAndNavigate = {
                        showCleanupOverlay = true
                        cleanupMessage = R.string.loading
                        // Sync the database, then open the keychain regardless of the result
                        disposables.add(
                            DatabaseSyncService.sync(this@CameraOnboardActivity).subscribe { success, e ->
                                showCleanupOverlay = false
                                // The success flag and error are ignored, so the keychain opens
                                // with true whatever the sync result.
                                startActivity(KeychainActivity.createIntent(this@CameraOnboardActivity, true))
                                // This finish also disposes the sync subscription that invoked it.
                                finish()
                            },
                        )
                    },
                )
            }
        }
    }
}
