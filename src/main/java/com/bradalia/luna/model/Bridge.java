package com.bradalia.luna.model;

/**
 * The Wi-Fi bridge that operates a lock remotely.
 */
public class Bridge {
    public String _id;
    public String deviceModel;
    public boolean hyperBridge;

    public String getID() {
        return _id;
    }
}
