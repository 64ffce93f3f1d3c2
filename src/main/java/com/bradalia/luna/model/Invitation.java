package com.bradalia.luna.model;

/**
 * A person invited to a device by phone number who has no account yet.
 */
public class Invitation {
    public String Name;
    public String PhoneNo;

    public String getPhoneNumber() {
        return PhoneNo;
    }
}
