package com.bradalia.luna.model.entrycode;

import com.bradalia.luna.system.lock.EntryCodeSequenceDriver;
import com.google.gson.annotations.SerializedName;

/**
 * Where an entry code stands between the app, the server and the lock. The server names the states
 * in lower case.
 */
public enum EntryCodeState {
    @SerializedName("created") CREATED,
    @SerializedName("loaded") LOADED,
    @SerializedName("updating") UPDATING,
    @SerializedName("deleting") DELETING,
    @SerializedName("disabling") DISABLING,
    @SerializedName("enabling") ENABLING,
    @SerializedName("disabled") DISABLED,
    @SerializedName("none") NONE;

    /** The state a command leaves a code in: in progress at its intent, settled at its commit. */
    public static EntryCodeState fromStateCommand(EntryCodeSequenceDriver.StateCommand command, String action) {
        EntryCodeState intent;
        switch (command) {
            case ENABLE: intent = ENABLING; break;
            case DISABLE: intent = DISABLING; break;
            case DELETE: intent = DELETING; break;
            case NO_OP: return NONE;
            default: intent = UPDATING; break;
        }
        return EntryCodeSequenceDriver.StateCommandAction.COMMIT.equals(action) ? asCompletedState(intent) : intent;
    }

    /** Where an in-progress state ends once the lock has applied it. */
    public static EntryCodeState asCompletedState(EntryCodeState state) {
        switch (state) {
            case CREATED: case UPDATING: case ENABLING: return LOADED;
            case DISABLING: return DISABLED;
            case DELETING: return NONE;
            default: return state;
        }
    }
}
