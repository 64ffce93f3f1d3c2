/*
 * Writes calibration parameters to a multi-turn lock: each setter passes a named value from
 * lock.setParameterOverBLE to persistentLockConnection.g and logs and returns the resulting
 * DataResult unchanged. The exceptions are setLatchSupported, which makes two writes and merges
 * their results, and setRotateToOtherExtentAngle, which can fail before writing anything. The two
 * extent angles live in the companion object, so every instance shares them. The clockwise extent
 * must be set before the counter-clockwise one, because the second setter checks their spread.
 * completeCalibration picks the orientation from the locked and unlocked angles inherited from
 * Calibrator.
 */
package com.bradalia.luna.model.calibration.calibrators

import com.bradalia.luna.model.Lock
import com.bradalia.luna.model.calibration.util.LockError
import com.bradalia.luna.model.capability.LockCapabilities
import com.bradalia.luna.utils.DataResult
import com.bradalia.luna.utils.DataResult.Failure
import kotlin.math.abs
import unnamed.nmf
import unnamed.qo8
import unnamed.uja

class MultiTurnCalibrator(lock: Lock, lockCapabilities: LockCapabilities) :
    Calibrator(lock, lockCapabilities) {
    companion object {
        private val LOG = uja.k(MultiTurnCalibrator::class.java)
        /**
         * Companion fields act as one shared copy across all instances, start at 0 and keep the
         * last values set by any calibrator.
         */
        var angleCCWExtent = 0
        var angleCWExtent = 0
        /**
         * Sent as LATCH_PULL_TIME by both setLatchPullTime and setLatchSupported.
         */
        private const val DEFAULT_LATCH_PULL_TIME = 5
        /**
         * Smallest allowed absolute difference between the clockwise and counter-clockwise
         * extents.
         */
        private const val MINIMUM_EXTENTS_ANGLE = 512
    }

    /**
     * The orientation code depends only on which of angleLocked and angleUnlocked is larger, so
     * the sign of their difference picks the branch. For example, locked 300 and unlocked 100 give
     * orientation 2, while locked 100 and unlocked 300 give 1.
     */
    private fun calculateLockedAndUnlockedAngles(): nmf<Boolean> = when {
        angleLocked > angleUnlocked -> {
            LOG.c("AngleLocked({}) > AngleUnlocked({}) => CLOCKWISE", angleLocked, angleUnlocked)
            // Assigned before the write is built, so the field holds the new code even if the
            // write later fails.
            orientation = 2

            nmf.r(setOrientationRx(orientation))
                .g0()
                .h0(0)
                .V { true }
        }
        angleLocked < angleUnlocked -> {
            LOG.c("AngleLocked({}) < AngleUnlocked({}) => COUNTERCLOCKWISE", angleLocked, angleUnlocked)
            orientation = 1

            nmf.r(setOrientationRx(orientation))
                .g0()
                .h0(0)
                .V { true }
        }
        else -> {
            // Equal angles give no direction, so an error result is built instead of an
            // orientation write, and orientation keeps its previous value.
            LOG.b("AngleLocked == AngleUnlocked. Error.")
            nmf.G(IllegalArgumentException("angles must not be equal"))
        }
    }

    /**
     * Invalid when the extents are closer than the minimum. For example, CW 1000 and CCW 600
     * differ by 400, which is below 512 and so invalid, while CW 1000 and CCW 200 differ by 800
     * and are valid. With both extents still at 0 the difference is 0, which is invalid.
     */
    private fun validExtentsAngle(): Boolean =
        if (abs(angleCWExtent - angleCCWExtent) < MINIMUM_EXTENTS_ANGLE) {
            //We have invalid extent angles
            LOG.d("Invalid extent angles: $angleCWExtent $angleCCWExtent")
            false
        } else {
            LOG.b("Valid extent angles: $angleCWExtent $angleCCWExtent")
            true
        }

    /**
     * Only the angle and orientation step runs here, and both branches return the same result;
     * they differ only in what is logged.
     */
    override suspend fun completeCalibration(): DataResult<Boolean> {
        LOG.x("Completing calibration")
        return when(val result = setLockedAndUnlockedAngles()){
            is Failure -> {
                LOG.d(result.exception.localizedMessage)
                result
            }
            else -> {
                LOG.x("Complete calibration result: $result")
                result
            }
        }
    }

    suspend fun setHostHardwareID(hostHardwareID: Int): DataResult<qo8> {
        LOG.x("Setting host hardware ID")
        return when(val result = persistentLockConnection.g(lock.setParameterOverBLE("HOST_HARDWARE_ID", hostHardwareID))){
            is Failure -> {
                LOG.d(result.exception.localizedMessage)
                result
            }
            else -> {
                LOG.x("Set host hardware ID for result: $result")
                result
            }
        }
    }

    suspend fun setLatchPullTime(): DataResult<qo8> {
        return when(val result = persistentLockConnection.g(lock.setParameterOverBLE("LATCH_PULL_TIME", DEFAULT_LATCH_PULL_TIME))){
            is Failure -> {
                LOG.d(result.exception.localizedMessage)
                result
            }
            else -> {
                LOG.x("Successfully set latch pull time to 60 seconds")
                result
            }
        }
    }


    /** enable latching **/
    suspend fun setLatchSupported(): DataResult<qo8> {
        LOG.x("Setting latch supported")
        // Its result is kept rather than returned at once, so the pull-time write below still
        // happens.
        val latchSupportedResult = persistentLockConnection.g(lock.setParameterOverBLE("LATCH_SUPPORTED", 1))
        if (latchSupportedResult is Failure) {
            LOG.d(latchSupportedResult.exception.localizedMessage)
        } else {
            LOG.x("Set latch supported result: $latchSupportedResult")
        }
        // The latch pull time is set whether or not the previous call succeeded
        return when(val latchPullTimeResult = persistentLockConnection.g(lock.setParameterOverBLE("LATCH_PULL_TIME", DEFAULT_LATCH_PULL_TIME))){
            is Failure -> {
                LOG.d(latchPullTimeResult.exception.localizedMessage)
                // A LATCH_SUPPORTED failure is reported first; otherwise the pull-time failure is
                // returned to the caller.
                if (latchSupportedResult is Failure) latchSupportedResult else latchPullTimeResult
            }
            else -> {
                LOG.x("Successfully set latch pull time to 60 seconds")
                // On success of the pull-time write the caller gets the LATCH_SUPPORTED result. So
                // a LATCH_SUPPORTED failure is still reported, and when both writes succeed the
                // pull-time result is dropped.
                latchSupportedResult
            }
        }
    }

    suspend fun setLockedAndUnlockedAngles(): DataResult<Boolean> {
        LOG.x("Setting locked and unlocked angles")
        // The orientation is computed at call time, so angleLocked and angleUnlocked must already
        // hold their final values.
        return when(val lockedAndUnlockedAnglesResult = persistentLockConnection.g( calculateLockedAndUnlockedAngles())){
            is Failure -> {
                LOG.d(lockedAndUnlockedAnglesResult.exception.localizedMessage)
                lockedAndUnlockedAnglesResult
            }
            else -> {
                LOG.x("Set locked and unlocked angles result: $lockedAndUnlockedAnglesResult")
                lockedAndUnlockedAnglesResult

            }
        }
    }

    suspend fun setLockedAngle(): DataResult<qo8> {
        LOG.x("Setting locked angle")
        // Sends the inherited angleLocked rather than a parameter, so that field must be set
        // before this call.
        return when(val result = persistentLockConnection.g(lock.setParameterOverBLE("LOCKED_ANGLE", angleLocked))){
            is Failure -> {
                LOG.d(result.exception.localizedMessage)
                result
            }
            else -> {
                LOG.x("Set locked angle result: $result")
                result
            }
        }
    }


    suspend fun setRotateToExtentAngle(rotateToExtentAngle: Int): DataResult<qo8> {
        LOG.x("Setting rotate to extent angle")
        // Cached before the write, so the shared extent changes even if the write fails;
        // setRotateToOtherExtentAngle later compares against this value.
        angleCWExtent = rotateToExtentAngle

        return when(val result = persistentLockConnection.g(lock.setParameterOverBLE("MOTOR_CW_EXTENT", rotateToExtentAngle))){
            is Failure -> {
                LOG.d(result.exception.localizedMessage)
                result
            }
            else -> {
                LOG.x("Set rotate to extent angle result: $result")
                result
            }
        }
    }

    suspend fun setRotateToOtherExtentAngle(rotateToOtherExtentAngle: Int): DataResult<qo8> {
        LOG.x("Setting rotate to other extent angle")
        // Stored before validation, so a rejected value stays in the shared field.
        angleCCWExtent = rotateToOtherExtentAngle
        if (!validExtentsAngle()) {
            // A rejected extent pair returns here, and MOTOR_CCW_EXTENT is never sent.
            return Failure(LockError.InvalidExtentsException)
        }
        return when(val result = persistentLockConnection.g(lock.setParameterOverBLE("MOTOR_CCW_EXTENT", rotateToOtherExtentAngle))){
            is Failure -> {
                LOG.d(result.exception.localizedMessage)
                result
            }
            else -> {
                LOG.x("Set rotate to other extent angle result: $result")
                result
            }
        }
    }

    suspend fun setUnlatchedAngle(unlatchedAngle: Int): DataResult<qo8> {
        LOG.x("Setting unlatched angle")
        return when(val result = persistentLockConnection.g(lock.setParameterOverBLE("UNLATCHED_ANGLE", unlatchedAngle))){
            is Failure -> {
                LOG.d(result.exception.localizedMessage)
                result
            }
            else -> {
                LOG.x("Set unlatched angle result: $result")
                result
            }
        }
    }

    suspend fun setUnlockedAngle(): DataResult<qo8> {
        LOG.x("Setting unlocked angle")
        // Like setLockedAngle, this sends the inherited angleUnlocked field, so that field must
        // hold the intended value first.
        return when(val result = persistentLockConnection.g(lock.setParameterOverBLE("UNLOCKED_ANGLE", angleUnlocked))){
            is Failure -> {
                LOG.d(result.exception.localizedMessage)
                result
            }
            else -> {
                LOG.x("Set unlocked angle result: $result")
                result
            }
        }

    }

    suspend fun setZeroReferenceAngle(): DataResult<qo8>{
        LOG.x("Setting zero reference angle")
        // The zero reference is always written as 0, with no input from the caller.
        return when(val result = persistentLockConnection.g(lock.setParameterOverBLE("ZERO_ANGLE_REFERENCE", 0))){
            is Failure -> {
                LOG.d(result.exception.localizedMessage)
                result
            }
            else -> {
                LOG.x("Set zero reference angle result: $result")
                result
            }
        }
    }
}
