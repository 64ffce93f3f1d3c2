package com.bradalia.luna.utils.phone;

/**
 * Handles the search of the user selected country from all countries.
 */
public interface CountrySearchListener {

    /**
     * Searches for the user's selected country
     *
     * @param listAdapter
     * @param text
     */
    void search(CountryListAdapter listAdapter, String text);
}
