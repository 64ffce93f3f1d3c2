/*
 * Models each stage of a lock setup flow as a subtype of one sealed class, so that a stage's
 * inputs, its chosen outcome and any nested container nodes travel together as one value. Every
 * subtype writes its own Parcelable form: writeToParcel emits fields in a fixed order, and the
 * matching CREATOR.createFromParcel reads them back in exactly that order. A nullable object or
 * nullable enum is preceded by an int flag, 0 for absent and 1 for present, while a nullable
 * string relies on the parcel's own null handling. Enum outcomes are stored by name and restored
 * with valueOf. The two singleton steps write a placeholder int and return their own instance when
 * read.
 */
package com.bradalia.luna.ui.setup.setupLock

import android.os.Parcel
import android.os.Parcelable

import com.bradalia.luna.model.capability.CapabilitiesInput
import com.bradalia.luna.model.setup.determinator.DeterminatorSelection
import com.bradalia.luna.ui.setup.bridgeV2.model.BridgeSetupType

import unnamed.WifiProvisionDevice

/**
 * Determines the flow of a Lock setup.
 */
@Suppress("Detekt.NoUnnecessaryParentheses")
sealed class SetupLockSteps(override val parentIsLogicNode: Boolean = false) : SetupSteps(parentIsLogicNode), Parcelable {

    /**
     * Questionnaire step of a Lock setup, holding the [DeterminatorSelection].
     */
    data class QuestionnaireSteps(
            var setupResultType: QuestionnaireSteps.QuestionnaireResultType,
            override var determinatorSelection: DeterminatorSelection?,
            var lockCapabilitiesInput: CapabilitiesInput?
    ) : SetupLockSteps(parentIsLogicNode = false), SetupLockSteps.DeterminatorSelectionAccessor {

        /**
         * The questionnaire outcome is parcelled as its name string and rebuilt with valueOf. A
         * name that no longer matches a constant makes reading throw IllegalArgumentException, so
         * renaming a constant changes what older parcels can restore.
         */
        enum class QuestionnaireResultType {
            RESULT_OK,
            RESULT_DEFAULT,
            RESULT_BACK,
        }

        /**
         * Writes the result name first, then the selection through writeParcelable, which records
         * the concrete class and copes with null by itself, then a 0/1 flag for the capabilities
         * input. Example: RESULT_BACK with a selection and no capabilities writes "RESULT_BACK",
         * the selection's class and data, then 0.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(setupResultType.name)
            parcel.writeParcelable(determinatorSelection, flags)
            // The flag is needed because the capabilities object is written inline through its own
            // writeToParcel rather than writeParcelable, which leaves no null marker for the
            // reader to detect.
            if (lockCapabilitiesInput == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                lockCapabilitiesInput?.writeToParcel(parcel, flags)
            }
        }

        /**
         * Returns 0, so the parcel declares no file descriptors among its contents.
         */
        override fun describeContents(): Int = 0

        /**
         * Naming the companion CREATOR makes Kotlin emit a static CREATOR field on
         * QuestionnaireSteps, which is where the Android framework looks for a Parcelable's
         * creator.
         */
        companion object CREATOR : Parcelable.Creator<QuestionnaireSteps> {

            /**
             * Reads are positional, so the three values must be consumed in write order: name,
             * parcelable, then flag. CapabilitiesInput.CREATOR has to consume exactly what its
             * writeToParcel produced, or every later read shifts. readString()!! throws
             * NullPointerException on a null name, which the non-null result type rules out on
             * write.
             */
            override fun createFromParcel(parcel: Parcel): QuestionnaireSteps {
                return QuestionnaireSteps(
                        setupResultType = QuestionnaireResultType.valueOf(parcel.readString()!!),
                        determinatorSelection = parcel.readParcelable(QuestionnaireSteps::class.java.classLoader),
                        lockCapabilitiesInput = if (parcel.readInt() == 0) null
                                                else CapabilitiesInput.CREATOR.createFromParcel(parcel)
                )
            }

            /**
             * Supports Parcelable arrays: returns an array of the requested size with every slot
             * null.
             */
            override fun newArray(size: Int): Array<QuestionnaireSteps?> = arrayOfNulls(size)
        }
    }

    /**
     * Holds a smart lock outcome, the lock id, the scanned lock ids and two optional child
     * container nodes. As with every data class here, equals and hashCode use these mutable
     * constructor properties, so changing a field or the list changes the hash of an instance
     * already stored in a hash-based collection.
     */
    data class SmartLockSetup(
            var setupResultType: SmartLockSetupResultType,
            var capabilitiesInput: CapabilitiesInput?,
            var lockId: String?,
            var scannedLocks: ArrayList<String>,
            var setupStepRemoteFactoryContainerChildNode: SetupStepContainerImpl?,
            var setupStepIncompatiblePhoneContainerChildNode: SetupStepContainerImpl?,
    ) : SetupLockSteps(parentIsLogicNode = false) {

        /**
         * The possible outcomes of the smart lock step. Each outcome crosses the parcel as its
         * name.
         */
        enum class SmartLockSetupResultType {
            RESULT_OK,
            RESULT_REMOTE_FACTORY_RESET,
            RESULT_INCOMPATIBLE_PHONE_ACTIVITY,
            RESULT_RESTART,
            RESULT_DEFAULT,
        }

        /**
         * Field order on the parcel is: result name, capabilities flag and payload, lock id,
         * scanned list, then a flag and payload for each of the two child nodes. Example:
         * RESULT_OK, no capabilities, id "L", scanned ["A","B"] and no nodes writes "RESULT_OK",
         * 0, "L", the two-item list, 0, 0.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(setupResultType.name)
            if (capabilitiesInput == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                capabilitiesInput?.writeToParcel(parcel, flags)
            }
            // A null lock id is written as a null string and comes back as null from readString,
            // so plain strings need no separate flag.
            parcel.writeString(lockId)
            // writeStringList stores the list size before the items, so an empty list round-trips
            // as empty. createStringArrayList on the reading side rebuilds it as an ArrayList.
            parcel.writeStringList(scannedLocks)
            // Each child node carries its own flag so the reader can tell which node is present.
            // With only the remote factory node set, the tail is 1, node data, 0.
            if (setupStepRemoteFactoryContainerChildNode == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                setupStepRemoteFactoryContainerChildNode?.writeToParcel(parcel, flags)
            }
            if (setupStepIncompatiblePhoneContainerChildNode == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                setupStepIncompatiblePhoneContainerChildNode?.writeToParcel(parcel, flags)
            }
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<SmartLockSetup> {
            /**
             * Mirrors writeToParcel read for read. The !! on createStringArrayList holds because
             * scannedLocks is non-null, so a list, never null, is always written. Each node flag
             * decides whether SetupStepContainerImpl.CREATOR runs for that slot.
             */
            override fun createFromParcel(parcel: Parcel): SmartLockSetup {
                return SmartLockSetup(
                        setupResultType = SmartLockSetupResultType.valueOf(parcel.readString()!!),
                        capabilitiesInput = if (parcel.readInt() == 0) null
                                            else CapabilitiesInput.CREATOR.createFromParcel(parcel),
                        lockId = parcel.readString(),
                        scannedLocks = parcel.createStringArrayList()!!,
                        setupStepRemoteFactoryContainerChildNode = if (parcel.readInt() == 0) null
                                                                   else SetupStepContainerImpl.CREATOR.createFromParcel(
                                                                           parcel
                                                                   ),
                        setupStepIncompatiblePhoneContainerChildNode = if (parcel.readInt() == 0) null
                                                                       else SetupStepContainerImpl.CREATOR
                                                                               .createFromParcel(parcel)
                )
            }

            /**
             * Returns an all-null array of the given size for Parcelable array handling.
             */
            override fun newArray(size: Int): Array<SmartLockSetup?> = arrayOfNulls(size)
        }
    }

    /**
     * Carries the same result name, capabilities input, lock id and scanned list as
     * SmartLockSetup, in the same order, but has no child container nodes.
     */
    data class RemoteFactoryResetStep(
            var setupResultType: RemoteFactoryResetResultType,
            var capabilitiesInput: CapabilitiesInput?,
            var lockId: String?,
            var scannedLocks: ArrayList<String>
    ) : SetupLockSteps(parentIsLogicNode = false) {

        /**
         * Two outcomes are possible. Because the result property is non-null, it is written
         * without a presence flag.
         */
        enum class RemoteFactoryResetResultType {
            RESULT_TAKE_ME_TO_LOCK,
            RESULT_DEFAULT,
        }

        /**
         * Writes the result name, the capabilities flag and payload, the lock id string, then the
         * scanned list. Example: RESULT_DEFAULT, capabilities present, id null, empty list writes
         * "RESULT_DEFAULT", 1, payload, null, size 0.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(setupResultType.name)

            if (capabilitiesInput == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                capabilitiesInput?.writeToParcel(parcel, flags)
            }

            parcel.writeString(lockId)
            parcel.writeStringList(scannedLocks)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<RemoteFactoryResetStep> {

            /**
             * Reads in the same four-part order. valueOf throws if the name matches neither
             * constant, and the !! on the list relies on writeToParcel always writing a list.
             */
            override fun createFromParcel(parcel: Parcel): RemoteFactoryResetStep {
                return RemoteFactoryResetStep(
                        setupResultType = RemoteFactoryResetResultType.valueOf(parcel.readString()!!),
                        capabilitiesInput = if (parcel.readInt() == 0) null
                                            else CapabilitiesInput.CREATOR.createFromParcel(parcel),
                        lockId = parcel.readString(),
                        scannedLocks = parcel.createStringArrayList()!!
                )
            }

            /**
             * Returns an array of nulls sized for Parcelable array support.
             */
            override fun newArray(size: Int): Array<RemoteFactoryResetStep?> = arrayOfNulls(size)
        }
    }

    /**
     * Has no outcome enum: the parcel holds only the capabilities flag with optional payload,
     * followed by the lock id string.
     */
    data class IncompatiblePhoneStep(
            var capabilitiesInput: CapabilitiesInput?,
            var lockId: String?
    ) : SetupLockSteps(parentIsLogicNode = false) {
        /**
         * The flag comes first because the reader must know whether to call
         * CapabilitiesInput.CREATOR before it reads the lock id string.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (capabilitiesInput == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                capabilitiesInput?.writeToParcel(parcel, flags)
            }
            // writeString accepts null, and readString returns null for it, so a missing lock id
            // round-trips without an extra flag.
            parcel.writeString(lockId)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<IncompatiblePhoneStep> {
            /**
             * Consumes the flag, then the payload only when the flag is nonzero, then the lock id.
             * Any nonzero flag counts as present.
             */
            override fun createFromParcel(parcel: Parcel): IncompatiblePhoneStep {
                return IncompatiblePhoneStep(
                        capabilitiesInput = if (parcel.readInt() == 0) null
                                            else CapabilitiesInput.CREATOR.createFromParcel(parcel),
                        lockId = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<IncompatiblePhoneStep?> = arrayOfNulls(size)
        }
    }

    /**
     * Empty step representing the back action of the initial step.
     */
    object InitialStepBackAction : SetupLockSteps(parentIsLogicNode = false) {
        /**
         * Writes a single int 1 that no state stands behind. createFromParcel reads and discards
         * it, so the pair must stay matched for anything written after this step to be read from
         * the right position.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        /**
         * Returns 0: the object carries no file descriptors.
         */
        override fun describeContents(): Int = 0

        @JvmField
        val CREATOR: Parcelable.Creator<InitialStepBackAction> = object : Parcelable.Creator<InitialStepBackAction> {
            // Consumes the placeholder int without checking its value, so any int written in that
            // slot is accepted.
            override fun createFromParcel(parcel: Parcel): InitialStepBackAction {
                parcel.readInt()
                // Returns the singleton instead of building a new instance, so comparisons against
                // InitialStepBackAction still hold after unparcelling.
                return InitialStepBackAction
            }

            override fun newArray(size: Int): Array<InitialStepBackAction?> = arrayOfNulls(size)
        }
    }

    /**
     * Uses the same one-int placeholder scheme as InitialStepBackAction and carries no fields.
     */
    object BackButtonExitSetup : SetupLockSteps(parentIsLogicNode = false) {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int = 0

        @JvmField
        val CREATOR: Parcelable.Creator<BackButtonExitSetup> = object : Parcelable.Creator<BackButtonExitSetup> {
            // Reads and discards the placeholder, then hands back the shared instance so identity
            // survives the round trip.
            override fun createFromParcel(parcel: Parcel): BackButtonExitSetup {
                parcel.readInt()
                return BackButtonExitSetup
            }

            override fun newArray(size: Int): Array<BackButtonExitSetup?> =
                    arrayOfNulls(size)
        }
    }

    /**
     * Only the lock id is parcelled, as a single string that may be null, with no flag or result
     * type.
     */
    data class SetupCompletedStep(
            var lockId: String?
    ) : SetupLockSteps(parentIsLogicNode = false) {
        /**
         * Writes exactly one string, so createFromParcel must read exactly one string.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(lockId)
        }

        override fun describeContents(): Int = 0
        companion object CREATOR : Parcelable.Creator<SetupCompletedStep> {
            override fun createFromParcel(parcel: Parcel): SetupCompletedStep {
                return SetupCompletedStep(
                        lockId = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<SetupCompletedStep?> = arrayOfNulls(size)
        }
    }

    /**
     * Carries only the capabilities input. The flag int is always written, so even a step with
     * null capabilities occupies one int on the parcel.
     */
    data class LockInstallInstructionsWebView(
            var capabilitiesInput: CapabilitiesInput?,
    ) : SetupLockSteps(parentIsLogicNode = false) {

        /**
         * Writes 0 for null, otherwise 1 followed by the inline capabilities payload.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (capabilitiesInput == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                capabilitiesInput?.writeToParcel(parcel, flags)
            }
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<LockInstallInstructionsWebView> {
            override fun createFromParcel(parcel: Parcel): LockInstallInstructionsWebView {
                return LockInstallInstructionsWebView(
                    capabilitiesInput = if (parcel.readInt() == 0) null
                    else CapabilitiesInput.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<LockInstallInstructionsWebView?> = arrayOfNulls(size)
        }
    }

    /**
     * The child node is a val, unlike most of the properties here, so its null check in
     * writeToParcel smart-casts it and the write needs no safe call.
     */
    data class LockInstallationSteps(
            var setupResultType: LockInstallationResultType,
            var capabilitiesInput: CapabilitiesInput?,
            val setupStepContainerChildNode: SetupStepContainerImpl?
    ) : SetupLockSteps(parentIsLogicNode = false) {

        /**
         * Three outcomes are possible. Being non-null, the result is written as a bare name with
         * no flag.
         */
        enum class LockInstallationResultType {
            RESULT_OPEN_LINK,
            RESULT_DEFAULT,
            RESULT_BACK,
        }

        /**
         * Writes the result name, the capabilities flag and payload, then the child node flag and
         * payload. Example: RESULT_OPEN_LINK, capabilities present, no node writes
         * "RESULT_OPEN_LINK", 1, payload, 0.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(setupResultType.name)
            // capabilitiesInput is a var, so Kotlin cannot smart-cast it after the null check, and
            // the write keeps the ?. call.
            if (capabilitiesInput == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                capabilitiesInput?.writeToParcel(parcel, flags)
            }
            if (setupStepContainerChildNode == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                // Direct call: the val property was smart-cast to non-null by the check just
                // above.
                setupStepContainerChildNode.writeToParcel(parcel, flags)
            }
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<LockInstallationSteps> {
            /**
             * Reads name, capabilities, then node, matching the write order.
             * SetupStepContainerImpl.CREATOR must consume exactly what the node's writeToParcel
             * produced.
             */
            override fun createFromParcel(parcel: Parcel): LockInstallationSteps {
                return LockInstallationSteps(
                        setupResultType = LockInstallationResultType.valueOf(parcel.readString()!!),
                        capabilitiesInput = if (parcel.readInt() == 0) null
                                            else CapabilitiesInput.CREATOR.createFromParcel(parcel),
                        setupStepContainerChildNode = if (parcel.readInt() == 0) null
                                                      else SetupStepContainerImpl.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<LockInstallationSteps?> = arrayOfNulls(size)
        }
    }

    /**
     * The outcome here is nullable, so it is parcelled behind its own flag, and it comes last,
     * after the capabilities and the lock id.
     */
    data class LockUpdateStep(
            var capabilitiesInput: CapabilitiesInput?,
            var lockId: String?,
            var setupResultType: LockUpdateResultType?
    ) : SetupLockSteps(parentIsLogicNode = false) {

        /**
         * Two outcomes are possible. A null outcome is also representable, since the property is
         * nullable.
         */
        enum class LockUpdateResultType {
            RESULT_DEFAULT,
            RESULT_RESTART
        }

        /**
         * Writes the capabilities flag and payload, the lock id, then the result flag and name.
         * Example: no capabilities, null id, RESULT_RESTART writes 0, null, 1, "RESULT_RESTART". A
         * null result writes a final 0 and no name string.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (capabilitiesInput == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                capabilitiesInput?.writeToParcel(parcel, flags)
            }

            parcel.writeString(lockId)

            // The result flag tells the reader whether a name string follows. Without it, a null
            // result could not be told apart from the next value on the parcel.
            if (setupResultType == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeString(setupResultType?.name)
            }
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<LockUpdateStep> {
            /**
             * Reads the result flag last and calls valueOf only when it is nonzero. The !! cannot
             * fail on that path because a present result always has a non-null name.
             */
            override fun createFromParcel(parcel: Parcel): LockUpdateStep {
                return LockUpdateStep(
                        capabilitiesInput = if (parcel.readInt() == 0) null
                                            else CapabilitiesInput.CREATOR.createFromParcel(parcel),
                        lockId = parcel.readString(),
                        setupResultType = if (parcel.readInt() == 0) null
                                          else LockUpdateResultType.valueOf(parcel.readString()!!)
                )
            }

            override fun newArray(size: Int): Array<LockUpdateStep?> = arrayOfNulls(size)
        }
    }

    /**
     * Has the same wire shape as IncompatiblePhoneStep (flag, optional payload, lock id). The
     * bytes carry no type tag, so the type comes only from which CREATOR reads them.
     */
    data class LockCalibrationSteps(
            var capabilitiesInput: CapabilitiesInput?,
            var lockId: String?,
    ) : SetupLockSteps(parentIsLogicNode = false) {
        /**
         * Writes the capabilities flag and payload, then the lock id string, which may be null.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (capabilitiesInput == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                capabilitiesInput?.writeToParcel(parcel, flags)
            }
            parcel.writeString(lockId)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<LockCalibrationSteps> {
            /**
             * Reads the flag, the optional payload, then the lock id, in write order.
             */
            override fun createFromParcel(parcel: Parcel): LockCalibrationSteps {
                return LockCalibrationSteps(
                    capabilitiesInput = if (parcel.readInt() == 0) null
                    else CapabilitiesInput.CREATOR.createFromParcel(parcel),
                    lockId = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<LockCalibrationSteps?> = arrayOfNulls(size)
        }
    }

    /**
     * Step for the Unity installation web view.
     * */
    data class UnityInstallationInstallationWebViewSteps(
            var capabilitiesInput: CapabilitiesInput?
    ) : SetupLockSteps(parentIsLogicNode = false) {

        /**
         * Writes 0 for absent capabilities, otherwise 1 and the inline payload. Nothing else is
         * written.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (capabilitiesInput == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                capabilitiesInput?.writeToParcel(parcel, flags)
            }
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<UnityInstallationInstallationWebViewSteps> {
            /**
             * Expression-bodied creator: reads one flag and builds the payload only for a nonzero
             * flag.
             */
            override fun createFromParcel(parcel: Parcel): UnityInstallationInstallationWebViewSteps =
                    UnityInstallationInstallationWebViewSteps(
                            capabilitiesInput =
                            if (parcel.readInt() == 0) null
                            else CapabilitiesInput.CREATOR.createFromParcel(parcel)
                    )

            override fun newArray(size: Int): Array<UnityInstallationInstallationWebViewSteps?> = arrayOfNulls(size)
        }
    }

    /**
     * Parcelled as the capabilities flag and payload followed by the lock id string, with no
     * outcome field.
     */
    data class UnityModuleRegistrationStep(
            var capabilitiesInput: CapabilitiesInput?,
            var lockId: String?,
    ) : SetupLockSteps(parentIsLogicNode = false) {
        /**
         * The order is flag, payload, lock id. createFromParcel depends on this order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (capabilitiesInput == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                capabilitiesInput?.writeToParcel(parcel, flags)
            }
            parcel.writeString(lockId)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<UnityModuleRegistrationStep> {
            /**
             * Reads back the capabilities and then the lock id, matching writeToParcel.
             */
            override fun createFromParcel(parcel: Parcel): UnityModuleRegistrationStep {
                return UnityModuleRegistrationStep(
                    capabilitiesInput = if (parcel.readInt() == 0) null
                    else CapabilitiesInput.CREATOR.createFromParcel(parcel),
                    lockId = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<UnityModuleRegistrationStep?> = arrayOfNulls(size)
        }
    }

    /**
     * Step for the Unity module registration confirmation web view.
     * */
    data class UnityModuleRegistrationConfirmationWebView(
            var capabilitiesInput: CapabilitiesInput?,
    ) : SetupLockSteps(parentIsLogicNode = false) {

        /**
         * Like the other capabilities-only steps, writes just the flag and, when present, the
         * inline payload.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (capabilitiesInput == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                capabilitiesInput?.writeToParcel(parcel, flags)
            }
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<UnityModuleRegistrationConfirmationWebView> {
            /**
             * Consumes the flag first and calls CapabilitiesInput.CREATOR only for a nonzero flag.
             */
            override fun createFromParcel(parcel: Parcel): UnityModuleRegistrationConfirmationWebView =
                    UnityModuleRegistrationConfirmationWebView(
                            capabilitiesInput =
                            if (parcel.readInt() == 0) null
                            else CapabilitiesInput.CREATOR.createFromParcel(parcel)
                    )

            override fun newArray(size: Int): Array<UnityModuleRegistrationConfirmationWebView?> =
                    arrayOfNulls(size)
        }
    }

    /**
     * Step for the Unity installation instructions.
     * */
    data class UnityInstallationInstructionsSteps(
            var setupResultType: UnityInstallationInstructionsResultType,
            var capabilitiesInput: CapabilitiesInput?,
            val setupStepContainerChildNode: SetupStepContainerImpl?
    ) : SetupLockSteps(parentIsLogicNode = false) {

        /**
         * Four outcomes are possible. The property is non-null, so the name is always written and
         * read back with !!.
         */
        enum class UnityInstallationInstructionsResultType {
            RESULT_OPEN_LINK,
            RESULT_DEFAULT,
            RESULT_BACK,
            RESULT_OK,
        }

        /**
         * Writes the result name, the capabilities flag and payload, then the child node flag and
         * payload. Example: RESULT_OK, no capabilities, node present writes "RESULT_OK", 0, 1,
         * node data.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(setupResultType.name)
            if (capabilitiesInput == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                capabilitiesInput?.writeToParcel(parcel, flags)
            }
            if (setupStepContainerChildNode == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                // Direct call: the val child node was smart-cast to non-null by the preceding
                // check.
                setupStepContainerChildNode.writeToParcel(parcel, flags)
            }
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<UnityInstallationInstructionsSteps> {
            /**
             * Reads name, capabilities, then node, in the same order they were written.
             */
            override fun createFromParcel(parcel: Parcel): UnityInstallationInstructionsSteps =
                    UnityInstallationInstructionsSteps(
                            setupResultType = UnityInstallationInstructionsResultType.valueOf(parcel.readString()!!),
                            capabilitiesInput = if (parcel.readInt() == 0) null
                                                else CapabilitiesInput.CREATOR.createFromParcel(parcel),
                            setupStepContainerChildNode = if (parcel.readInt() == 0) null
                                                          else SetupStepContainerImpl.CREATOR.createFromParcel(parcel)
                    )

            override fun newArray(size: Int): Array<UnityInstallationInstructionsSteps?> = arrayOfNulls(size)
        }
    }

    /**
     * Step for the Unity module registration confirmation instructions.
     * */
    data class UnityModuleRegistrationConfirmationInstructions(
             var setupResultType: UnityModuleRegistrationConfirmationResultType,
             var capabilitiesInput: CapabilitiesInput?,
             val setupStepContainerChildNode: SetupStepContainerImpl?
    ) : SetupLockSteps(parentIsLogicNode = false) {

        /**
         * Has the same four outcomes as the Unity installation instructions, kept as a separate
         * type, so values of the two enums are not interchangeable.
         */
        enum class UnityModuleRegistrationConfirmationResultType {
            RESULT_OPEN_LINK,
            RESULT_DEFAULT,
            RESULT_BACK,
            RESULT_OK,
        }

        /**
         * Writes the result name, the capabilities flag and payload, then the child node flag and
         * payload, in the same layout as UnityInstallationInstructionsSteps.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(setupResultType.name)
            if (capabilitiesInput == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                capabilitiesInput?.writeToParcel(parcel, flags)
            }
            if (setupStepContainerChildNode == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                // The val child node is smart-cast by the null check, so no safe call is needed.
                setupStepContainerChildNode.writeToParcel(parcel, flags)
            }
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<UnityModuleRegistrationConfirmationInstructions> {
            /**
             * Mirrors the write: name, capabilities flag and payload, node flag and payload.
             */
            override fun createFromParcel(parcel: Parcel): UnityModuleRegistrationConfirmationInstructions =
                    UnityModuleRegistrationConfirmationInstructions(
                            setupResultType =
                            UnityModuleRegistrationConfirmationResultType.valueOf(parcel.readString()!!),
                            capabilitiesInput = if (parcel.readInt() == 0) null
                                                else CapabilitiesInput.CREATOR.createFromParcel(parcel),
                            setupStepContainerChildNode = if (parcel.readInt() == 0) null
                                                          else SetupStepContainerImpl.CREATOR.createFromParcel(parcel)
                    )

            override fun newArray(size: Int): Array<UnityModuleRegistrationConfirmationInstructions?> =
                    arrayOfNulls(size)
        }
    }

    /**
     * Step that scans a bridge barcode; the result selects the V1 or V2 bridge setup container node.
     */
    data class ScanBarcodeStep(
            var setupResultType: ScanBarcodeResultType?,
            var serialNumber: String?,
            var capabilitiesInput: CapabilitiesInput?,
            var lockId: String?,
            var bridgeSetupV1ContainerNode: SetupStepContainerImpl?,
            var bridgeSetupV2ContainerNode: SetupStepContainerImpl?
    ) :
            SetupLockSteps(parentIsLogicNode = false) {

        /**
         * Four outcomes are possible. Because the property is nullable, a step can also exist with
         * no outcome chosen yet.
         */
        enum class ScanBarcodeResultType {
            SUCCESS_V1,
            SUCCESS_V2,
            BACK,
            DEFAULT,
        }

        /**
         * Writes the result flag and name, the serial number, the capabilities flag and payload,
         * the lock id, then the V1 and V2 node flags. Example: SUCCESS_V2, serial "S", no
         * capabilities, null id, only a V2 node writes 1, "SUCCESS_V2", "S", 0, null, 0, 1, node.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (setupResultType == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeString(setupResultType?.name)
            }

            parcel.writeString(serialNumber)

            if (capabilitiesInput == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                capabilitiesInput?.writeToParcel(parcel, flags)
            }

            parcel.writeString(lockId)

            // The V1 node is always written before the V2 node, and createFromParcel fills them in
            // that same order. Swapping the writes would swap the nodes on read.
            if (bridgeSetupV1ContainerNode == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                bridgeSetupV1ContainerNode?.writeToParcel(parcel, flags)
            }

            if (bridgeSetupV2ContainerNode == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                bridgeSetupV2ContainerNode?.writeToParcel(parcel, flags)
            }
        }

        /**
         * Returns 0: no file descriptors are declared.
         */
        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ScanBarcodeStep> {
            /**
             * Reads six values positionally: the result flag with optional name, the serial, the
             * capabilities flag with optional payload, the lock id, then the two node slots.
             */
            override fun createFromParcel(parcel: Parcel): ScanBarcodeStep {
                return ScanBarcodeStep(
                        setupResultType = if (parcel.readInt() == 0) null
                                          else ScanBarcodeResultType.valueOf(parcel.readString()!!),
                        serialNumber = parcel.readString(),
                        capabilitiesInput = if (parcel.readInt() == 0) null
                                            else CapabilitiesInput.CREATOR.createFromParcel(parcel),
                        lockId = parcel.readString(),
                        bridgeSetupV1ContainerNode = if (parcel.readInt() == 0) null
                                                     else SetupStepContainerImpl.CREATOR.createFromParcel(parcel),
                        bridgeSetupV2ContainerNode = if (parcel.readInt() == 0) null
                                                     else SetupStepContainerImpl.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<ScanBarcodeStep?> =
                    arrayOfNulls(size)
        }
    }

    /**
     * Step for setting up a new bridge.
     */
    data class NewBridgeStep(
        override val parentIsLogicNode: Boolean,
        var setupResultType: NewBridgeResultType?,
        var setupNewBridge: BridgeSetupType.SetupNewBridge?,
        var capabilitiesInput: CapabilitiesInput?,
        var serialNumber: String?,
        var lockId: String?,
        var universalDeviceID: String?
    ) : SetupLockSteps(parentIsLogicNode = false) {

        /**
         * Has a single constant, so a present result always reads back as DEFAULT.
         */
        enum class NewBridgeResultType {
            DEFAULT,
        }

        /**
         * Writes parentIsLogicNode first, as int 1 for true and 0 for false. The reader treats any
         * nonzero int as true.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (parentIsLogicNode) 1 else 0)

            if (setupResultType == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeString(setupResultType?.name)
            }

            // setupNewBridge is written inline through its own writeToParcel and read back through
            // BridgeSetupType.SetupNewBridge.CREATOR, so the flag is the only null signal the
            // reader has.
            if (setupNewBridge == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                setupNewBridge?.writeToParcel(parcel, flags)
            }

            if (capabilitiesInput == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                capabilitiesInput?.writeToParcel(parcel, flags)
            }

            // The three trailing strings (serial number, lock id, device id) may each be null, and
            // are read back in this order.
            parcel.writeString(serialNumber)
            parcel.writeString(lockId)
            parcel.writeString(universalDeviceID)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<NewBridgeStep> {
            /**
             * Reads the logic-node int, the result flag and name, the bridge flag and data, the
             * capabilities flag and data, then three strings. Every flag must be consumed even
             * when its payload is absent.
             */
            override fun createFromParcel(parcel: Parcel): NewBridgeStep {
                return NewBridgeStep(
                        parentIsLogicNode = parcel.readInt() != 0,
                        setupResultType = if (parcel.readInt() == 0) null
                                          else NewBridgeResultType.valueOf(parcel.readString()!!),
                        setupNewBridge = if (parcel.readInt() == 0) null
                                         else BridgeSetupType.SetupNewBridge.CREATOR.createFromParcel(parcel),
                        capabilitiesInput = if (parcel.readInt() == 0) null
                                            else CapabilitiesInput.CREATOR.createFromParcel(parcel),
                        serialNumber = parcel.readString(),
                        lockId = parcel.readString(),
                        universalDeviceID = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<NewBridgeStep?> =
                    arrayOfNulls(size)
        }
    }

    /**
     * Parcelled as an optional outcome behind a flag, the capabilities flag and payload, then the
     * lock id.
     */
    data class IntegratedWifiStep(
            var setupResultType: IntegratedWifiResultType?,
            var capabilitiesInput: CapabilitiesInput?,
            var lockId: String?) : SetupLockSteps(parentIsLogicNode = false) {

        /**
         * Two outcomes are possible. A null outcome is stored as flag 0 with no name.
         */
        enum class IntegratedWifiResultType {
            POSITIVE,
            DEFAULT,
        }

        /**
         * Example: POSITIVE, no capabilities, id "L" writes 1, "POSITIVE", 0, "L". A null outcome
         * would start with 0 instead of 1 and the name.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (setupResultType == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeString(setupResultType?.name)
            }

            if (capabilitiesInput == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                capabilitiesInput?.writeToParcel(parcel, flags)
            }

            parcel.writeString(lockId)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<IntegratedWifiStep> {
            /**
             * Reads the result flag and optional name, the capabilities flag and optional payload,
             * then the lock id.
             */
            override fun createFromParcel(parcel: Parcel): IntegratedWifiStep {
                return IntegratedWifiStep(
                        setupResultType = if (parcel.readInt() == 0) null
                                          else IntegratedWifiResultType.valueOf(parcel.readString()!!),
                        capabilitiesInput = if (parcel.readInt() == 0) null
                                            else CapabilitiesInput.CREATOR.createFromParcel(parcel),
                        lockId = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<IntegratedWifiStep?> = arrayOfNulls(size)
        }
    }

    /**
     * Has the same layout as IntegratedWifiStep plus a trailing bridge id string.
     */
    data class IntegratedWifiV2Step(var setupResultType: IntegratedWifiV2ResultType?,
                                    var capabilitiesInput: CapabilitiesInput?,
                                    var lockId: String?,
                                    var bridgeId: String?
    ) : SetupLockSteps(parentIsLogicNode = false) {
        /**
         * Two outcomes are possible. The type is separate from IntegratedWifiResultType, so the
         * two enums are not interchangeable.
         */
        enum class IntegratedWifiV2ResultType {
            POSITIVE,
            DEFAULT,
        }

        /**
         * Writes the result flag and name, the capabilities flag and payload, the lock id, then
         * the bridge id. Both strings may be null.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (setupResultType == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeString(setupResultType?.name)
            }

            if (capabilitiesInput == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                capabilitiesInput?.writeToParcel(parcel, flags)
            }

            parcel.writeString(lockId)
            parcel.writeString(bridgeId)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<IntegratedWifiV2Step> {
            /**
             * Reads the two flag-guarded sections and then the two strings, in write order.
             */
            override fun createFromParcel(parcel: Parcel): IntegratedWifiV2Step {
                return IntegratedWifiV2Step(
                    setupResultType = if (parcel.readInt() == 0) null
                    else IntegratedWifiV2ResultType.valueOf(parcel.readString()!!),
                    capabilitiesInput = if (parcel.readInt() == 0) null
                    else CapabilitiesInput.CREATOR.createFromParcel(parcel),
                    lockId = parcel.readString(),
                    bridgeId = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<IntegratedWifiV2Step?> = arrayOfNulls(size)
        }
    }

    /**
     * Parcelled as an optional test outcome behind a flag, then the capabilities flag and payload,
     * then the lock id.
     */
    data class IntegratedWifiWifiTestStep(
            var setupResultType: WifiTestResultType?,
            var capabilitiesInput: CapabilitiesInput?,
            var lockId: String?
    ) : SetupLockSteps(parentIsLogicNode = false) {

        /**
         * Two outcomes are possible. A null outcome is stored as flag 0 with no name.
         */
        enum class WifiTestResultType {
            POSITIVE,
            DEFAULT,
        }

        /**
         * Example: DEFAULT with capabilities present and a null id writes 1, "DEFAULT", 1,
         * payload, null.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (setupResultType == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeString(setupResultType?.name)
            }

            if (capabilitiesInput == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                capabilitiesInput?.writeToParcel(parcel, flags)
            }

            parcel.writeString(lockId)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<IntegratedWifiWifiTestStep> {
            /**
             * Reads the result section, the capabilities section, then the lock id string.
             */
            override fun createFromParcel(parcel: Parcel): IntegratedWifiWifiTestStep {
                return IntegratedWifiWifiTestStep(
                        setupResultType = if (parcel.readInt() == 0) null
                                          else WifiTestResultType.valueOf(parcel.readString()!!),
                        capabilitiesInput = if (parcel.readInt() == 0) null
                                            else CapabilitiesInput.CREATOR.createFromParcel(parcel),
                        lockId = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<IntegratedWifiWifiTestStep?> = arrayOfNulls(size)
        }
    }

    /**
     * parentIsLogicNode defaults to false in the constructor, but the parcel round trip keeps
     * whatever value the instance holds.
     */
    data class VenusSetupStep(override val parentIsLogicNode: Boolean = false,
                              var capabilitiesInput: CapabilitiesInput?,
                              var lockId: String?,
                              var serialNumber: String?
    ) :
            SetupLockSteps(parentIsLogicNode = false) {
        /**
         * Writes the logic-node int, the capabilities flag and payload, then the lock id and
         * serial number strings. Example: true, no capabilities, id "L", serial null writes 1, 0,
         * "L", null.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (parentIsLogicNode) 1 else 0)

            if (capabilitiesInput == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                capabilitiesInput?.writeToParcel(parcel, flags)
            }

            parcel.writeString(lockId)
            parcel.writeString(serialNumber)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<VenusSetupStep> {
            /**
             * Any nonzero first int reads back as true, and the remaining reads follow the write
             * order.
             */
            override fun createFromParcel(parcel: Parcel): VenusSetupStep {
                return VenusSetupStep(
                    parentIsLogicNode = parcel.readInt() != 0,
                    capabilitiesInput = if (parcel.readInt() == 0) null
                    else CapabilitiesInput.CREATOR.createFromParcel(parcel),
                    lockId = parcel.readString(),
                    serialNumber = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<VenusSetupStep?> = arrayOfNulls(size)
        }
    }

    /**
     * Unlike most steps, several properties are non-null strings and the device is a non-null
     * enum. The creator enforces this on read with !!.
     */
    data class WifiProvisionStep(override val parentIsLogicNode: Boolean = false,
                                 var capabilitiesInput: CapabilitiesInput?,
                                 var serialNumber: String,
                                 var deviceId: String?,
                                 var device: WifiProvisionDevice,
                                 var ssid: String,
                                 var bssid: String,
                                 var bridgeId: String?,
                                 var associatedLockId: String
    ) : SetupLockSteps(parentIsLogicNode = false) {
        /**
         * After the logic-node int and the capabilities section, writes seven strings in a fixed
         * order: serial, device id, device name, ssid, bssid, bridge id, associated lock id.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (parentIsLogicNode) 1 else 0)

            if (capabilitiesInput == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                capabilitiesInput?.writeToParcel(parcel, flags)
            }

            parcel.writeString(serialNumber)
            parcel.writeString(deviceId)
            // The device enum is stored by name and restored with valueOf, which throws if the
            // name matches no constant.
            parcel.writeString(device.name)
            parcel.writeString(ssid)
            parcel.writeString(bssid)
            parcel.writeString(bridgeId)
            parcel.writeString(associatedLockId)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<WifiProvisionStep> {
            override fun createFromParcel(parcel: Parcel): WifiProvisionStep {
                // Applies !! to the serial, device name, ssid, bssid and associated lock id, which
                // are non-null on write. Only the device id and bridge id may come back null.
                return WifiProvisionStep(
                    parentIsLogicNode = parcel.readInt() != 0,
                    capabilitiesInput = if (parcel.readInt() == 0) null
                    else CapabilitiesInput.CREATOR.createFromParcel(parcel),
                    serialNumber = parcel.readString()!!,
                    deviceId = parcel.readString(),
                    device = WifiProvisionDevice.valueOf(parcel.readString()!!),
                    ssid = parcel.readString()!!,
                    bssid = parcel.readString()!!,
                    bridgeId = parcel.readString(),
                    associatedLockId = parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<WifiProvisionStep?> = arrayOfNulls(size)
        }
    }

    /**
     * Step for adding owners to the Lock.
     */
    data class AddOwnersToLockStep(var lockId: String?, var capabilitiesInput: CapabilitiesInput?) :
            SetupLockSteps(parentIsLogicNode = false) {

        /**
         * Writes the lock id before the capabilities section, the reverse of most sibling steps.
         * The reader follows this same reversed order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(lockId)

            if (capabilitiesInput == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                capabilitiesInput?.writeToParcel(parcel, flags)
            }
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<AddOwnersToLockStep> {
            override fun createFromParcel(parcel: Parcel): AddOwnersToLockStep {
                // Reads the lock id string first, then the flag and optional payload, matching
                // writeToParcel.
                return AddOwnersToLockStep(
                        lockId = parcel.readString(),
                        capabilitiesInput = if (parcel.readInt() == 0) null
                                            else CapabilitiesInput.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<AddOwnersToLockStep?> = arrayOfNulls(size)
        }
    }

    /**
     * Step for choosing between integrated Wi-Fi and a new external Wi-Fi bridge.
     * */
    data class SelectWifiTypeStep(
            var setupResultType: SelectWifiTypeResultType?,
            var capabilitiesInput: CapabilitiesInput?,
            var lockId: String?,
            var wifiBridgeSerialNumber: String?,
            var wifiBridgeId: String?,
            var setupStepIntegratedWifiStepChildNode: SetupStepContainerImpl? = null,
            var setupStepNewExternalWifiBridgeStepChildNode: SetupStepContainerImpl? = null,
            var setupStepExistExternalCoronadoStepChildNode: SetupStepContainerImpl? = null
    ) : SetupLockSteps(parentIsLogicNode = false) {

        /**
         * Three outcomes are possible. The property is nullable and goes behind a presence flag.
         */
        enum class SelectWifiTypeResultType {
            INTEGRATED_WIFI,
            NEW_EXTERNAL_WIFI_BRIDGE,
            DEFAULT,
        }

        /**
         * Writes the result section, the capabilities section, three strings (lock id, bridge
         * serial, bridge id), then three node flags with payloads.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (setupResultType == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeString(setupResultType?.name)
            }

            if (capabilitiesInput == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                capabilitiesInput?.writeToParcel(parcel, flags)
            }

            parcel.writeString(lockId)
            parcel.writeString(wifiBridgeSerialNumber)
            parcel.writeString(wifiBridgeId)

            // The three child nodes are written in a fixed order: integrated, new external, then
            // exist external Coronado. createFromParcel reads them in that same order.
            if (setupStepIntegratedWifiStepChildNode == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                setupStepIntegratedWifiStepChildNode?.writeToParcel(parcel, flags)
            }

            if (setupStepNewExternalWifiBridgeStepChildNode == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                setupStepNewExternalWifiBridgeStepChildNode?.writeToParcel(parcel, flags)
            }

            if (setupStepExistExternalCoronadoStepChildNode == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                setupStepExistExternalCoronadoStepChildNode?.writeToParcel(parcel, flags)
            }
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<SelectWifiTypeStep> {
            override fun createFromParcel(parcel: Parcel): SelectWifiTypeStep {
                // Reads eleven-plus values in write order. Every node flag is read even when the
                // node is absent, so the final node lands in its own slot.
                return SelectWifiTypeStep(
                        setupResultType = if (parcel.readInt() == 0) null
                                          else SelectWifiTypeResultType.valueOf(parcel.readString()!!),
                        capabilitiesInput = if (parcel.readInt() == 0) null
                                            else CapabilitiesInput.CREATOR.createFromParcel(parcel),
                        lockId = parcel.readString(),
                        wifiBridgeSerialNumber = parcel.readString(),
                        wifiBridgeId = parcel.readString(),
                        setupStepIntegratedWifiStepChildNode = if (parcel.readInt() == 0) null
                                                               else SetupStepContainerImpl.CREATOR.createFromParcel(
                                                                       parcel
                                                               ),
                        setupStepNewExternalWifiBridgeStepChildNode = if (parcel.readInt() == 0) null
                                                                      else SetupStepContainerImpl.CREATOR.createFromParcel(
                                                                              parcel
                                                                      ),
                        setupStepExistExternalCoronadoStepChildNode = if (parcel.readInt() == 0) null
                                                                      else SetupStepContainerImpl.CREATOR.createFromParcel(
                                                                              parcel
                                                                      )
                )
            }

            override fun newArray(size: Int): Array<SelectWifiTypeStep?> = arrayOfNulls(size)
        }
    }

    /**
     * Parcelled as the capabilities flag and payload followed by the lock id string.
     */
    data class PartnersIntegrationStep(
            var capabilitiesInput: CapabilitiesInput?,
            var lockId: String?
    ) : SetupLockSteps(parentIsLogicNode = false) {
        /**
         * Example: capabilities present and id "L" writes 1, the payload, "L".
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (capabilitiesInput == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                capabilitiesInput?.writeToParcel(parcel, flags)
            }
            parcel.writeString(lockId)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<PartnersIntegrationStep> {
            override fun createFromParcel(parcel: Parcel): PartnersIntegrationStep {
                return PartnersIntegrationStep(
                        capabilitiesInput = if (parcel.readInt() == 0) null
                                            else CapabilitiesInput.CREATOR.createFromParcel(parcel),
                        lockId = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<PartnersIntegrationStep?> = arrayOfNulls(size)
        }
    }

    /**
     * setupResultType defaults to DEFAULT and the child node defaults to null when a caller omits
     * them.
     */
    data class SetupStepWifiStep(
            var setupResultType: SetupStepWifiResultType? = SetupStepWifiResultType.DEFAULT,
            var capabilitiesInput: CapabilitiesInput?,
            var lockId: String?,
            var setupStepContainerChildNode: SetupStepContainerImpl? = null
    ) : SetupLockSteps(parentIsLogicNode = false) {

        /**
         * Three outcomes are possible. A null value is also allowed and is parcelled as flag 0.
         */
        enum class SetupStepWifiResultType {
            POSITIVE,
            SKIP,
            DEFAULT
        }

        /**
         * Writes the result section, the capabilities section, the lock id, then the child node
         * flag and payload. Example: SKIP, no capabilities, id "L", no node writes 1, "SKIP", 0,
         * "L", 0.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (setupResultType == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeString(setupResultType?.name)
            }

            if (capabilitiesInput == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                capabilitiesInput?.writeToParcel(parcel, flags)
            }

            parcel.writeString(lockId)

            if (setupStepContainerChildNode == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                setupStepContainerChildNode?.writeToParcel(parcel, flags)
            }
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<SetupStepWifiStep> {
            override fun createFromParcel(parcel: Parcel): SetupStepWifiStep {
                // The constructor default of DEFAULT does not apply here: the argument is passed
                // explicitly, so a result flag of 0 yields a null result type.
                return SetupStepWifiStep(
                        setupResultType = if (parcel.readInt() == 0) null
                                          else SetupStepWifiResultType.valueOf(parcel.readString()!!),
                        capabilitiesInput = if (parcel.readInt() == 0) null
                                            else CapabilitiesInput.CREATOR.createFromParcel(parcel),
                        lockId = parcel.readString(),
                        setupStepContainerChildNode = if (parcel.readInt() == 0) null
                                                      else SetupStepContainerImpl.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<SetupStepWifiStep?> = arrayOfNulls(size)
        }
    }

    /**
     * Has the same flag, payload and lock-id layout as the other two-field steps.
     */
    data class SignalStrengthTestStep(
            var capabilitiesInput: CapabilitiesInput?,
            var lockId: String?
    ) : SetupLockSteps(parentIsLogicNode = false) {
        /**
         * Writes the flag, the optional payload, then the lock id, which may be null.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (capabilitiesInput == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                capabilitiesInput?.writeToParcel(parcel, flags)
            }
            parcel.writeString(lockId)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<SignalStrengthTestStep> {
            override fun createFromParcel(parcel: Parcel): SignalStrengthTestStep {
                return SignalStrengthTestStep(
                        capabilitiesInput = if (parcel.readInt() == 0) null
                                            else CapabilitiesInput.CREATOR.createFromParcel(parcel),
                        lockId = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<SignalStrengthTestStep?> = arrayOfNulls(size)
        }
    }

    /**
     * Parcelled as the capabilities flag and payload followed by the lock id string.
     */
    data class MasterCodeSetupStep(
            var capabilitiesInput: CapabilitiesInput?,
            var lockId: String?
    ) :
            SetupLockSteps(parentIsLogicNode = false) {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (capabilitiesInput == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                capabilitiesInput?.writeToParcel(parcel, flags)
            }
            parcel.writeString(lockId)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<MasterCodeSetupStep> {
            /**
             * Reads the capabilities section, then the lock id, in write order.
             */
            override fun createFromParcel(parcel: Parcel): MasterCodeSetupStep {
                return MasterCodeSetupStep(
                        capabilitiesInput = if (parcel.readInt() == 0) null
                                            else CapabilitiesInput.CREATOR.createFromParcel(parcel),
                        lockId = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<MasterCodeSetupStep?> = arrayOfNulls(size)
        }
    }

    /**
     * The child node is a val, so the null check in writeToParcel smart-casts it.
     */
    data class DoorSenseInstallationSteps(
            var setupResultType: DoorSenseResultType,
            var capabilitiesInput: CapabilitiesInput?,
            val setupStepContainerChildNode: SetupStepContainerImpl?
    ) : SetupLockSteps(parentIsLogicNode = false) {

        /**
         * Four outcomes are possible. Being non-null, the outcome is written as a bare name.
         */
        enum class DoorSenseResultType {
            RESULT_OPEN_LINK,
            RESULT_DEFAULT,
            RESULT_BACK,
            RESULT_OK,
        }

        /**
         * Writes the result name, the capabilities flag and payload, then the node flag and
         * payload. Example: RESULT_BACK, no capabilities, no node writes "RESULT_BACK", 0, 0.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(setupResultType.name)

            if (capabilitiesInput == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                capabilitiesInput?.writeToParcel(parcel, flags)
            }

            if (setupStepContainerChildNode == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                setupStepContainerChildNode.writeToParcel(parcel, flags)
            }
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<DoorSenseInstallationSteps> {
            override fun createFromParcel(parcel: Parcel): DoorSenseInstallationSteps {
                // Reads name, capabilities, then node. valueOf rejects any name outside the four
                // constants.
                return DoorSenseInstallationSteps(
                        setupResultType = DoorSenseResultType.valueOf(parcel.readString()!!),
                        capabilitiesInput = if (parcel.readInt() == 0) null
                                            else CapabilitiesInput.CREATOR.createFromParcel(parcel),
                        setupStepContainerChildNode = if (parcel.readInt() == 0) null
                                                      else SetupStepContainerImpl.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<DoorSenseInstallationSteps?> = arrayOfNulls(size)
        }
    }

    /**
     * Carries only the capabilities input, written as a flag and an optional payload.
     */
    data class DoorsenseInstallInstructionsWebView(
            var capabilitiesInput: CapabilitiesInput?,
    ) : SetupLockSteps(parentIsLogicNode = false) {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (capabilitiesInput == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                capabilitiesInput?.writeToParcel(parcel, flags)
            }
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<DoorsenseInstallInstructionsWebView> {
            /**
             * Reads one flag and builds the payload only when the flag is nonzero.
             */
            override fun createFromParcel(parcel: Parcel): DoorsenseInstallInstructionsWebView {
                return DoorsenseInstallInstructionsWebView(
                        capabilitiesInput = if (parcel.readInt() == 0) null
                                            else CapabilitiesInput.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<DoorsenseInstallInstructionsWebView?> = arrayOfNulls(size)
        }
    }

    /**
     * Step for a new bridge that does not support QR code setup.
     */
    data class NewBridgeNotSupportQRCodeStep(
            var setupResultType: NewBridgeNotSupportQRResultType,
            var capabilitiesInput: CapabilitiesInput?,
            var serialNumber: String?,
            var lockId: String?,
            var bridgeSetupV1ContainerNode: SetupStepContainerImpl?,
            var bridgeSetupV2ContainerNode: SetupStepContainerImpl?
    ) : SetupLockSteps(parentIsLogicNode = false) {

        /**
         * Only two outcomes are possible. The property is non-null, so no presence flag is
         * written.
         */
        enum class NewBridgeNotSupportQRResultType {
            V1,
            V2,
        }

        /**
         * Writes the result name, the capabilities section, the serial and lock id strings, then
         * the V1 and V2 node sections. Example: V1, no capabilities, serial "S", id "L", only a V1
         * node writes "V1", 0, "S", "L", 1, node, 0.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(setupResultType.name)

            if (capabilitiesInput == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                capabilitiesInput?.writeToParcel(parcel, flags)
            }

            parcel.writeString(serialNumber)
            parcel.writeString(lockId)

            if (bridgeSetupV1ContainerNode == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                bridgeSetupV1ContainerNode?.writeToParcel(parcel, flags)
            }

            if (bridgeSetupV2ContainerNode == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                bridgeSetupV2ContainerNode?.writeToParcel(parcel, flags)
            }
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<NewBridgeNotSupportQRCodeStep> {
            override fun createFromParcel(parcel: Parcel): NewBridgeNotSupportQRCodeStep {
                // Mirrors the write order. The V1 node slot is always read before the V2 slot.
                return NewBridgeNotSupportQRCodeStep(
                        setupResultType = NewBridgeNotSupportQRResultType.valueOf(parcel.readString()!!),
                        capabilitiesInput = if (parcel.readInt() == 0) null
                                            else CapabilitiesInput.CREATOR.createFromParcel(parcel),
                        serialNumber = parcel.readString(),
                        lockId = parcel.readString(),
                        bridgeSetupV1ContainerNode = if (parcel.readInt() == 0) null
                                                     else SetupStepContainerImpl.CREATOR.createFromParcel(parcel),
                        bridgeSetupV2ContainerNode = if (parcel.readInt() == 0) null
                                                     else SetupStepContainerImpl.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<NewBridgeNotSupportQRCodeStep?> = arrayOfNulls(size)
        }
    }

    /**
     * Carries only the capabilities input, written as a flag and an optional payload.
     */
    data class QRSetupSteps(
            var capabilitiesInput: CapabilitiesInput?
    ) : SetupLockSteps(parentIsLogicNode = false) {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (capabilitiesInput == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                capabilitiesInput?.writeToParcel(parcel, flags)
            }
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<QRSetupSteps> {
            /**
             * Reads the flag, then calls CapabilitiesInput.CREATOR only when the flag is nonzero.
             */
            override fun createFromParcel(parcel: Parcel): QRSetupSteps {
                return QRSetupSteps(
                        capabilitiesInput = if (parcel.readInt() == 0) null
                                            else CapabilitiesInput.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<QRSetupSteps?> = arrayOfNulls(size)
        }
    }

    /**
     * Access to a step's [DeterminatorSelection].
     */
    interface DeterminatorSelectionAccessor {
        /**
         * QuestionnaireSteps implements this property through its constructor override var, so
         * callers can read or replace the selection through this interface.
         */
        var determinatorSelection: DeterminatorSelection?
    }

    /**
     * Declares read-write access to a nullable CapabilitiesInput through a single property.
     */
    interface CapabilitiesInputAccessor {
        var capabilitiesInput: CapabilitiesInput?
    }
}
