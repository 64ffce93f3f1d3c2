package com.bradalia.luna.utils.phone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradalia.luna.R;

import java.util.List;

/**
 * The list adapter for displaying a list of countries
 */
public class CountryListAdapter extends BaseAdapter {
    /**
     * Read on each inflate, so setRowLayout only affects rows created after the call; recycled
     * rows keep their old layout.
     */
    private int rowLayoutId = R.layout.country_code_row;
    private Context context;
    private List<Country> countries;
    private LayoutInflater inflater;

    /**
     * Instantiates a country list adapter
     *
     * @param context   the context
     * @param countries the countries
     */
    public CountryListAdapter(Context context, List<Country> countries) {
        this.context = context;
        this.countries = countries;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // countries is held, not copied, so changes to the caller's list show up on the next
        // getCount.
        return countries.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Country country = countries.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            // The row layout must contain a TextView with id row_title; without it titleView is
            // null and setText below fails.
            convertView = inflater.inflate(rowLayoutId, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.row_title);
            convertView.setTag(holder);
        } else {
            // Recycled rows were created above, so their tag is the ViewHolder set there.
            holder = (ViewHolder) convertView.getTag();
        }
        // Bind the data efficiently with the holder.
        holder.titleView.setText(country.getName());
        return convertView;
    }

    /**
     * Set custom row layout
     *
     * @param layoutId a custom layout ID for the list adapter
     */
    public void setRowLayout(int layoutId) {
        rowLayoutId = layoutId;
    }

    /**
     * A view holder for display a country in the list.
     */
    private static class ViewHolder {
        TextView titleView;
    }
}
