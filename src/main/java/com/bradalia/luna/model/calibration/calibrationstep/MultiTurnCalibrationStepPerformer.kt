/*
 * Carries out each step of a multi-turn lock calibration by dispatching on the step object. The
 * base performer runs first. The matching branch then prompts the user through
 * calibrationStepPrompter, suspends until a button press, reads the lock's current angle from
 * MultiTurnCalibrator and writes it back as a zero, extent or unlatched angle. Failed reads or
 * writes usually hand the step to tryAgain, while invalid extents and out-of-order unlatched
 * angles go to screens on LockCalibrationActivity instead. The unlatched step compares against
 * angleLocked and angleUnlocked already held by the calibrator, so its result depends on what
 * earlier work stored there.
 */
package com.bradalia.luna.model.calibration.calibrationstep

import com.bradalia.luna.model.calibration.calibrationModels.CalibrationTypeResourcesModel
import com.bradalia.luna.model.calibration.calibrators.MultiTurnCalibrator
import com.bradalia.luna.model.calibration.util.LockError
import com.bradalia.luna.ui.settings.calibration.LockCalibrationActivity
import com.bradalia.luna.utils.DataResult
import unnamed.HostHardware
import unnamed.uja

/**
 * Keeps its own typed reference to the calibrator so the multi-turn calls are reachable, while
 * passing the same object, the activity and the optional resource model to the base performer.
 */
class MultiTurnCalibrationStepPerformer(private val multiTurnCalibrator: MultiTurnCalibrator, activity: LockCalibrationActivity, calibrationTypeResourcesModel: CalibrationTypeResourcesModel?) : CalibrationStepPerformer(multiTurnCalibrator, activity, calibrationTypeResourcesModel) {

    /**
     * Each branch runs to completion inside this suspend call, including the wait for the user's
     * button press, so the caller resumes only after the step's reads and writes are done. Steps
     * that match no branch get only the base handling.
     */
    override suspend fun performCalibrationStep(calibrationStep: CalibrationStep) {
        // Base handling runs before any prompt or lock command below.
        super.performCalibrationStep(calibrationStep)

        when (calibrationStep) {
            // No prompt here: the zero reference is set directly on the lock, and a failure
            // requests a retry, yet the host hardware ID write below still runs in the same call.
            MultiTurnCalibrationStep.ResetZeroReferenceAngle -> {
                val reset = multiTurnCalibrator.setZeroReferenceAngle().also {
                    when (it) {
                        is DataResult.Failure -> {
                            LOG.d("Failed to set zero reference angle")
                            tryAgain(calibrationStep)
                        }
                        else -> LOG.x("Zero reference angle successfully set")
                    }
                }

                // The lock's stored hardware ID is mapped back to a HostHardware value; when that
                // gives null, nothing is written.
                val currentHostHardware = HostHardware.fromHardwareId(multiTurnCalibrator.lock.hostHardwareID)
                if (currentHostHardware == null) {
                    LOG.d("Host hardware id is null")

                } else {
                    // Sends the firmware form of the host hardware ID; unlike the other writes, a
                    // failure here does not call tryAgain.
                    multiTurnCalibrator.setHostHardwareID(currentHostHardware.firmwareHostHardwareId)
                            .also {
                                when (it) {
                                    is DataResult.Failure -> {
                                        LOG.d("Failed to set host hardware ID")

                                    }
                                    else -> LOG.x("Successfully set host hardware ID")
                                }
                            }
                }
            }

            is MultiTurnCalibrationStep.FlipupHandle -> {
                //show prompt to user
                calibrationStepPrompter.show(calibrationResourceModel?.calibrationFlipupHandle)
                //wait for user to click button
                waitForButtonClick()
            }

            // Reads the angle while the handle is held at the clockwise limit and stores it as the
            // rotate-to-extent angle; either a failed read or a failed write retries the whole
            // step.
            MultiTurnCalibrationStep.TurnClockWiseMax -> {
                //show prompt to user
                calibrationStepPrompter.show(calibrationResourceModel?.calibrationClockwiseMax)
                //wait for user to click button
                waitForButtonClick()
                //read turnClockwiseMax
                val rotateToExtentResult = multiTurnCalibrator.getLockAngle()
                if (rotateToExtentResult is DataResult.Success) {
                    LOG.x("Successfully got rotate to extent angle: ${rotateToExtentResult.value}")
                    // If the reported value is floating point, toInt truncates toward zero, so
                    // 172.9 is sent as 172.
                    val rotateToExtentAngle = rotateToExtentResult.value.toInt()
                    val angleToSet = multiTurnCalibrator.setRotateToExtentAngle(rotateToExtentAngle)
                    if (angleToSet is DataResult.Failure) {
                        LOG.d("Failed to set rotate to extent angle")
                        tryAgain(calibrationStep)
                    } else {
                        LOG.x("Successfully set rotate to extent angle")
                    }
                } else {
                    LOG.d("Failed to get rotate to extent angle")
                    tryAgain(calibrationStep)
                }

            }

            // Same read-then-store pattern as the clockwise step, but for the opposite limit, and
            // the calibrator can reject the result as an invalid pair of extents.
            MultiTurnCalibrationStep.TurnCounterClockwiseMax -> {
                calibrationStepPrompter.show(calibrationResourceModel?.calibrationTurnCounterClockwiseMax)
                //wait for user to click button
                waitForButtonClick()
                //read turnCounterclockwisemax
                val turnToOtherExtentAngleResult = multiTurnCalibrator.getLockAngle()
                if (turnToOtherExtentAngleResult is DataResult.Success) {
                    LOG.x("Successfully got turn to other extent angle: ${turnToOtherExtentAngleResult.value}")
                    val turnCounterClockWiseMax = turnToOtherExtentAngleResult.value.toInt()
                    //Set rotateToOtherExtentAngle
                    val otherExtentAngle = multiTurnCalibrator.setRotateToOtherExtentAngle(turnCounterClockWiseMax)
                    when (otherExtentAngle) {
                        is DataResult.Failure -> {
                            // An InvalidExtentsException shows the invalid-extents screen without
                            // retrying; any other error retries the step.
                            when (otherExtentAngle.error) {
                                is LockError.InvalidExtentsException -> activity.showInvalidExtents()
                                else -> tryAgain(calibrationStep)
                            }
                        }
                        else -> LOG.x("Successfully set rotate to extent angle")
                    }

                } else {
                    LOG.d("Failed to get rotate to extent angle")

                    tryAgain(calibrationStep)
                }
            }

            // Stores the handle angle at the unlatched position, then either records it or checks
            // its ordering depending on the host hardware, and finally marks latch as supported.
            MultiTurnCalibrationStep.SetUnlatchedAngle -> {
                //show prompt to user
                calibrationStepPrompter.show(calibrationResourceModel?.calibrationUnlatched)
                //wait for user to click button
                waitForButtonClick()
                //read unlatchedAngle
                val lockAngleResult= multiTurnCalibrator.getLockAngle()
                if (lockAngleResult is DataResult.Success) {
                    val unlatchedAngle = lockAngleResult.value.toInt()
                    //Set unlatchedAngle
                    val unlatchedAngleResult = multiTurnCalibrator.setUnlatchedAngle(unlatchedAngle)
                    if (unlatchedAngleResult is DataResult.Success) {
                        val jsonObj = unlatchedAngleResult.value
                        // The angle used afterwards is the one the lock returns under VALUE, not
                        // the angle just read; a response without that key retries.
                        if (jsonObj.has(VALUE)) {
                            val unlatchedFromLock = jsonObj.getInt(VALUE)

                            val hostHardware = HostHardware.fromHardwareId(multiTurnCalibrator.lock.hostHardwareID)
                            // With null hardware, or hardware for which isFinl01 is true, the
                            // returned angle overwrites angleUnlocked, and with door sense the
                            // magnetometer is also calibrated for closed and unlocked; other
                            // hardware leaves angleUnlocked as it is and only checks ordering.
                            if (hostHardware == null || hostHardware.isFinl01()) {
                                multiTurnCalibrator.angleUnlocked = unlatchedFromLock

                                if (withDoorSense) {
                                    val calClosedAndUnlocked = multiTurnCalibrator.setMagCalClosedAndUnlocked(true)
                                    if (calClosedAndUnlocked is DataResult.Failure) {
                                        LOG.d("Failed to calibrate magnetometer closed and unlocked manual")
                                        tryAgain(calibrationStep)
                                    } else {
                                        LOG.x("Successfully calibrated magnetometer closed and unlocked manual")
                                    }
                                }
                            } else {
                                //The unlatched angle has to lie beyond the unlocked angle
                                val angleClosed = multiTurnCalibrator.angleLocked
                                val angleUnlocked = multiTurnCalibrator.angleUnlocked
                                // The unlatched angle must lie past angleUnlocked, on the side
                                // away from angleLocked. With locked 10 and unlocked 90 the first
                                // branch needs unlatched above 90, so 80 shows the mismatch. With
                                // locked 90 and unlocked 10 the second branch needs it below 10,
                                // so 20 shows it. Equal locked and unlocked angles take the second
                                // branch.
                                if (angleClosed < angleUnlocked) {
                                    if (angleUnlocked >= unlatchedFromLock) {
                                        // A mismatch only shows the error screen; the step is not
                                        // retried here.
                                        activity.showAngleMismatch()
                                    }
                                } else {
                                    // Angle unlocked <= unlatched, show error to user
                                    if (angleUnlocked <= unlatchedFromLock) {
                                        activity.showAngleMismatch()
                                    }
                                }
                            }
                        } else {
                            //JSON obj dose not have the expected field
                            LOG.d("Invalid JSON response for unlatched angle")
                            tryAgain(calibrationStep)
                        }

                    } else {
                        LOG.d("Failed to set unlatched angle")
                        tryAgain(calibrationStep)
                    }
                } else {
                    LOG.d("Failed to get unlatch angle")
                    tryAgain(calibrationStep)
                }

                // Runs after every outcome of the branches above, including ones that already
                // called tryAgain or showed a mismatch.
                val latchedResult = multiTurnCalibrator.setLatchSupported()
                if (latchedResult is DataResult.Failure) {
                    LOG.d("Failed to set latch supported")
                    tryAgain(calibrationStep)

                } else {
                    LOG.x("Successfully set latch supported")

                }
            }
        }
    }


    companion object {
        /**
         * Key of the angle field in the JSON returned by setUnlatchedAngle.
         */
        private const val VALUE = "value"
        private val LOG = uja.k(MultiTurnCalibrationStepPerformer::class.java)
    }
}
