/*
 * A dialog that lists countries for a phone number, filtered as the user types. Its adapter,
 * search listener and pick listener come through setters before it is shown, as ofAllCountries
 * sets them; onCreateView wires a search field, whose edits make the search listener refill the
 * adapter's shown list from its full list, and a list whose taps pass the country at that position
 * of shown to the pick listener.
 */
package com.bradalia.luna.utils.phone;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.bradalia.luna.R;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** A dialog listing the countries to choose a phone number's country from, with a search field. */
public class CountryPicker extends DialogFragment {
    private MyCountryListAdapter adapter;
    private CountrySearchListener searchListener;
    private CountryPickerListener listener;

    /**
     * The title goes in the arguments bundle, which the framework keeps across recreation;
     * onCreateView reads it back.
     */
    public static CountryPicker newInstance(String title) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString("title", title);
        picker.setArguments(args);
        return picker;
    }

    /**
     * The picker over every country, sorted by name, with its search; the listener gets the
     * country chosen, then the picker closes.
     */
    public static CountryPicker ofAllCountries(Context context, CountryPickerListener listener) {
        CountryPicker picker = newInstance(context.getString(R.string.select_country));
        List<Country> allCountries = getAllCountries(context);
        // String.compareTo orders by character code and case, not by the locale's collation.
        Collections.sort(allCountries, (country, t1) -> country.getName().compareTo(t1.getName()));
        picker.setCountryListAdapter(new MyCountryListAdapter(context, allCountries));
        SearchListener searchListener = new SearchListener();
        searchListener.context = context;
        picker.setCountrySearchListener(searchListener);
        // setRowLayout goes to the adapter, so it must follow setCountryListAdapter.
        picker.setRowLayout(R.layout.country_code_row);
        // Wraps the caller's listener so the picker dismisses itself right after passing the
        // country on.
        picker.setListener(country -> {
            listener.onSelectCountry(country);
            picker.dismiss();
        });
        return picker;
    }

    /** Every country that has phone numbers, named in the phone's language. */
    public static List<Country> getAllCountries(Context context) {
        // Names are shown in the first locale of the configuration, the user's preferred language.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        List<Country> countries = new ArrayList<>();
        // The supported regions are two-letter region codes in an unordered set, hence the sort in
        // ofAllCountries.
        for (String region : PhoneNumberUtil.getInstance().getSupportedRegions()) {
            Country country = new Country();
            country.setCode(region);
            // A Locale with only a region gives the country's display name, e.g. DE as Germany in
            // English and Deutschland in German.
            country.setName(new Locale("", region).getDisplayCountry(locale));
            countries.add(country);
        }
        return countries;
    }

    public void setCountryListAdapter(MyCountryListAdapter adapter) {
        this.adapter = adapter;
    }

    public void setCountrySearchListener(CountrySearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public void setRowLayout(int layoutId) {
        adapter.setRowLayout(layoutId);
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (adapter == null) {
            // Recreated by the system without the adapter and listeners its creator set; close it.
            dismiss();
            return null;
        }
        // getDialog is non-null only when the fragment is shown as a dialog, which this line
        // needs.
        getDialog().setTitle(requireArguments().getString("title"));
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText search = new EditText(requireContext());
        ListView list = new ListView(requireContext());
        layout.addView(search);
        layout.addView(list);
        list.setAdapter(adapter);
        // Positions index shown, the list the search refills, so a tap after filtering maps to the
        // country on that row.
        list.setOnItemClickListener((parent, view, position, id) -> listener.onSelectCountry(adapter.shown.get(position)));
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit refilters from the full list, so deleting characters widens the
                // results again.
                searchListener.search(adapter, s.toString());
            }
        });
        return layout;
    }

    /** The list of countries, showing those whose name holds the search text. */
    public static class MyCountryListAdapter extends CountryListAdapter {
        /**
         * all keeps every country in the order given; shown is the subset on screen, handed to the
         * superclass as its data.
         */
        final List<Country> all;
        final List<Country> shown;

        public MyCountryListAdapter(Context context, List<Country> countries) {
            this(context, countries, new ArrayList<>(countries));
        }

        private MyCountryListAdapter(Context context, List<Country> all, List<Country> shown) {
            super(context, shown);
            this.all = all;
            this.shown = shown;
        }
    }

    /** Narrows the list to the countries whose name holds the text, in the phone's language. */
    public static class SearchListener implements CountrySearchListener {
        public Context context;

        @Override
        public void search(CountryListAdapter listAdapter, String text) {
            // The cast holds only for MyCountryListAdapter, as ofAllCountries pairs the two.
            MyCountryListAdapter adapter = (MyCountryListAdapter) listAdapter;
            Locale locale = context.getResources().getConfiguration().getLocales().get(0);
            adapter.shown.clear();
            for (Country country : adapter.all) {
                // Case-insensitive substring match in the user's locale: ger keeps Germany,
                // Algeria, Niger and Nigeria; empty text keeps every country.
                if (country.getName().toLowerCase(locale).contains(text.toLowerCase(locale))) {
                    adapter.shown.add(country);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
}
