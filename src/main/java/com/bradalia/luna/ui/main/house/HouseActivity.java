/*
 * Shows one house, looked up by the id in its Intent among the current user's houses, with the
 * house name as the title over a tab strip and a pager. The pager has a single page, a
 * LockManagerFragment given the house and the optional lock id from the Intent. If no house
 * matches the id, the activity finishes without setting up the title or pager. The loading views
 * are hidden only after the pager and tabs are ready.
 */
package com.bradalia.luna.ui.main.house;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.bradalia.luna.R;
import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.model.House;
import com.bradalia.luna.model.User;
import com.bradalia.luna.ui.main.AbstractNavigationActivity;
import com.google.android.material.tabs.TabLayout;

/**
 * A house: its name over tabs; for now the one tab is the house's locks (LockManagerFragment).
 */
public class HouseActivity extends AbstractNavigationActivity {
    /**
     * These are the Intent keys. The house id is required by onCreate, and the lock id is handed
     * on to the locks page.
     */
    public static final String EXTRA_HOUSE_ID = "house.houseId";
    public static final String EXTRA_LOCK_ID = "house.lockId";
    public static final String EXTRA_DOORBELL_ID = "house.doorbellId";

    public TabLayout tabs;
    public TextView title;
    public ImageButton menuButton;
    public ImageView titleImage;
    public ViewPager pager;
    public View loadingImage;
    public View loadingTabs;

    public House house;

    public static Intent createIntent(Context context, String houseId) {
        return new Intent(context, HouseActivity.class).putExtra(EXTRA_HOUSE_ID, houseId);
    }

    /** Opens the house with the given lock selected. */
    public static Intent createIntent(Context context, String houseId, String lockId) {
        // This builds on the one-argument form, so the house id extra is always present as well.
        return createIntent(context, houseId).putExtra(EXTRA_LOCK_ID, lockId);
    }

    /** Opens the house of the given doorbell. */
    public static Intent createIntent(Context context, String houseId, Doorbell doorbell) {
        // doorbell must be non-null because its ID is read here.
        return createIntent(context, houseId).putExtra(EXTRA_DOORBELL_ID, doorbell.getID());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_activity_house);
        ButterKnife.bind(this);

        // A missing or unknown id gives null here. The return then stops the rest of onCreate,
        // which would dereference house.
        house = User.currentUser().getHouse(getIntent().getStringExtra(EXTRA_HOUSE_ID));
        if (house == null) {
            finish();
            return;
        }
        title.setText(house.getName());
        // This is null when the Intent carried no lock id, and it is passed on to the fragment as
        // is.
        final String lockId = getIntent().getStringExtra(EXTRA_LOCK_ID);
        // BEHAVIOR_SET_USER_VISIBLE_HINT keeps the older fragment lifecycle, in which pages learn
        // they are visible through setUserVisibleHint rather than only the current page being
        // resumed.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // position is ignored because getCount is 1. Each call builds a new fragment, and
                // the adapter calls it only when the fragment manager holds no fragment for that
                // position.
                return LockManagerFragment.newInstance(house, lockId);
            }

            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(R.string.ui_house_tab_locks);
            }
        });
        // setupWithViewPager makes one tab per page, titled from getPageTitle.
        tabs.setupWithViewPager(pager);
        loadingImage.setVisibility(View.GONE);
        loadingTabs.setVisibility(View.GONE);
    }

    public void onHamburgerClick() {
        openNavigationDrawer();
    }

    /** The house menu arrives with the house settings screens. */
    public void onDotsClick() {
    }
}
