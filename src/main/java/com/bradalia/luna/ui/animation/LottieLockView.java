/*
 * Shows a lock's state as a tinted circle drawable and builds the text for the label beneath it.
 * Lock statuses from the model pass through toViewState into a smaller set of view states, and
 * setLockState maps those to one of four colours. The door state set by setDoorState changes only
 * the text from getStateString, never the colour.
 */
package com.bradalia.luna.ui.animation;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.bradalia.ble2.proto.DoorState;
import com.bradalia.luna.R;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.bridge.RemoteLockStatus;

/**
 * The lock circle: shows the lock state as a coloured circle and names it for the label under it.
 */
public class LottieLockView extends LottieAnimationView implements LockViewStateProvider {
    public LockViewState lockState = LockViewState.UNKNOWN;
    public DoorState doorState = DoorState.UNKNOWN;

    public LottieLockView(Context context) {
        super(context);
        init();
    }

    public LottieLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors end here, so the circle is drawn in the unknown colour before any state
     * arrives.
     */
    private void init() {
        setImageResource(R.drawable.ui_lock_circle);
        setLockState(LockViewState.UNKNOWN);
    }

    @Override
    public void setLockState(LockViewState lockState) {
        this.lockState = lockState;
        int color;
        // Connecting, unavailable and unknown states all fall to the default and share the unknown
        // colour.
        switch (lockState) {
            case LOCKED:
            case LOCKING:
            case PENDING_LOCK:
                color = R.color.ui_lock_locked;
                break;
            case UNLOCKED:
            case UNLOCKING:
            case PENDING_UNLOCK:
                color = R.color.ui_lock_unlocked;
                break;
            case AMBIGUOUS_POSITION:
            case AUTHORIZATION_FAILURE:
                color = R.color.ui_lock_problem;
                break;
            default:
                color = R.color.ui_lock_unknown;
        }
        // The colour filter tints the whole circle drawable.
        setColorFilter(ContextCompat.getColor(getContext(), color));
    }

    public void setLockState(Lock.LockStatus status) {
        setLockState(toViewState(status));
    }

    @Override
    public LockViewState getLockState() {
        return lockState;
    }

    /**
     * Stores the value without redrawing; it shows up in the next getStateString call.
     */
    public void setDoorState(DoorState doorState) {
        this.doorState = doorState;
    }

    public void setStateFromRemote(RemoteLockStatus remoteStatus) {
        setLockState(remoteStatus.getLockState());
    }

    /**
     * The lock state's name, followed by the door state when the door state is known.
     */
    @Override
    public String getStateString(Lock.LockStatus status) {
        int res;
        // Text follows the status argument, not the stored lockState, so it can differ from the
        // colour shown.
        switch (toViewState(status)) {
            case LOCKED: res = R.string.ui_lock_state_locked; break;
            case UNLOCKED: res = R.string.ui_lock_state_unlocked; break;
            case LOCKING:
            case PENDING_LOCK: res = R.string.ui_lock_state_locking; break;
            case UNLOCKING:
            case PENDING_UNLOCK: res = R.string.ui_lock_state_unlocking; break;
            // Every connection phase maps to CONNECTED, which reads as connecting.
            case CONNECTED: res = R.string.ui_lock_state_connecting; break;
            case AMBIGUOUS_POSITION: res = R.string.ui_lock_state_ambiguous; break;
            case UNAVAILABLE: res = R.string.ui_lock_state_unavailable; break;
            default: res = R.string.ui_lock_state_unknown;
        }
        String lockText = getContext().getString(res);
        // Open and ajar share one text, and an unknown door adds nothing; for example, SECURE with
        // an ajar door gives the locked text joined with the open text by FORMAT_LOCK_DOOR_STATUS.
        if (doorState == DoorState.OPEN || doorState == DoorState.AJAR) {
            return String.format(FORMAT_LOCK_DOOR_STATUS, lockText, getContext().getString(R.string.ui_door_state_open));
        } else if (doorState == DoorState.CLOSED) {
            return String.format(FORMAT_LOCK_DOOR_STATUS, lockText, getContext().getString(R.string.ui_door_state_closed));
        }
        return lockText;
    }

    /**
     * Needs no view instance; a null status gives UNKNOWN.
     */
    public static LockViewState toViewState(Lock.LockStatus status) {
        if (status == null) {
            return LockViewState.UNKNOWN;
        }
        switch (status) {
            case LOCKED:
            // A secure lock reads as locked, and a pending secure one as a pending lock.
            case SECURE:
                return LockViewState.LOCKED;
            case UNLOCKED:
                return LockViewState.UNLOCKED;
            case LOCKING:
                return LockViewState.LOCKING;
            case UNLOCKING:
                return LockViewState.UNLOCKING;
            case PENDING_LOCKED:
            case PENDING_SECURE:
                return LockViewState.PENDING_LOCK;
            case PENDING_UNLOCKED:
                return LockViewState.PENDING_UNLOCK;
            case CONNECTING:
            case CONNECTED:
            case AUTHORIZING:
            case FETCHING_STATUS:
                return LockViewState.CONNECTED;
            case AMBIGUOUS_POSITION:
                return LockViewState.AMBIGUOUS_POSITION;
            case UNKNOWN:
            case CANCELED:
                return LockViewState.UNKNOWN;
            // Any status not listed above becomes UNAVAILABLE, while UNKNOWN and CANCELED stay
            // unknown.
            default:
                return LockViewState.UNAVAILABLE;
        }
    }
}
