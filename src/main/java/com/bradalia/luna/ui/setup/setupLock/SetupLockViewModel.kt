/*
 * Runs the lock-setup flow as a sequence of step nodes, one activity result at a time.
 * Construction picks a step builder from the lock capabilities and lock family, then publishes the
 * first node through stepLiveData. Each returned result enters through performNextStep on the
 * injected dispatcher. A cancellation simply advances; any other code goes to handleResult, which
 * records a result type and any extras on the current step and then asks SetupStepFactory for the
 * following node. stepNode is the single shared position, and every advance replaces it and posts
 * it to observers.
 */
package com.bradalia.luna.ui.setup.setupLock

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bradalia.luna.model.capability.CapabilitiesInput
import com.bradalia.luna.model.capability.LockCapabilities
import com.bradalia.luna.model.intermediary.AppFeaturesModel
import com.bradalia.luna.model.setup.determinator.DeterminatorSelection
import com.bradalia.luna.ui.setup.setupLock.SetupLockSteps.*
import com.bradalia.luna.ui.setup.setupLock.SetupLockSteps.DoorSenseInstallationSteps.DoorSenseResultType
import com.bradalia.luna.ui.setup.setupLock.SetupLockSteps.IntegratedWifiStep.IntegratedWifiResultType
import com.bradalia.luna.ui.setup.setupLock.SetupLockSteps.IntegratedWifiV2Step.IntegratedWifiV2ResultType
import com.bradalia.luna.ui.setup.setupLock.SetupLockSteps.IntegratedWifiWifiTestStep.WifiTestResultType
import com.bradalia.luna.ui.setup.setupLock.SetupLockSteps.LockUpdateStep.LockUpdateResultType
import com.bradalia.luna.ui.setup.setupLock.SetupLockSteps.NewBridgeNotSupportQRCodeStep.NewBridgeNotSupportQRResultType
import com.bradalia.luna.ui.setup.setupLock.SetupLockSteps.ScanBarcodeStep.ScanBarcodeResultType
import com.bradalia.luna.ui.setup.setupLock.SetupLockSteps.SelectWifiTypeStep.SelectWifiTypeResultType
import com.bradalia.luna.ui.setup.setupLock.SetupLockSteps.SetupStepWifiStep.SetupStepWifiResultType
import com.bradalia.luna.ui.setup.setupLock.SetupLockSteps.SmartLockSetup.SmartLockSetupResultType
import com.bradalia.luna.ui.setup.setupLock.SetupLockSteps.UnityModuleRegistrationConfirmationInstructions.UnityModuleRegistrationConfirmationResultType
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import unnamed.LockFamily
import unnamed.LockRepository
import unnamed.LoggerFactory

/**
 * A null lockCapabilities yields an empty step container, dispatcher runs all result handling, and
 * nfcSupported is only passed on for the TERRAFORMA family.
 */
class SetupLockViewModel(
    private val lockRepository: LockRepository,
    private val lockCapabilities: LockCapabilities?,
    private val capabilitiesInput: CapabilitiesInput,
    private val dispatcher: CoroutineDispatcher,
    nfcSupported: Boolean
) : ViewModel() {

    /**
     * Observers render whichever node was last posted; the setter is private so only this class
     * can move the flow.
     */
    var stepLiveData: MutableLiveData<StepNode> = MutableLiveData()
        private set
    /**
     * The authoritative current position, read through getCurrent() by handleResult and replaced
     * on every advance.
     */
    private var stepNode: StepNode

    init {
        val lockFamily = LockFamily.from(capabilitiesInput)

        // Branches are tested in order, so missing capabilities win over any family match;
        // families are compared by identity with ===.
        stepNode = when {
            lockCapabilities == null -> SetupStepContainerImpl(arrayListOf())
            lockFamily === LockFamily.SAHARA -> SetupStepFactory.buildSaharaSteps(
                lockCapabilities,
                capabilitiesInput
            )
            lockFamily === LockFamily.TERRAFORMA -> SetupStepFactory.buildTerraformaSteps(
                lockCapabilities,
                capabilitiesInput,
                nfcSupported
            )
            else -> SetupStepFactory.buildSteps(
                lockCapabilities,
                capabilitiesInput
            )
        }
        // The first node is set synchronously with value, while later updates come from coroutines
        // and use postValue.
        stepLiveData.value = stepNode
    }

    /**
     * Advances without recording any result on the current step.
     */
    private fun moveToNextStep() {
        stepNode = SetupStepFactory.nextStep(stepNode)
        stepLiveData.postValue(stepNode)
    }

    /**
     * Entry point for activity results; work is launched on the injected dispatcher rather than
     * the caller's thread.
     */
    fun performNextStep(resultCode: Int, intent: Intent?) {
        viewModelScope.launch(dispatcher) {
            if (resultCode == RESULT_CANCELED) {
                moveToNextStep()
            } else {
                handleResult(resultCode, intent)
            }
        }
    }

    companion object {
        /**
         * Tagged with the simple class name; in this class it only reports an unexpected first
         * child in the new-external-bridge branch.
         */
        private val logger = LoggerFactory.getLogger(SetupLockViewModel::class.java.simpleName)
    }

    /**
     * Matches on the runtime type of the current step, stores a result enum and extra data on it,
     * and then always calls nextStepAfterResult, even when a code matched no branch and left the
     * step's result untouched.
     */
    fun handleResult(resultCode: Int, intent: Intent?) {
        when (val currentStep = stepNode.getCurrent()) {
            is QRSetupSteps -> {
                // Only copies the scanned serial into the step's capabilitiesInput; no result type
                // is set here.
                val input = currentStep.capabilitiesInput
                if (input != null) {
                    input.setSerialNumber(
                        intent?.extras?.get("com.bradalia.luna.ui.setup.barcode::result.serial") as String
                    )
                }
            }

            is QuestionnaireSteps -> {
                // Any code other than RESULT_OK, including custom codes, counts as going back, and
                // the selection extra is read only on success.
                when (resultCode) {
                    RESULT_OK -> {
                        currentStep.setResult(QuestionnaireSteps.QuestionnaireResultType.RESULT_OK)
                        val selection =
                            intent?.extras?.getParcelable<DeterminatorSelection>(
                                "DeterminatorSelection"
                            )
                        currentStep.determinatorSelection = selection
                    }

                    else -> currentStep.setResult(QuestionnaireSteps.QuestionnaireResultType.RESULT_BACK)
                }
            }

            is LockInstallationSteps -> {
                // Codes 111 and 112 choose between the link and default results; any other
                // non-cancel code leaves the result unset.
                when (resultCode) {
                    111 -> {
                        currentStep.setResult(LockInstallationSteps.LockInstallationResultType.RESULT_OPEN_LINK)
                    }
                    112 -> {
                        currentStep.setResult(LockInstallationSteps.LockInstallationResultType.RESULT_DEFAULT)
                    }
                    RESULT_CANCELED -> {
                        currentStep.setResult(LockInstallationSteps.LockInstallationResultType.RESULT_BACK)
                    }
                    else -> Unit
                }
            }

            is UnityInstallationInstructionsSteps -> {
                when (resultCode) {
                    111 -> {
                        currentStep.setResult(UnityInstallationInstructionsSteps.UnityInstallationInstructionsResultType.RESULT_OPEN_LINK)
                    }
                    RESULT_CANCELED -> {
                        currentStep.setResult(UnityInstallationInstructionsSteps.UnityInstallationInstructionsResultType.RESULT_BACK)
                    }
                    else -> Unit
                }
            }

            is UnityModuleRegistrationConfirmationInstructions -> {
                when (resultCode) {
                    111 -> {
                        currentStep.setResult(UnityModuleRegistrationConfirmationResultType.RESULT_OPEN_LINK)
                    }
                    RESULT_CANCELED -> {
                        currentStep.setResult(UnityModuleRegistrationConfirmationResultType.RESULT_BACK)
                    }
                    else -> Unit
                }
            }

            is DoorSenseInstallationSteps -> {
                // Unlike the neighbouring branches, every code here produces a result.
                val result = when (resultCode) {
                    RESULT_CANCELED -> DoorSenseResultType.RESULT_BACK
                    111 -> DoorSenseResultType.RESULT_OPEN_LINK
                    // For any other result code, we just assume the DoorSense is OK
                    else -> DoorSenseResultType.RESULT_OK
                }
                currentStep.setResult(result)
            }

            is SmartLockSetup -> {
                // Codes 2002 and 2003 both restart; 2004 also carries the list of scanned locks,
                // and 2001 marks the phone as incompatible.
                when (resultCode) {
                    2002, 2003 -> {
                        currentStep.setResult(SmartLockSetupResultType.RESULT_RESTART)
                    }
                    2004 -> {
                        currentStep.setResult(SmartLockSetupResultType.RESULT_REMOTE_FACTORY_RESET)
                        val bundle = intent?.extras
                        val scannedLockList = bundle?.getStringArrayList("lock_list")
                        if (scannedLockList != null) {
                            // addAll appends, so if this step receives 2004 twice, locks from both
                            // lists accumulate, for example ["A"] then ["A","B"] gives three
                            // entries.
                            currentStep.scannedLocks.addAll(scannedLockList)
                        }
                    }
                    2001 -> {
                        currentStep.setResult(SmartLockSetupResultType.RESULT_INCOMPATIBLE_PHONE_ACTIVITY)
                    }
                    RESULT_OK -> {
                        currentStep.setResult(SmartLockSetupResultType.RESULT_OK)
                        val bundle = intent?.extras
                        currentStep.lockId = bundle?.get("com.bradalia.lock_extras_key") as String
                        val lockId = currentStep.lockId
                        if (lockId != null) {
                            // The serial is copied only when the repository knows the lock;
                            // otherwise capabilitiesInput keeps its previous serial.
                            val local = lockRepository.getLock(lockId)
                            if (local != null) {
                                currentStep.capabilitiesInput?.setSerialNumber(local.getSerial())
                            }
                        }
                    }
                }
            }

            is RemoteFactoryResetStep -> {
                // Only code 2 is handled; the lock id extra is read as a nullable string, so a
                // missing extra stores null.
                when (resultCode) {
                    // take me to my lock
                    2 -> {
                        val bundle = intent?.extras
                        currentStep.lockId = bundle?.getString("take_me_to_lock") as String?
                        currentStep.setResult(RemoteFactoryResetStep.RemoteFactoryResetResultType.RESULT_TAKE_ME_TO_LOCK)
                    }
                }
            }

            is SetupStepWifiStep -> {
                // BUTTON_POSITIVE is -1, the same value as RESULT_OK, and BUTTON_NEGATIVE is -2,
                // so an activity finishing with RESULT_OK selects POSITIVE here.
                when (resultCode) {
                    BUTTON_POSITIVE -> currentStep.setResult(SetupStepWifiResultType.POSITIVE)
                    BUTTON_NEGATIVE -> currentStep.setResult(SetupStepWifiResultType.SKIP)
                }
            }

            is SelectWifiTypeStep -> {
                // Code 1001 takes the bridge id from the stored lock, 1002 presets the first step
                // of the external-bridge branch, 1003 only records bridge details without a
                // result, and 1004 sets DEFAULT.
                when (resultCode) {
                    1001 -> {
                        val mLock = lockRepository.getLock(currentStep.lockId)
                        currentStep.wifiBridgeId = mLock?.getBridge()?.getID()
                        currentStep.setResult(SelectWifiTypeResultType.INTEGRATED_WIFI)
                    }
                    1002 -> {
                        currentStep.setResult(SelectWifiTypeResultType.NEW_EXTERNAL_WIFI_BRIDGE)
                        val stepNode = currentStep.setupStepNewExternalWifiBridgeStepChildNode

                        if (stepNode != null) {
                            // Requires the child node to hold at least one child, since index 0 is
                            // read directly.
                            val firstStep = stepNode.children[0]

                            if (firstStep is NewBridgeNotSupportQRCodeStep) {
                                // Only version 1 selects V1; any other version, such as 3, selects
                                // V2.
                                if (AppFeaturesModel.bridgeSetupVersion() == 1) {
                                    firstStep.setResult(NewBridgeNotSupportQRResultType.V1)
                                } else {
                                    firstStep.setResult(NewBridgeNotSupportQRResultType.V2)
                                }
                            } else {
                                logger.error("invalid step")
                            }
                        }
                    }
                    1003 -> {
                        // Safe casts turn a missing or non-string extra into null instead of
                        // throwing.
                        currentStep.wifiBridgeSerialNumber =
                            intent?.extras?.get("ChooseWifiOptionActivity:bridgeSerialNumber") as? String
                        val bridgeId = intent?.extras?.get("ChooseWifiOptionActivity:bridgeID")

                        currentStep.wifiBridgeId = if (bridgeId is String) bridgeId else null
                    }
                    1004 -> currentStep.setResult(SelectWifiTypeResultType.DEFAULT)
                    else -> { }
                }
            }

            is IntegratedWifiStep -> {
                // These three Wi-Fi branches treat only RESULT_OK as positive; every other code
                // becomes DEFAULT.
                when (resultCode) {
                    RESULT_OK -> currentStep.setResult(IntegratedWifiResultType.POSITIVE)
                    else -> currentStep.setResult(IntegratedWifiResultType.DEFAULT)
                }
            }

            is IntegratedWifiWifiTestStep -> {
                when (resultCode) {
                    RESULT_OK -> currentStep.setResult(WifiTestResultType.POSITIVE)
                    else -> currentStep.setResult(WifiTestResultType.DEFAULT)
                }
            }

            is IntegratedWifiV2Step -> {
                when (resultCode) {
                    RESULT_OK -> currentStep.setResult(IntegratedWifiV2ResultType.POSITIVE)
                    else -> currentStep.setResult(IntegratedWifiV2ResultType.DEFAULT)
                }
            }

            is VenusSetupStep -> {
                // Only stores the lock id on success and sets no result type.
                when (resultCode) {
                    RESULT_OK -> {
                        val bundle = intent?.extras
                        currentStep.lockId = bundle?.get("com.bradalia.lock_extras_key") as String
                    }
                }
            }

            is ScanBarcodeStep -> {
                when (resultCode) {
                    RESULT_OK -> {
                        val bundle = intent?.extras
                        // The serial is read with getString, so a missing extra stores null.
                        currentStep.serialNumber =
                            bundle?.getString("com.bradalia.luna.ui.setup.barcode::result.serial")
                        currentStep.setResult(
                            if (AppFeaturesModel.bridgeSetupVersion() == 2) {
                                ScanBarcodeResultType.SUCCESS_V2
                            } else {
                                ScanBarcodeResultType.SUCCESS_V1
                            }
                        )
                    }
                    // Code 10001 means back; every other code, success excluded, becomes DEFAULT.
                    10001 -> {
                        currentStep.setResult(ScanBarcodeResultType.BACK)
                    }
                    else -> {
                        currentStep.setResult(ScanBarcodeResultType.DEFAULT)
                    }
                }
            }
            is LockUpdateStep -> {
                // RESULT_OK gives the default result and 5003 restarts; other codes leave the
                // result unset.
                when (resultCode) {
                    RESULT_OK -> {
                        currentStep.setResult(LockUpdateResultType.RESULT_DEFAULT)
                    }
                    5003 -> {
                        currentStep.setResult(LockUpdateStep.LockUpdateResultType.RESULT_RESTART)
                    }
                }
            }
        }
        // postValue is used because this usually runs on the dispatcher; several posts made before
        // the main thread runs collapse into the latest node.
        stepNode = SetupStepFactory.nextStepAfterResult(stepNode)
        stepLiveData.postValue(stepNode)
    }
}
