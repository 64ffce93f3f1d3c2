package com.bradalia.ble2;

import com.bradalia.ble2.exceptions.BluetoothException;
import com.bradalia.ble2.exceptions.BluetoothTimeoutException;
import com.bradalia.ble2.proto.DoorState;
import com.bradalia.ble2.proto.LockState;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used whenever we send a "Lock" or "Unlock" command to the lock over Bluetooth.
 */
public class OperateLockResponseListener implements AugustBluetoothAgent.Listener, AugustBluetoothConnection.ResponseCallback {
    private final static Logger logger = LoggerFactory.getLogger(OperateLockResponseListener.class);

    private AugustBluetoothAgent agent;
    private LockAction lockAction;
    private LockState lockState;
    private LockActionResult.ResultCallback callback;
    /**
     * The state moves from WaitingForLockActionResponse, optionally through
     * WaitingForLockStateResponse, to Finished, and never goes back.
     */
    private OperationState state = OperationState.WaitingForLockActionResponse;
    private LockActionResult lastResult;

    public OperateLockResponseListener(AugustBluetoothAgent agent,
                                       LockAction lockAction,
                                       LockActionResult.ResultCallback callback) {
        if (agent == null) {
            throw new IllegalArgumentException("bluetoothAgent cannot be null in constructor for OperateLockResponseListener");
        }

        if (lockAction == null) {
            throw new IllegalArgumentException("lockAction cannot be null in constructor for OperateLockResponseListener");
        }

        this.agent = agent;
        // The listener is registered on construction. It is removed in finishWith, or by a later
        // disconnect or lock-state callback once Finished.
        this.agent.addListener(this);
        this.lockAction = lockAction;
        this.callback = callback;
    }

    /**
     * Logs the result of our attempt to get the lock state.  If we were successful at getting the
     * lock state, then we check to see if the result is the correct value for our expect lockAction.
     *
     * If so, we can conclude that our original operation actually succeeded.
     *
     * @param jsonResponse response to our GetLockState message
     * @param e possible exception that was thrown
     */
    private void handleLockStateResponse(JSONObject jsonResponse, BluetoothException e) {
        if (jsonResponse != null) {
            try {
                JSONObject payload = jsonResponse.getJSONObject("payload");
                lockState = LockState.fromString(payload.getString("value"));

                if (isLockStateSuccessful(lockState)) {
                    logger.warn("Lock state {} means that lock action {} was probably successful.", lockState, lockAction);
                    // The position matches, but the operate command had failed, so success is
                    // qualified as needing calibration.
                    finishWith(new LockActionResult("SUCCESS_NEEDS_CALIBRATION", lastResult != null ? lastResult.errorString : "UNKNOWN_ERROR"));
                } else {
                    logger.warn("The lock state is currently {}. This means that lock action {} failed.", lockState, lockAction);
                    // The error from the failed operate command, saved in handleCommandFailure, is
                    // reported in preference to a generic error.
                    finishWith(new LockActionResult("FAILED", lastResult != null ? lastResult.errorString : "UNKNOWN_ERROR"));
                }
            } catch (Exception parseException) {
                logger.error("Failed to process response to getLockState", parseException);
                finishWith(new LockActionResult("FAILED", "NO_OPERATE_COMMAND_RESPONSE_ERROR"));
            }
        } else {
            finishWith(new LockActionResult("FAILED", "NO_LOCK_STATUS_ERROR"));
        }
    }

    /**
     * Logs the result of our attempt to send an "Operate" command to the lock.  Will confirm whether the
     * lock believes it was able to successfully move to the specified position.
     *
     * @param jsonResponse response to our operate lock command
     * @param e possible exception that was thrown
     */
    private void handleOperateResponse(JSONObject jsonResponse, BluetoothException e) {
        if (jsonResponse != null) {
            try {
                JSONObject payload = jsonResponse.getJSONObject("payload");
                String errorStatus = payload.getString("error");

                // Only COMM_SUCCESS counts as success. Any other error string goes to a lock-state
                // check rather than finishing at once.
                if (errorStatus.equals("COMM_SUCCESS")) {
                    logger.info("The lock operation {} was successful.", lockAction);
                    finishWith(new LockActionResult("SUCCESS_NO_ISSUES", ""));
                } else {
                    logger.warn("A failure of type {} occurred while operating the lock. This often means that" +
                            " something impeded the lock from moving to the desired position", errorStatus);
                    handleCommandFailure(new LockActionResult("FAILED", errorStatus));
                }
            } catch (Exception exception) {
                logger.error("Failed to parse response to command {}", lockAction, exception);
                finishWith(new LockActionResult("FAILED", "NO_OPERATE_COMMAND_RESPONSE_ERROR"));
            }
        } else {
            logger.warn("An exception {} means that the firmware failed to respond to the command {}", e.getClass(), lockAction);

            // After a timeout the bolt may still have moved, so the lock state is checked. Any
            // other exception fails immediately.
            if (e instanceof BluetoothTimeoutException) {
                handleCommandFailure(new LockActionResult("FAILED", "TIMEOUT"));
            } else {
                finishWith(new LockActionResult("FAILED", "UNKNOWN_ERROR"));
            }
        }
    }

    @Override
    public void onDisconnected(AugustBluetoothAgent agent) {
        // A disconnect while waiting leaves the listener registered and produces no result.
        switch (state) {
            case WaitingForLockActionResponse:
            case WaitingForLockStateResponse:
                break;

            case Finished:
                this.agent.removeListener(this);
                break;

            default:
                logger.error("Unrecognized OperateLockResponseListener.state {} inside onDisconnected", state);
                break;
        }
    }

    @Override
    public void onDoorAndLockStateChanged(DoorState doorState, LockState lockState) {
        onDoorStateChanged(doorState);
        onLockStateChanged(lockState);
    }

    @Override
    public void onDoorStateChanged(DoorState doorState) {
        logger.debug("received DoorState {} in OperateLockResponseListener - ignoring", doorState);
    }

    @Override
    public void onLockStateChanged(LockState lockState) {
        switch (state) {
            case WaitingForLockActionResponse:
            case WaitingForLockStateResponse:
                if (this.lockState != null) {
                    logger.warn("Got another lockState packet from the lock.  Previously, the lockState was {}, " +
                            "Now the lockState is {}", this.lockState, lockState);
                }

                // The latest notified state wins. handleCommandFailure uses it in place of an
                // explicit query.
                this.lockState = lockState;
                break;

            case Finished:
                logger.error("onLockStateChanged called while in lock state {}", state);
                agent.removeListener(this);
                break;

            default:
                logger.error("Unrecognized OperateLockResponseListener.state {} inside onLockStateChanged", state);
                break;
        }
    }

    @Override
    public void onResponse(JSONObject jsonResponse, BluetoothException e) {
        switch (state) {
            case WaitingForLockActionResponse:
                handleOperateResponse(jsonResponse, e);
                break;

            case WaitingForLockStateResponse:
                handleLockStateResponse(jsonResponse, e);
                break;

            case Finished:
                logger.error("onResponse called while in lock state {}. This should never happen", state);
                break;

            default:
                logger.error("Unrecognized OperateLockResponseListener.state {} inside onResponse", state);
                break;
        }
    }

    /**
     * Called when we fail to get a proper response from the "Operate" command.
     *
     * If we've received a LockState packet, then we can immediately figure out whether the
     * "Operate" command actually worked.
     *
     * If we haven't received any LockState update, we then try to manually
     * send a request to the lock to determine if the lock is locked or unlocked.
     *
     *
     * @param lastResult whatever error message we got back from the Gatt layer or the lock
     */
    private void handleCommandFailure(LockActionResult lastResult) {
        // A state already pushed by the lock settles the outcome without another round trip.
        if (lockState != null) {
            // We got an update about the lock. Use this to figure out what happened and stop any more processing
            if (isLockStateSuccessful(lockState)) {
                logger.warn("Lock state {} means that the lock action {} was successful. " +
                        "But the firmware is acting weird and may need calibration.", lockState, lockAction);
                finishWith(new LockActionResult("SUCCESS_NEEDS_CALIBRATION", lastResult.errorString));
            } else {
                logger.warn("Lock state {} means that the lock action {} failed.", lockState, lockAction);
                finishWith(new LockActionResult("FAILED", lastResult.errorString));
            }
        } else {
            try {
                logger.info("Even though we didn't get a response to command {}, it's still possible" +
                        " that the action {} was successful.  Now querying the state of the lock to see", lockAction);

                // The state is changed before sending, so the reply is routed to
                // handleLockStateResponse.
                state = OperationState.WaitingForLockStateResponse;
                // This is kept so its error string can be reported if the queried state shows
                // failure.
                this.lastResult = lastResult;
                agent.sendGetLockState(this);
            } catch (BluetoothException e) {
                logger.error("Failed to send command Get Lock State", e);
                finishWith(new LockActionResult("FAILED", "NO_LOCK_STATUS_ERROR"));
            }
        }
    }

    /**
     * Broad-cast the final result to the listener of our command and perform any last-minute cleanup
     */
    private void finishWith(LockActionResult result) {
        // Only the first result reaches the callback. Later calls are logged and ignored.
        if (state.equals(OperationState.Finished)) {
            logger.warn("Attempting to set result = {} after the lock action {} is already finished", result, lockAction);
        } else {
            logger.info("Finishing action {} with result {}", lockAction, result);

            state = OperationState.Finished;
            // The listener is removed before the callback runs, so nothing the callback triggers
            // re-enters this listener.
            agent.removeListener(this);

            if (callback != null) {
                callback.onLockActionResult(lockAction, result);
            }
        }
    }

    /**
     * Checks the current state of the lock and see if the result is what we expect for the type of lockAction
     *
     * For example, if our lockAction is unlock and the lock state is Unlocked, then we can conclude that the
     * lockAction = success
     *
     * @param lockStateToCheck current state of the lock
     * @return true if the current lockState matches the expected lockState assuming the lockAction was successful
     */
    private boolean isLockStateSuccessful(LockState lockStateToCheck) {
        // Only LOCK and UNLOCK have an expected end state. Any other action counts as not
        // successful.
        switch (lockAction) {
            case LOCK:
                return lockStateToCheck.equals(LockState.Locked);

            case UNLOCK:
                return lockStateToCheck.equals(LockState.Unlocked);

            default:
                logger.error("Unrecognized lockAction {} inside isLockStatusSucceess", lockAction);
                return false;
        }
    }

    private enum OperationState {
        WaitingForLockActionResponse,
        WaitingForLockStateResponse,
        Finished
    }}
