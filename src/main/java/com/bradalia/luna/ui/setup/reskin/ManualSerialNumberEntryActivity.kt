/*
 * Runs manual serial-number entry for device setup inside one activity whose Compose content is a
 * navigation host, so the screens keep their navigation state while other activities are opened
 * and closed. Screen events arrive through handleEvent, which either starts another activity, asks
 * setupViewModel to validate the entered number, or asks redirectViewModel for a redirect.
 * Validation states are read by observeViewModel, which continues setup on success, shows a
 * progress overlay while loading, or sends the nav controller to an error route picked by the
 * failure's error code. Activities started through resultLauncher report back by result code, and
 * each code is mapped to a SerialNumberNavigation action. A SerialNumberEntered event must set
 * serialNumber before validation results, submit or lock resolution read it, and setupResponse is
 * filled only by failures with codes 17, 18 or 19.
 */
package com.bradalia.luna.ui.setup.reskin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import com.bradalia.luna.R
import com.bradalia.luna.framework.BaseActivity
import com.bradalia.luna.model.SetupResourcesResponse
import com.bradalia.luna.ui.firstRun.onboarding.devicePickerV2.DevicePickerActivityV2
import com.bradalia.luna.ui.setup.issNewDeviceSetup.SetupResourcesViewModel
import com.bradalia.luna.ui.setup.issNewDeviceSetup.SetupResourcesViewModelFactory
import com.bradalia.luna.utils.defaultProgressStyle
import com.bradalia.luna.utils.toAugDeviceType
import com.bradalia.luna.utils.viewmodel.ViewModelResult
import androidx.navigation.compose.rememberNavController
import com.bradalia.luna.ui.setup.reskin.SerialNumberNavigation.AnalyticsEvent
import com.bradalia.luna.dagger.BrandedUrlCreator
import com.bradalia.luna.constants.Urls
import com.bradalia.luna.Injector
import com.bradalia.luna.orchestra.v1.ui.LoadingOverlay
import com.bumptech.glide.Glide
import javax.inject.Inject
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * This flow is comprised of 1 activity that houses a serial number collector composable
 * function.  That way we can rely on the nav controller and compose function to still function
 * as we open and close the device picker with a result back for certain actions.
 */
class ManualSerialNumberEntryActivity : BaseActivity() {
    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(ManualSerialNumberEntryActivity::class.java)

        /**
         * The flag goes into the intent under NOTIFY_ON_EXIT_FROM_ERROR_EXTRA, and onCreate reads
         * it back and passes it to the nav host.
         */
        fun createIntent(context: Context, notifyOnExitFromError: Boolean): Intent =
            Intent(context, ManualSerialNumberEntryActivity::class.java).apply {
                putExtra(NOTIFY_ON_EXIT_FROM_ERROR_EXTRA, notifyOnExitFromError)
            }

        /**
         * createIntent and onCreate share this key; if the two ever used different keys, onCreate
         * would silently fall back to false.
         */
        private const val NOTIFY_ON_EXIT_FROM_ERROR_EXTRA = "notifyOnExitFromError"
    }

    /**
     * Filled by Injector.get().inject in onCreate, and used only from handleEvent to build branded
     * URL intents.
     */
    @Inject
    lateinit var brandedUrlCreator: BrandedUrlCreator
    /**
     * Created lazily through the factory on first access and scoped to this activity, so a
     * validation state already produced is observed again after the content is rebuilt.
     */
    private val setupViewModel: SetupResourcesViewModel by viewModels(
        factoryProducer = { createSetupViewModelFactory() })
    private val redirectViewModel: ActivityRedirectControllerViewModel by viewModels { createRedirectViewModelFactory() }
    /**
     * Set only by a non-blank SerialNumberEntered event; reading it earlier, as observeViewModel
     * does once any setup state exists, throws because it is lateinit.
     */
    lateinit var serialNumber: String
    /**
     * Holds the failure tag from error codes 17, 18 or 19 and stays null for every other outcome;
     * SubmitSerialNumber needs it non-null, and lock resolution receives it as it is.
     */
    private var setupResponse: SetupResourcesResponse? = null

    /**
     * Registered as a property initializer so registration happens before the activity starts; a
     * result code that matches none of the five branches does nothing.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val resultCode = result.resultCode
            if (resultCode == SerialNumberNavigation.ResultCode.DEVICE_NOT_SELECTED.code) {
                LOG.info("User came back, did not collect a serial number")
                SerialNumberNavigation.onDeviceNotSelected(this)
            } else if (resultCode == SerialNumberNavigation.ResultCode.SERIAL_NUMBER_COLLECTION_CANCELED.code) {
                LOG.info("User decided to cancel the operation serial number collection entirely.  Finishing.")
                SerialNumberNavigation.cancelSetup(this)
            } else if (resultCode == SerialNumberNavigation.ResultCode.DEVICE_NOT_SELECTED_CANCELED.code) {
                SerialNumberNavigation.onDeviceSelectionCanceled(this)
            } else if (resultCode == SerialNumberNavigation.ResultCode.LOCK_OWNED_BY_OTHER_USER.code) {
                // Passes the stored serial number and whatever setupResponse the last validation
                // failure left behind, which may be null.
                SerialNumberNavigation.resolveLockOwnership(this, serialNumber, setupResponse)
            } else if (resultCode == SerialNumberNavigation.ResultCode.GET_HELP_BUTTON_CLICKED.code) {
                SerialNumberNavigation.showGetHelp(this)
            }
        }

    private fun createSetupViewModelFactory(): ViewModelProvider.Factory {
        return SetupResourcesViewModelFactory(application)
    }

    private fun createRedirectViewModelFactory(): ViewModelProvider.Factory {
        return ActivityRedirectRepositoryViewModelFactory()
    }

    /**
     * Handles redirectViewModel results: a failure is only logged, loading does nothing, and a
     * success must carry an ActivityRedirect, which then redirects from this activity.
     */
    private fun handleViewModelState(state: ViewModelResult<*>) {
        when (state) {
            is ViewModelResult.Failure -> {
                LOG.error(state.message, state.error)
            }

            is ViewModelResult.Loading -> {
                // Nothing to do while the redirect is loading
            }

            is ViewModelResult.Success -> {
                (state.data as ActivityRedirect).redirect(this)
            }

            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Warms Glide's cache with the device image so the next setup screen can show it at once; a
     * null URL is handed to Glide as is.
     */
    private fun preloadImage(url: String?) {
        Glide.with(this).load(url).preload()
    }

    /**
     * Reacts to the serial number validation state: continues setup on success,
     * navigates to the matching error screen on failure and shows progress while loading.
     */
    @Composable
    fun observeViewModel(controller: NavController) {
        setupViewModel.setupResources.observeAsState().value?.let { setupState ->
            val serNumber = serialNumber
            when (setupState) {
                is ViewModelResult.Success -> {
                    // The image is preloaded before continueSetup leaves this flow.
                    preloadImage(setupState.data.deviceBrandedImageURL)
                    SerialNumberNavigation.logEvent(
                        AnalyticsEvent.AG_PANDORA_MANUAL_ENTRY_SETUP_SUCCESSFUL,
                        serNumber
                    )
                    SerialNumberNavigation.continueSetup(
                        this,
                        serNumber,
                        setupState.data
                    )
                }

                is ViewModelResult.Failure -> {
                    LOG.debug("Error Validating Serial Number due to " + setupState.error)
                    // Example: code 18 stores the tag as setupResponse, logs the
                    // owned-by-another-user event and navigates to the LOCK route. When
                    // productImage is null, the string template writes the text null into the
                    // deviceImageUrl argument.
                    when (setupState.error.code) {
                        3 -> controller.navigate("ERROR_NO_NETWORK")

                        17 -> {
                            // The tag must be a SetupResourcesResponse or the cast throws; keeping
                            // it lets later ResolveLockOwnership and SubmitSerialNumber events use
                            // the device data.
                            setupResponse = setupState.tag as SetupResourcesResponse
                            SerialNumberNavigation.logEvent(
                                AnalyticsEvent.AG_PANDORA_MANUAL_ENTRY_SETUP_FAILED_OWNED_BY_CURRENT_USER,
                                serNumber
                            )
                            val resp: SetupResourcesResponse =
                                setupResponse as SetupResourcesResponse
                            val deviceImgUrl: String? =
                                resp.appDevices?.mainImageUrls?.productImage
                            controller.navigate("ERROR_VALIDATING_SERIAL_NUMBER_REGISTERED_TO_CURRENT_USER?deviceImageUrl=$deviceImgUrl")
                        }

                        19 -> {
                            setupResponse = setupState.tag as SetupResourcesResponse
                            SerialNumberNavigation.logEvent(
                                AnalyticsEvent.AG_PANDORA_MANUAL_ENTRY_SETUP_FAILED_OWNED_BY_ANOTHER_USER,
                                serNumber
                            )
                            val resp: SetupResourcesResponse =
                                setupResponse as SetupResourcesResponse
                            val deviceImgUrl: String? =
                                resp.appDevices?.mainImageUrls?.productImage
                            controller.navigate("ERROR_VALIDATING_SERIAL_NUMBER_REGISTERED_TO_OTHER_USER_NON_LOCK?deviceImageUrl=$deviceImgUrl")
                        }

                        // Codes 18 and 19 log the same analytics event and differ only in the LOCK
                        // versus NON_LOCK route.
                        18 -> {
                            setupResponse = setupState.tag as SetupResourcesResponse
                            SerialNumberNavigation.logEvent(
                                AnalyticsEvent.AG_PANDORA_MANUAL_ENTRY_SETUP_FAILED_OWNED_BY_ANOTHER_USER,
                                serNumber
                            )
                            val resp: SetupResourcesResponse =
                                setupResponse as SetupResourcesResponse
                            val deviceImgUrl: String? =
                                resp.appDevices?.mainImageUrls?.productImage
                            controller.navigate("ERROR_VALIDATING_SERIAL_NUMBER_REGISTERED_TO_OTHER_USER_LOCK?deviceImageUrl=$deviceImgUrl")
                        }

                        else -> {
                            // Any error code not handled above logs the generic failure event and
                            // shows the generic error route.
                            SerialNumberNavigation.logEvent(
                                AnalyticsEvent.AG_PANDORA_MANUAL_ENTRY_SETUP_FAILED,
                                serNumber
                            )
                            controller.navigate("ERROR_VALIDATING_SERIAL_NUMBER_GENERIC")
                        }
                    }
                }


                is ViewModelResult.Loading -> {
                    // The progress message is formatted with the serial number being validated.
                    LoadingOverlay(
                        stringResource(
                            R.string.device_setup_validating_serial_number_progress_message,
                            serNumber
                        ), defaultProgressStyle()
                    )
                }
            }
        }
    }

    /**
     * Compares object events by equality and tests SerialNumberEntered by type because it carries
     * data; any other event throws NoWhenBranchMatchedException.
     */
    fun handleEvent(
        event: SerialNumberCollectorNavigation.SerialNumberEvent,
        navController: NavController
    ) {
        if (event == SerialNumberCollectorNavigation.SerialNumberEvent.OpenSerialQrHelp) {
            startActivity(brandedUrlCreator.getBrandedIntent(Urls.SUPPORT_SERIAL_QR_CODE))
        } else if (event == SerialNumberCollectorNavigation.SerialNumberEvent.OpenDevicePicker) {
            // The picker's result code comes back through resultLauncher, which chooses the next
            // step.
            resultLauncher.launch(DevicePickerActivityV2.createIntent(this))
        } else if (event == SerialNumberCollectorNavigation.SerialNumberEvent.CancelSetup) {
            SerialNumberNavigation.cancelSetup(this)
        } else if (event == SerialNumberCollectorNavigation.SerialNumberEvent.GetHelp) {
            SerialNumberNavigation.openHelp(this)
        } else if ((event is SerialNumberCollectorNavigation.SerialNumberEvent.SerialNumberEntered)) {
            val serNumber: String? = event.serialNumber
            // A null or blank entry is logged and dropped, so the previous serialNumber and
            // validation state stay unchanged.
            if (!serNumber.isNullOrBlank()) {
                serialNumber = serNumber
                setupViewModel.validateSerialNumber(serNumber)
            } else {
                LOG.debug("Serial Number Entered By User is Null")
            }
        } else if (event == SerialNumberCollectorNavigation.SerialNumberEvent.SubmitSerialNumber) {
            // Each submit adds an observer tied to this activity's lifecycle, and redirect results
            // go to handleViewModelState.
            redirectViewModel.redirectState.observe(this) { state ->
                this@ManualSerialNumberEntryActivity.handleViewModelState(state)
            }
            // Requires serialNumber to be set and setupResponse non-null; the device type is
            // converted with toAugDeviceType, and a null deviceType passes null.
            redirectViewModel.requestRedirect(
                serialNumber,
                setupResponse!!.deviceType?.toAugDeviceType()
            )
        } else if (event == SerialNumberCollectorNavigation.SerialNumberEvent.ResolveLockOwnership) {
            SerialNumberNavigation.resolveLockOwnership(this, serialNumber, setupResponse)
        } else if (event == SerialNumberCollectorNavigation.SerialNumberEvent.RemoteFactoryReset) {
            // Launched through resultLauncher, so any result code the page returns is handled the
            // same way as device picker results.
            resultLauncher.launch(brandedUrlCreator.getBrandedIntent(Urls.REMOTE_FACTORY_RESET))
        } else if (event == SerialNumberCollectorNavigation.SerialNumberEvent.ContactSupport) {
            resultLauncher.launch(brandedUrlCreator.getBrandedIntent(Urls.SUPPORT_CONTACT))
        } else if (event == SerialNumberCollectorNavigation.SerialNumberEvent.ExitSetup) {
            SerialNumberNavigation.cancelSetup(this)
        } else {
            throw NoWhenBranchMatchedException()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must come before any event can reach handleEvent, because brandedUrlCreator is
        // lateinit.
        Injector.get().inject(this)
        setContent {
            // The returned state is discarded; this read ties the content's recomposition to
            // changes in setupResources.
            setupViewModel.setupResources.observeAsState()
            val controller: NavHostController = rememberNavController()
            // Each screen event is forwarded to handleEvent together with the same remembered
            // controller that observeViewModel navigates.
            SerialNumberCollectorNavigation.SerialNumberCollectorNavHost(
                controller,
                { event -> this@ManualSerialNumberEntryActivity.handleEvent(event, controller) },
                getIntent().getBooleanExtra(NOTIFY_ON_EXIT_FROM_ERROR_EXTRA, false)
            )
            // Runs in the same composition as the nav host, so a new validation state can navigate
            // the remembered controller or show the loading overlay.
            observeViewModel(controller)
        }
    }
}
