/*
 * Shows and extends the list of home Wi-Fi networks stored for one lock. onCreate takes the lock
 * id from the Intent and calls showNetworks, which reads that lock's DeviceNetwork rows and lists
 * their SSIDs. onAddHomeNetwork reads the phone's current Wi-Fi, stores it under the same lock id
 * when it is new, and then lists the networks again.
 */
package com.bradalia.luna.ui.settings.lock.autounlock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bradalia.luna.R;
import com.bradalia.luna.database.DeviceNetwork;
import com.bradalia.luna.framework.BaseActivity;
import com.bradalia.luna.ui.adapters.StringListAdapter;
import com.bradalia.luna.utils.AugustUtils;
import com.bradalia.luna.utils.RxWifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the home Wi-Fi networks auto-unlock knows for a lock, and adds the network the phone is on.
 */
public class AUNetworksActivity extends BaseActivity {
   public Toolbar toolbar;
   public ImageView networkDropArrow;
   public TextView networkPicker;
   public Button addNetworkButton;
   public TextView currentNetworkTitle;
   public RecyclerView networksRecyclerView;
   public TextView networkDetailsText;
   public String deviceId;

   public static Intent createIntent(Context context, String lockId) {
      return new Intent(context, AUNetworksActivity.class).putExtra("com.bradalia.lock_extras_key", lockId);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_au_networks);
      ButterKnife.bind(this);
      setSupportActionBar(toolbar);
      deviceId = getIntent().getStringExtra("com.bradalia.lock_extras_key");
      networksRecyclerView.setLayoutManager(new LinearLayoutManager(this));
      showNetworks();
   }

   public void showNetworks() {
      List<String> names = new ArrayList<>();
      for (DeviceNetwork network : DeviceNetwork.getNetworks(deviceId)) {
         names.add(network.getSSID());
      }
      networksRecyclerView.setAdapter(new StringListAdapter(names, (dialog, view, which, text) -> { }));
   }

   /**
    * The Disposable returned by subscribe is dropped, so the lint warning about an unused result
    * is silenced.
    */
   @SuppressLint("CheckResult")
   public void onAddHomeNetwork() {
      RxWifiManager.getCurrentNetwork(this).subscribe(wifiInfo -> {
         // Every match of AugustUtils.PATTERN_QUOTE is removed from the SSID, and the cleaned name
         // is used both for the duplicate lookup and for the stored row.
         String ssid = AugustUtils.PATTERN_QUOTE.matcher(wifiInfo.getSSID()).replaceAll("");
         // WifiInfo reports a network id of -1 when no network is connected, so nothing is saved
         // then. A network already stored with the same BSSID and cleaned SSID is not saved twice.
         if (wifiInfo.getNetworkId() != -1 && DeviceNetwork.getNetwork(wifiInfo.getBSSID(), ssid) == null) {
            DeviceNetwork network = new DeviceNetwork();
            network.setNetwork(wifiInfo.getBSSID(), ssid, deviceId);
            network.save();
         }
         // The callback has no observeOn, so the list is rebuilt through runOnUiThread to touch
         // the view on the main thread.
         runOnUiThread(this::showNetworks);
      }, e -> networkDetailsText.setText(R.string.au_wizard_4_wifi_please_connect));
   }
}
