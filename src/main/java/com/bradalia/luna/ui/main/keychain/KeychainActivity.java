/*
 * Lists the houses from the local store, one row per house, showing its name and its locks' names
 * joined by commas; tapping a row opens HouseActivity for that house. The list is rebuilt with a
 * new adapter at creation and after each sync. A sync runs on a swipe, or at start when the Intent
 * asks for one. Its result is observed on the main thread and tied to the activity through
 * Rx.autoDispose. When there are no houses, the empty layout is shown.
 */
package com.bradalia.luna.ui.main.keychain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bradalia.luna.R;
import com.bradalia.luna.database.DatabaseSyncService;
import com.bradalia.luna.model.House;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.promt.promo.PromoHelperImpl;
import com.bradalia.luna.promt.promo.PromoKey;
import com.bradalia.luna.ui.main.AbstractNavigationActivity;
import com.bradalia.luna.ui.main.house.HouseActivity;
import com.bradalia.luna.ui.setup.reskin.AddDeviceActivityReskinned;
import com.bradalia.luna.utils.rx.Rx;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import butterknife.ButterKnife;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's houses, each with its locks, from the local store. A swipe syncs them with
 * the server; with none, the empty layout offers to set up a device.
 */
public class KeychainActivity extends AbstractNavigationActivity {
    /**
     * This is a boolean extra. When absent it reads as false, so the flags form of createIntent
     * opens without a sync.
     */
    public static final String EXTRA_SYNC = "com.bradalia.luna.keychain_sync";

    public RecyclerView houseList;
    public SwipeRefreshLayout swipeRefreshLayout;
    public ViewGroup emptyKeychainLayout;
    public CoordinatorLayout coordinator;

    public static Intent createIntent(Context context, int... flags) {
        Intent intent = new Intent(context, KeychainActivity.class);
        // Each flag is OR-ed into the Intent's flags, and with no flags given none are added.
        for (int flag : flags) {
            intent.addFlags(flag);
        }
        return intent;
    }

    /**
     * @param sync true when the caller has just changed the account's devices, so the keychain
     *             syncs as it opens.
     */
    public static Intent createIntent(Context context, boolean sync) {
        return new Intent(context, KeychainActivity.class).putExtra(EXTRA_SYNC, sync);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keychain);
        ButterKnife.bind(this);
        houseList.setLayoutManager(new LinearLayoutManager(this));
        swipeRefreshLayout.setOnRefreshListener(this::sync);
        // The houses are shown from the store first, so the list appears before any sync finishes.
        showHouses();
        if (getIntent().getBooleanExtra(EXTRA_SYNC, false)) {
            // setRefreshing does not fire the refresh listener, so the spinner is turned on here
            // by hand and sync is called directly.
            swipeRefreshLayout.setRefreshing(true);
            sync();
        }
    }

    public void sync() {
        DatabaseSyncService.performSync(getLifecycle(), this, DatabaseSyncService.SYNC_ALL)
                .observeOn(AndroidSchedulers.mainThread())
                .as(Rx.autoDispose(this))
                .subscribe((what, error) -> {
                    // This runs on success and failure alike. The spinner stops and the list
                    // reloads from the store either way, so a failed sync still shows what was
                    // stored, and only an error adds the snackbar.
                    swipeRefreshLayout.setRefreshing(false);
                    showHouses();
                    if (error != null) {
                        Snackbar.make(coordinator, R.string.common_try_again_error, Snackbar.LENGTH_LONG).show();
                    }
                });
    }

    /** The houses of the stored locks, in the order they are stored. */
    public void showHouses() {
        List<House> houses = House.getAll();
        // A new adapter is made each time, so the rows always match the list House.getAll returned
        // at that moment.
        houseList.setAdapter(new HouseAdapter(houses));
        emptyKeychainLayout.setVisibility(houses.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** No developer screen is present yet. */
    public void onDeveloperClicked(FloatingActionButton button) {
    }

    public void onAddDeviceClick() {
        startActivity(new Intent(this, AddDeviceActivityReskinned.class));
    }

    public void onAirbnbClick() {
        new PromoHelperImpl().showAirbnbPromo(this, PromoKey.AIRBNB_CONNECT);
    }

    public class HouseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final List<House> houses;

        public HouseAdapter(List<House> houses) {
            this.houses = houses;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false);
            // The subclass is anonymous because RecyclerView.ViewHolder is abstract, and the row's
            // views are looked up by id on each bind.
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            House house = houses.get(position);
            List<String> lockNames = new ArrayList<>();
            // A house with no locks gets an empty second line.
            for (Lock lock : house.getLocks()) {
                lockNames.add(lock.getName());
            }
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(house.getName());
            ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(TextUtils.join(", ", lockNames));
            // The listener is set again on every bind because a recycled row still holds the
            // previous house's listener. The lambda captures this row's house.
            holder.itemView.setOnClickListener(
                    v -> startActivity(HouseActivity.createIntent(KeychainActivity.this, house.getID())));
        }

        @Override
        public int getItemCount() {
            return houses.size();
        }
    }
}
