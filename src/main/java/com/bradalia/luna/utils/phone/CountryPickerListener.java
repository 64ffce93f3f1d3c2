package com.bradalia.luna.utils.phone;

/**
 * A country selected listener
 */
public interface CountryPickerListener {

    /**
     * Called when the user selects a country
     *
     * @param country
     */
    void onSelectCountry(Country country);
}
