/*
 * Lists houses behind an extra first row that offers to add a new house. getCount, getItem and
 * getView all shift positions by one. With 3 houses there are 4 rows: row 0 is the add row with a
 * null item, and row 2 shows houses.get(1).
 */
package com.bradalia.luna.ui.setup.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bradalia.luna.R;
import com.bradalia.luna.model.House;

import java.util.List;

public class HouseListArrayAdapter extends ArrayAdapter<House> {

    public List<House> houses;
    public FragmentActivity activity;

    /**
     * Constructor
     *
     * @param homes    The list of houses to display
     */
    public HouseListArrayAdapter(FragmentActivity activity, int layoutId, List<House> homes) {
        super(activity, layoutId, homes);
        this.houses = homes;
        this.activity = activity;
        int count = houses.size();
    }

    @Override
    public int getCount() {
        // Add one for the "Add new house" thing we have in the list
        return houses.size() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            final LayoutInflater vi = activity.getLayoutInflater();
            // Every row, house rows included, uses the cell_house_list_add layout, and the
            // layoutId given to the constructor is not read here.
            v = vi.inflate(R.layout.cell_house_list_add, parent, false);


            final ImageView avatar = v.findViewById(R.id.cell_house_icon);
            // The home icon is set only when a row is inflated, and recycled rows keep the icon
            // they already had.
            avatar.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_menu_home));
        }

        final TextView houseNameTextView = v.findViewById(R.id.cell_house_house_name);

        if (position == 0) {
            houseNameTextView.setText(R.string.add_new_house);
        } else {
            final House house = getItem(position);

            // Row 0 is handled by the branch above, so house is null here only if the list itself
            // holds a null.
            if (house != null) {
                houseNameTextView.setText(house.getName());
            }
        }

        return v;
    }

    @Nullable
    @Override
    public House getItem(int position) {
        if (position == 0) {
            return null;
        }

        return houses.get(position - 1);
    }
}
