/*
 * Bus event signalling that the user became available, logged out, or that data should be
 * refreshed.
 */
package com.bradalia.luna.utils.busEvents;

public class UserEvent {

    public enum Type {
        AVAILABLE,
        LOGOUT,
        REFRESH_DATA,
    }

    public Type type;

    public UserEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
