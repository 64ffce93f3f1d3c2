package com.bradalia.luna.model.augustaccess;

/**
 * A partner service that can be given access to a house.
 */
public class AugustAccessPartner {
    public String partnerID;
    public String name;
}
