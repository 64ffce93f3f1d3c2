/*
 * Collects a device serial number for setup by scanning, by manual entry in a separate activity,
 * or through a device picker. It then validates the number and routes the user to the next step or
 * to an error screen. onCreate injects dependencies, draws edge to edge, and hosts a Compose
 * navigation graph whose screen events arrive in onUserEvent. Entering a serial stores it in
 * scannedSerialNumber and asks SetupResourcesViewModel to validate it. The validation observer
 * logs analytics and either continues setup or navigates to an error route. scannedSerialNumber
 * and setupResponse are shared state that the scanner, the launchers and the observer all read and
 * write.
 */
package com.bradalia.luna.ui.setup.reskin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.WindowCompat
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.bradalia.luna.R
import com.bradalia.luna.framework.BaseActivity
import com.bradalia.luna.model.SetupResourcesResponse
import com.bradalia.luna.ui.firstRun.onboarding.devicePickerV2.DevicePickerActivityV2
import com.bradalia.luna.ui.setup.issNewDeviceSetup.SetupResourcesViewModel
import com.bradalia.luna.ui.setup.issNewDeviceSetup.SetupResourcesViewModelFactory
import com.bradalia.luna.utils.toAugDeviceType
import com.bradalia.luna.utils.viewmodel.ViewModelResult
import javax.inject.Inject
import com.bradalia.luna.ui.setup.reskin.SerialNumberNavigation.AnalyticsEvent
import com.bradalia.luna.constants.Urls
import androidx.core.os.BundleCompat
import com.bradalia.luna.dagger.BrandedUrlCreator
import com.bradalia.luna.Injector
import com.bumptech.glide.Glide
import org.slf4j.LoggerFactory

class BarcodeScannerActivity : BaseActivity() {

    /**
     * Filled by the Injector call in onCreate and used only to build support links, so it cannot
     * be read before injection.
     */
    @Inject
    lateinit var brandedUrlCreator: BrandedUrlCreator

    /**
     * Assigned by a SerialNumberEntered event or by a manual-entry result. The observer,
     * confirmation and redirect paths read it, and they need it assigned first because reading an
     * unassigned lateinit throws.
     */
    private lateinit var scannedSerialNumber: String

    /**
     * Stays null until validation succeeds or fails with code 17, 18 or 19. It is then passed on
     * to confirmation and redirect.
     */
    private var setupResponse: SetupResourcesResponse? = null

    /**
     * Created lazily on first access through the factory and scoped to this activity, so a
     * configuration change keeps the same instance and its pending result.
     */
    private val setupViewModel: SetupResourcesViewModel by viewModels { createSetupViewModelFactory() }

    private val redirectViewModel: ActivityRedirectControllerViewModel by viewModels { createRedirectViewModelFactory() }

    /**
     * Registered while the activity is being constructed, as the Activity Result API requires
     * registration before the activity is started.
     */
    private val manualEntryLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            when (result.resultCode) {
                SerialNumberNavigation.ResultCode.SERIAL_NUMBER_VALIDATED.code,
                SerialNumberNavigation.ResultCode.LOCK_OWNED_BY_OTHER_USER.code -> {
                    // The response comes from the parcelable extra "SetupResourceIdentifier" and
                    // may be null when the bundle or the key is absent. A null value is passed on
                    // unchanged.
                    val serialData = result.data
                    val setupResponse =
                        serialData?.extras?.let { bundle ->
                            BundleCompat.getParcelable(bundle, "SetupResourceIdentifier", SetupResourcesResponse::class.java)
                        }
                    // Setup continues only when a serial is returned, and the return skips the
                    // warning below. Without a serial the code falls through, logs the result and
                    // leaves setup.
                    serialData?.getStringExtra("serialNumber")?.let {
                        scannedSerialNumber = it
                        SerialNumberNavigation.continueWithSerialNumber(this, scannedSerialNumber, setupResponse)
                        return@registerForActivityResult
                    }
                    logger.warn("Returned result data did not return a serial number: {}", result)
                    SerialNumberNavigation.exitSetup(this)
                }
                // For these codes the result is only logged, so the scanner stays on screen. Any
                // result code not listed in this when, such as a plain back press, is ignored.
                SerialNumberNavigation.ResultCode.SERIAL_NUMBER_NOT_COLLECTED.code,
                SerialNumberNavigation.ResultCode.DEVICE_NOT_SELECTED.code,
                SerialNumberNavigation.ResultCode.DEVICE_NOT_SELECTED_CANCELED.code ->
                    logger.info("User came back, did not collect a serial number")
                SerialNumberNavigation.ResultCode.SERIAL_NUMBER_COLLECTION_CANCELED.code -> {
                    logger.info("User decided to cancel the operation serial number collection entirely.  Finishing.")
                    SerialNumberNavigation.exitSetup(this)
                }
            }
        }

    /**
     * Only a full cancellation from the picker is handled. Every other result leaves the scanner
     * as it was.
     */
    private val devicePickerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            when (result.resultCode) {
                SerialNumberNavigation.ResultCode.SERIAL_NUMBER_COLLECTION_CANCELED.code -> {
                    logger.info("User decided to cancel the operation serial number collection entirely.  Finishing.")
                    SerialNumberNavigation.exitSetup(this@BarcodeScannerActivity)
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection runs after super.onCreate and before setContent, so brandedUrlCreator is ready
        // before any support event can fire.
        Injector.get().inject(this@BarcodeScannerActivity)
        // Together with FLAG_LAYOUT_NO_LIMITS, this lets the Compose content draw behind the
        // system bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        setContent {
            val navController: NavHostController = rememberNavController()
            // The error-exit flag comes from the launching intent and defaults to false when the
            // extra is missing.
            SerialNumberCollectorNavigation.NavigationHost(
                navController,
                ::onUserEvent,
                this@BarcodeScannerActivity.intent.getBooleanExtra(EXTRA_NOTIFY_ON_EXIT_FROM_ERROR, false)
            )
            // Observation starts inside the composition because the observer needs the remembered
            // navController to navigate.
            observeSetupState(navController)
        }
    }

    private fun observeSetupState(navController: NavController) {
        // The LiveData observer is bound to this activity's lifecycle, so results are delivered
        // only while it is at least started.
        setupViewModel.getSetupResult().observe(this@BarcodeScannerActivity) { result ->
            when (result) {
                is ViewModelResult.Loading -> {
                }
                is ViewModelResult.Success -> {
                    // The response is stored first so that later confirm or redirect events see
                    // the validated data.
                    setupResponse = result.data
                    // Fetches the branded image into Glide's cache without displaying it.
                    loadDeviceImage(result.data.deviceBrandedImageURL)
                    SerialNumberNavigation.logEvent(
                        AnalyticsEvent.AG_PANDORA_QRCODE_SETUP_SUCCESSFUL,
                        scannedSerialNumber
                    )
                    SerialNumberNavigation.continueWithSerialNumber(this@BarcodeScannerActivity, scannedSerialNumber, result.data)
                }
                is ViewModelResult.Failure -> {
                    // The numeric code picks both the analytics event and the error route. For
                    // example, a code of 18 logs the owned-by-another-user event and opens the
                    // lock variant of the error screen.
                    logger.debug("Error Validating Serial Number due to " + result.error)
                    // Error codes reported by the serial number validation
                    when (result.error.code) {
                        3 -> {
                            SerialNumberNavigation.logEvent(
                                AnalyticsEvent.AG_PANDORA_QRCODE_SETUP_FAILED,
                                scannedSerialNumber
                            )
                            navController.navigate("ERROR_NO_NETWORK")
                        }
                        17 -> {
                            // For codes 17, 18 and 19 the failure's tag is cast to
                            // SetupResourcesResponse, and the tagged response replaces
                            // setupResponse.
                            val response = result.tag as SetupResourcesResponse
                            setupResponse = response
                            SerialNumberNavigation.logEvent(
                                AnalyticsEvent.AG_PANDORA_QRCODE_SETUP_FAILED_OWNED_BY_CURRENT_USER,
                                scannedSerialNumber
                            )
                            val image = response.appDevices?.mainImageUrls?.productImage
                            // The image URL is put into the route as a query argument. If it is
                            // null, the argument reads the text null.
                            navController.navigate(
                                "ERROR_VALIDATING_SERIAL_NUMBER_REGISTERED_TO_CURRENT_USER?deviceImageUrl=$image"
                            )
                        }
                        18 -> {
                            val response = result.tag as SetupResourcesResponse
                            setupResponse = response
                            SerialNumberNavigation.logEvent(
                                AnalyticsEvent.AG_PANDORA_QRCODE_SETUP_FAILED_OWNED_BY_ANOTHER_USER,
                                scannedSerialNumber
                            )
                            val image = response.appDevices?.mainImageUrls?.productImage
                            navController.navigate(
                                "ERROR_VALIDATING_SERIAL_NUMBER_REGISTERED_TO_OTHER_USER_LOCK?deviceImageUrl=$image"
                            )
                        }
                        19 -> {
                            val response = result.tag as SetupResourcesResponse
                            setupResponse = response
                            SerialNumberNavigation.logEvent(
                                AnalyticsEvent.AG_PANDORA_MANUAL_ENTRY_SETUP_FAILED_OWNED_BY_ANOTHER_USER,
                                scannedSerialNumber
                            )
                            val image = response.appDevices?.mainImageUrls?.productImage
                            navController.navigate(
                                "ERROR_VALIDATING_SERIAL_NUMBER_REGISTERED_TO_OTHER_USER_NON_LOCK?deviceImageUrl=$image"
                            )
                        }
                        else -> {
                            SerialNumberNavigation.logEvent(
                                AnalyticsEvent.AG_PANDORA_QRCODE_SETUP_FAILED,
                                scannedSerialNumber
                            )
                            navController.navigate("ERROR_VALIDATING_SERIAL_NUMBER_GENERIC")
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps each Compose screen event to navigation, to validation, or to another activity. Only
     * SerialNumberEntered changes scannedSerialNumber here.
     */
    private fun onUserEvent(userEvent: SerialNumberCollectorNavigation.BarcodeScreenEvent) {
        when(userEvent) {
            SerialNumberCollectorNavigation.BarcodeScreenEvent.ManualEntryRequested -> {
                manualEntryLauncher.launch(
                    ManualSerialNumberEntryActivity.createIntent(this, true),
                    ActivityOptionsCompat.makeCustomAnimation(
                        this,
                        R.anim.slide_in_right,
                        R.anim.slide_out_left,
                    ),
                )
            }
            SerialNumberCollectorNavigation.BarcodeScreenEvent.SerialNumberConfirmed -> {
                SerialNumberNavigation.confirmSerialNumber(this, scannedSerialNumber, setupResponse)
            }
            SerialNumberCollectorNavigation.BarcodeScreenEvent.CancelRequested -> {
                SerialNumberNavigation.cancel(this)
            }
            SerialNumberCollectorNavigation.BarcodeScreenEvent.SupportContactRequested -> {
                startActivity(brandedUrlCreator.getBrandedIntent(Urls.SUPPORT_CONTACT))
            }
            SerialNumberCollectorNavigation.BarcodeScreenEvent.SupportQrRequested -> {
                startActivity(brandedUrlCreator.getBrandedIntent(Urls.SUPPORT_SERIAL_QR_CODE))
            }
            is SerialNumberCollectorNavigation.BarcodeScreenEvent.SerialNumberEntered -> {
                val serialNumber = userEvent.serialNumber
                // A null, empty or whitespace-only value such as "  " is logged and dropped, so no
                // validation request is made.
                if (serialNumber.isNullOrBlank()) {
                    logger.debug("Scanned Serial Number is null or Empty")
                    return
                }
                // The serial is stored before validation starts, so the observer logs analytics
                // and continues setup with this same value.
                scannedSerialNumber = serialNumber
                setupViewModel.validateSerialNumber(scannedSerialNumber)
            }
            SerialNumberCollectorNavigation.BarcodeScreenEvent.ProceedRequested,
            SerialNumberCollectorNavigation.BarcodeScreenEvent.ProceedAlternateRequested -> {
                SerialNumberNavigation.proceed(this)
            }
            SerialNumberCollectorNavigation.BarcodeScreenEvent.DeviceTypeResolveRequested -> {
                // Each request adds an observer. On success, the returned object starts the next
                // activity from this one, and failures are only logged.
                redirectViewModel.getRedirectResult().observe(this) { result ->
                    when (result) {
                        is ViewModelResult.Loading -> {
                        }
                        is ViewModelResult.Success -> {
                            result.data.start(this)
                        }
                        is ViewModelResult.Failure -> {
                            logger.error(result.message, result.error)
                        }
                    }
                }
                // The redirect is keyed by the scanned serial and the device type from the last
                // response, converted by toAugDeviceType. A null deviceType gives a null type
                // argument.
                redirectViewModel.requestRedirect(
                    scannedSerialNumber,
                    setupResponse!!.deviceType?.toAugDeviceType(),
                )
            }
            SerialNumberCollectorNavigation.BarcodeScreenEvent.ExitRequested -> {
                SerialNumberNavigation.exitSetup(this)
            }
            SerialNumberCollectorNavigation.BarcodeScreenEvent.DevicePickerRequested -> {
                // Slides the picker in from the right, the same animation as manual entry. Only
                // its cancellation result is acted on.
                devicePickerLauncher.launch(
                    DevicePickerActivityV2.createIntent(this),
                    ActivityOptionsCompat.makeCustomAnimation(
                        this,
                        R.anim.slide_in_right,
                        R.anim.slide_out_left,
                    )
                )
            }
        }
    }

    /**
     * preload() downloads into Glide's cache without a target view. A null URL is handed straight
     * to Glide.
     */
    private fun loadDeviceImage(imageUrl: String?) {
        Glide.with(this@BarcodeScannerActivity).load(imageUrl).preload()
    }

    companion object {
        private val logger = LoggerFactory.getLogger(BarcodeScannerActivity::class.java)
        /* intent extra telling the screen whether to notify on exit from an error */
        internal const val EXTRA_NOTIFY_ON_EXIT_FROM_ERROR = "notifyOnExitFromError"

        /**
         * Builds the launch intent with the error-exit flag that onCreate passes to the navigation
         * host.
         */
        fun createIntent(context: Context, notifyOnExitFromError: Boolean): Intent {
            return Intent(context, BarcodeScannerActivity::class.java)
                .putExtra(EXTRA_NOTIFY_ON_EXIT_FROM_ERROR, notifyOnExitFromError)
        }
    }

    /**
     * Gives the setup view model the application context rather than this activity, so it does not
     * hold on to the activity.
     */
    private fun createSetupViewModelFactory() = SetupResourcesViewModelFactory(application)

    private fun createRedirectViewModelFactory() = ActivityRedirectRepositoryViewModelFactory()
}
