/*
 * Runs the add-device flow as a small state machine driven by onResume. resumeSerialFlow reads
 * flowState and then does one of four things: launches the serial-number scanner, routes a
 * collected serial number to the screen for its device type, opens the help page, or finishes.
 * Each result launcher hands its result to a companion handler, which stores serialNumber and
 * setupResources and moves flowState; the next onResume then acts on the new state. flowState,
 * serialNumber and setupResources are saved and restored under fixed bundle keys, so the flow
 * resumes at the same step after recreation.
 */
package com.bradalia.luna.ui.setup.reskin

import android.app.Activity
import android.os.Build
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import com.bradalia.luna.R
import com.bradalia.luna.cameras.onboarding.CameraOnboardActivity
import com.bradalia.luna.commons.model.AugDeviceType
import com.bradalia.luna.framework.BaseActivity
import com.bradalia.luna.model.SetupResourcesResponse
import com.bradalia.luna.model.User
import com.bradalia.luna.model.Doorbell
import com.bradalia.luna.model.doorbell.isEagle
import com.bradalia.luna.model.intermediary.AppFeaturesModel
import com.bradalia.luna.ui.setup.NewHubSetupActivity
import com.bradalia.luna.ui.setup.deviceRegisterd.DeviceAlreadyRegisteredActivity
import com.bradalia.luna.ui.setup.issNewDeviceSetup.ISSNewDeviceSetupActivity
import com.bradalia.luna.ui.setup.issNewDeviceSetup.deviceFound.DeviceFoundActivity
import javax.inject.Inject
import com.bradalia.luna.constants.Urls
import com.bradalia.luna.alarms.model.DeviceKind
import com.bradalia.luna.dagger.BrandedUrlCreator
import com.bradalia.luna.Injector
import unnamed.NavigationHelper
import com.bradalia.luna.ui.setup.issNewDeviceSetup.handleBridgeSetup
import com.bradalia.luna.ui.setup.issNewDeviceSetup.handleExitSetup
import com.bradalia.luna.ui.setup.issNewDeviceSetup.handleKeypadSetup
import com.bradalia.luna.ui.setup.issNewDeviceSetup.handleLockSetup
import com.bradalia.luna.ui.setup.issNewDeviceSetup.parseResultData
import org.slf4j.LoggerFactory

/**
 * Hosts the Serial Number navigation
 */
class AddDeviceActivityReskinned : BaseActivity() {
    companion object {
        private val LOGGER = LoggerFactory.getLogger(AddDeviceActivityReskinned::class.java.simpleName)

        /**
         * Launched through issSetupLauncher rather than startActivity, so whatever the found
         * screen returns is handled by handleIssSetupResult. It forwards the setupResources stored
         * by the serial-number result, which may be null.
         */
        private fun openDeviceFoundScreen(
            host: AddDeviceActivityReskinned,
            serialNumber: String?
        ) {
            val intent = DeviceFoundActivity.createIntent(
                host,
                host.setupResources,
                serialNumber,
                7
            )
            val options: ActivityOptionsCompat = ActivityOptionsCompat.makeCustomAnimation(
                host, R.anim.slide_in_right, R.anim.slide_out_left
            )
            host.issSetupLauncher.launch(intent, options)
        }

        /**
         * Called from barcodeLauncher's callback. It only updates host state; the navigation
         * itself happens in resumeSerialFlow on the following onResume.
         */
        private fun handleSerialNumberResult(host: AddDeviceActivityReskinned, result: ActivityResult) {
            LOGGER.info("getSerialNumber - result($result)")
            if (result.resultCode == SerialNumberNavigation.ResultCode.SERIAL_NUMBER_VALIDATED.code) {

                // setupResources is read from the "SetupResourceIdentifier" parcelable extra. If
                // that extra is missing, the let below is skipped and flowState keeps its value
                // (COLLECT_SERIAL_NUMBER on a first pass), so the next onResume reopens the
                // scanner.
                host.setupResources =
                    result.data?.extras?.getParcelable("SetupResourceIdentifier")


                host.setupResources?.let {
                    // When setup resources are present, a missing "serialNumber" extra throws
                    // instead of letting the flow continue with a null serial number.
                    host.serialNumber = result.data?.getStringExtra("serialNumber")
                        ?: throw IllegalStateException("DEV: Returned result data did not return a serial number: %it")
                    host.flowState = FlowState.SERIAL_NUMBER_COLLECTED
                }
                // Returning here keeps the validated code out of the when below, whose else branch
                // would otherwise log it as an invalid case.
                return
            }

            when (result.resultCode) {
                // Both the not-collected and the canceled codes end the flow; EXIT makes the next
                // resumeSerialFlow call finish the activity.
                SerialNumberNavigation.ResultCode.SERIAL_NUMBER_NOT_COLLECTED.code -> {
                    LOGGER.info("User came back, did not collect a serial number")
                    host.flowState = FlowState.EXIT
                }
                SerialNumberNavigation.ResultCode.SERIAL_NUMBER_COLLECTION_CANCELED.code -> {
                    LOGGER.info("User decided to cancel the serial number collection entirely.  Finishing.")
                    host.flowState = FlowState.EXIT
                }
                SerialNumberNavigation.ResultCode.LOCK_OWNED_BY_OTHER_USER.code -> {
                    LOGGER.info("This particular Lock is owned by other User. Start RemoteFactoryResetFlow")
                    // Same extraction as the validated case, but the state becomes
                    // LOCK_OWNED_BY_OTHER_USER. resumeSerialFlow routes that state through the
                    // same device-type branch as SERIAL_NUMBER_COLLECTED.
                    host.setupResources =
                        result.data?.extras?.getParcelable("SetupResourceIdentifier")
                    host.setupResources?.let {
                        host.serialNumber = result.data?.getStringExtra("serialNumber")
                            ?: throw IllegalStateException("DEV: Returned result data did not return a serial number: %it")
                        host.flowState = FlowState.LOCK_OWNED_BY_OTHER_USER
                    }
                }
                SerialNumberNavigation.ResultCode.GET_HELP_BUTTON_CLICKED.code -> {
                    LOGGER.info("User decided to click on Get Help Button on Registered Device Found Screen. Start Get help webview")
                    host.flowState = FlowState.GET_HELP_CLICKED
                }
                else -> {
                    // An unknown code changes nothing, so flowState keeps its previous value and
                    // the next onResume repeats that step, for example relaunching the scanner
                    // from COLLECT_SERIAL_NUMBER.
                    LOGGER.debug("Error Fetching Serial Number invalid case")
                }
            }

        }

        /**
         * Callback of ownedLockLauncher. Result code 1 finishes the activity. Code 2 asks
         * controllerViewModel to redirect the stored serial number as a lock, and does nothing
         * when no serial number is stored. Any other code is ignored.
         */
        private fun handleRemoteFactoryResetResult(
            host: AddDeviceActivityReskinned,
            result: ActivityResult
        ) {
            host.apply {
                when (result.resultCode) {
                    1 -> {
                        finish()
                    }

                    2 -> {
                        serialNumber?.let { sn ->
                            controllerViewModel.redirectForDevice(sn, AugDeviceType.LOCK)
                        }
                    }
                }
            }
        }

        private fun handleIssSetupResult(host: AddDeviceActivityReskinned, result: ActivityResult) {
            // The returned intent is parsed into an ISSNewDeviceSetupResultData case before the
            // result code is checked.
            val resultData =
                parseResultData(result.data)
            when (result.resultCode) {
                Activity.RESULT_OK -> {
                    // The host is finished before the type-specific handler runs, so those
                    // handlers execute while the activity is already finishing; finish only
                    // schedules the close.
                    host.finish()
                    when (resultData) {
                        is ISSNewDeviceSetupActivity.ISSNewDeviceSetupResultData.LockSetupData -> {
                            handleLockSetup(host, resultData, host.mLockRepository)
                        }
                        is ISSNewDeviceSetupActivity.ISSNewDeviceSetupResultData.BridgeSetupData -> {
                            host.finish()
                            handleBridgeSetup(
                                host,
                                resultData,
                                host.mLockRepository
                            )
                        }
                        is ISSNewDeviceSetupActivity.ISSNewDeviceSetupResultData.KeypadSetupData -> {
                            handleKeypadSetup(
                                host,
                                resultData,
                                host.mLockRepository
                            )
                        }
                        is ISSNewDeviceSetupActivity.ISSNewDeviceSetupResultData.ExitDeviceSetup -> {
                            handleExitSetup(host)
                        }
                        else -> {
                            // If no data, then we're done.
                            host.finish()
                        }
                    }
                }
                // Only RESULT_OK and RESULT_CANCELED are handled; any other code leaves the
                // activity open with flowState unchanged.
                Activity.RESULT_CANCELED -> {
                    host.finish()
                }
            }
        }
    }

    /**
     * Stored with putSerializable, and Java serializes enum constants by name, so renaming a
     * constant stops a saved value from restoring.
     */
    enum class FlowState {
        /**
         * The first state of the flow
         */
        COLLECT_SERIAL_NUMBER,

        /**
         * The user has provided us a serial number.
         */
        SERIAL_NUMBER_COLLECTED,

        /**
         * The user has provided us a serial number of a lock that is owned by another user.
         */
        LOCK_OWNED_BY_OTHER_USER,

        /**
         * Get help button clicked on the registered device found screen
         */
        GET_HELP_CLICKED,

        /**
         * The flow has concluded.
         */
        EXIT
    }

    /**
     * The factory builds the view model, which is scoped to this activity; only the
     * remote-factory-reset result handler uses it.
     */
    private val controllerViewModel by viewModels<ActivityRedirectControllerViewModel>(
        factoryProducer = { ActivityRedirectRepositoryViewModelFactory() }
    )

    /**
     * Starts at COLLECT_SERIAL_NUMBER, so the first onResume opens the scanner. Result handlers
     * and resumeSerialFlow move it, and onSaveInstanceState keeps it across recreation.
     */
    var flowState: FlowState = FlowState.COLLECT_SERIAL_NUMBER
    /**
     * Kept as returned by the scanner and uppercased only when read in resumeSerialFlow.
     * setupResources comes from the same result and is forwarded to the next setup screens.
     */
    private var serialNumber: String? = null
    private var setupResources: SetupResourcesResponse? = null

    @Inject
    lateinit var mLockRepository: NavigationHelper

    @Inject
    lateinit var brandedUrlCreator: BrandedUrlCreator


    /**
     * Launchers are registered as property initializers, so registration happens before the
     * activity is started, as the Activity Result API requires. Each launcher routes its result to
     * one companion handler.
     */
    private val barcodeLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        handleSerialNumberResult(this, result)
    }
    
    private val issSetupLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        handleIssSetupResult(this, result)
    }

    private val ownedLockLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        handleRemoteFactoryResetResult(this, result)
    }

    /**
     * Started with startActivity, not through a launcher, so nothing comes back here. The keypad
     * branch resets flowState beforehand, so returning reopens the scanner.
     */
    private fun openDeviceAlreadyRegisteredScreen(serialNumber: String?) {
        val intent = DeviceAlreadyRegisteredActivity.createIntent(
            context = this,
            setupResources = setupResources,
            serialNumber = serialNumber
        )

        val options: ActivityOptionsCompat = ActivityOptionsCompat.makeCustomAnimation(
            this, R.anim.slide_in_right, R.anim.slide_out_left
        )
        ContextCompat.startActivity(this, intent, options.toBundle())
    }

    /**
     * The comparison is exact and case-sensitive; the caller passes the uppercased serial number.
     * Example: a current user with one keypad lock whose keypad serial number is "K1" gives true
     * for "K1". No current user, or no locks with keypads, gives an empty list and false.
     */
    private fun isSerialOnKeypadLock(serialNumber: String): Boolean {
        val locks = User.currentUser()?.locks().orEmpty()
        val kpLocks = locks.filter { it.hasKeypad() }
        val kpLockSerials = kpLocks.map { it.keypad.serialNumber }
        return kpLockSerials.contains(serialNumber)
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection runs after super.onCreate and before onResume, which is the earliest point at
        // which mLockRepository or brandedUrlCreator is read.
        Injector.get().inject(this)
    }

    /**
     * The typed getParcelable overload exists only from API 33, hence the annotation. The keys
     * read here must match those written in onSaveInstanceState.
     */
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // The cast is non-null, so a bundle without "flowState" would throw; onSaveInstanceState
        // always writes it.
        flowState = savedInstanceState.getSerializable("flowState") as FlowState
        serialNumber = savedInstanceState.getString("serialNumber")
        setupResources =
            savedInstanceState.getParcelable("SetupResourceIdentifier",
                SetupResourcesResponse::class.java
            )
        LOGGER.info("state restored")
    }

    override fun onResume() {
        super.onResume()
        // Every resume re-runs the current step, including the return from a launched screen.
        // Activity results are delivered before onResume, so the step reflects the state the
        // handler has just set.
        resumeSerialFlow()
    }
    
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("flowState", flowState)
        outState.putString("serialNumber", serialNumber)
        outState.putParcelable("SetupResourceIdentifier", setupResources)
        LOGGER.info("state saved")
    }

    fun resumeSerialFlow() {
        when (flowState) {
            FlowState.COLLECT_SERIAL_NUMBER -> {
                LOGGER.info("resume barcode")
                val intent = BarcodeScannerActivity.createIntent(this, true)
                barcodeLauncher.launch(intent)
            }

            FlowState.SERIAL_NUMBER_COLLECTED, FlowState.LOCK_OWNED_BY_OTHER_USER -> {
                // TODO: Uppercase here, but we really should handle this but still check a normalized text input value
                val serialNumber = this.serialNumber?.uppercase() ?: return

                // The uppercased serial number is mapped to a device type; types without their own
                // branch go to the device found screen.
                when(SerialNumberNavigation.deviceTypeFor(serialNumber)) {
                    AugDeviceType.ALARM_HUB -> {
                        // A serial number containing the keyfob marker is handed back to this
                        // activity's caller under "SERIAL_NUMBER_KEY" instead of starting hub
                        // setup.
                        if(serialNumber.contains(DeviceKind.KEYFOB.value)) {
                            setResult(Activity.RESULT_OK, this.intent.putExtra("SERIAL_NUMBER_KEY", serialNumber))
                            finish()
                        } else {
                            val intent = NewHubSetupActivity.createIntent(this, serialNumber)
                            startActivity(intent)
                        }
                        // Resetting here means that returning from hub setup reopens the scanner
                        // rather than starting hub setup again.
                        this.flowState = FlowState.COLLECT_SERIAL_NUMBER
                    }
                    AugDeviceType.DOORBELL -> {
                        // Camera onboarding is launched through issSetupLauncher, so its result is
                        // handled by handleIssSetupResult, just like the device found screen.
                        if (AppFeaturesModel.isEagleEnabled() && isEagle(Doorbell.DoorbellType.fromSerialNumber(serialNumber))) {
                            val intent = CameraOnboardActivity.createIntent(this, serialNumber, setupResources)
                            val options: ActivityOptionsCompat = ActivityOptionsCompat.makeCustomAnimation(
                                this, R.anim.slide_in_right, R.anim.slide_out_left
                            )
                            issSetupLauncher.launch(intent, options)
                        } else {
                            openDeviceFoundScreen(this, serialNumber)
                        }
                    }
                    AugDeviceType.KEYPAD -> {

                        // A keypad already on one of the user's locks goes to the
                        // already-registered screen. flowState is reset first so that the next
                        // resume shows the scanner.
                        if (isSerialOnKeypadLock(serialNumber)) {
                            this.flowState = FlowState.COLLECT_SERIAL_NUMBER
                            openDeviceAlreadyRegisteredScreen(serialNumber)
                        } else {
                            openDeviceFoundScreen(this, serialNumber)
                        }
                    }
                    else -> {
                        openDeviceFoundScreen(this, serialNumber)
                    }
                }
            }

            FlowState.GET_HELP_CLICKED -> {
                val suggestedActionUrl =
                    brandedUrlCreator.getBrandedIntent(Urls.REMOTE_FACTORY_RESET)
                startActivity(suggestedActionUrl)
            }

            // Set by handleSerialNumberResult for the not-collected and canceled result codes.
            FlowState.EXIT -> {
                finish()
            }
        }
    }
}
