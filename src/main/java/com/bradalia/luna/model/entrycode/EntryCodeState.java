package com.bradalia.luna.model.entrycode;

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
    @SerializedName("none") NONE
}
