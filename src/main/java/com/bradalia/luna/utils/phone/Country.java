package com.bradalia.luna.utils.phone;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
 * Bean filled through setters; both fields stay null until set.
 */
public class Country {
    private String name;
    private String code;

    public Country() {
    }

    /**
     * Gets the country code.
     *
     * @return the country code
     */
    public String getCode() {
        return code;
    }

    /**
     * Gets a formatted string example of a phone number given the country.
     *
     * @return a formatted string example of a phone number given the country.
     */
    public String getFormattedExample() {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        // code must be a region code such as "US" for an example to be found; the NATIONAL format
        // leaves out the country calling code.
        Phonenumber.PhoneNumber phoneNumber = phoneUtil.getExampleNumber(code);
        return phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
    }

    /**
     * Gets the country name.
     *
     * @return the name of the country
     */
    public String getName() {
        return name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }
}
