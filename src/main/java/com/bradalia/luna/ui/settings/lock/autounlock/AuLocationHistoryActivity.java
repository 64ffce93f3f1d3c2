/*
 * Builds a read-only list of a lock's auto-unlock events: each UserLocation stored for the lock id
 * in the Intent becomes one text row in a RecyclerView.
 */
package com.bradalia.luna.ui.settings.lock.autounlock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bradalia.luna.R;
import com.bradalia.luna.database.UserLocation;
import com.bradalia.luna.framework.BaseActivity;
import com.bradalia.luna.ui.adapters.StringListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists what auto-unlock recorded for a lock (arrivals, departures, suspensions), with their times.
 */
public class AuLocationHistoryActivity extends BaseActivity {
   public Toolbar toolbar;
   public RecyclerView historyRecyclerView;

   public static Intent createIntent(Context context, String lockId) {
      return new Intent(context, AuLocationHistoryActivity.class).putExtra("com.bradalia.lock_extras_key", lockId);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_au_location_history);
      ButterKnife.bind(this);
      setSupportActionBar(toolbar);
      List<String> rows = new ArrayList<>();
      for (UserLocation location : UserLocation.getLocationsForDevice(getIntent().getStringExtra("com.bradalia.lock_extras_key"))) {
         // Each row holds the timestamp's date and time, each in the user's locale format and
         // separated by one space, then two spaces and the action's localized text. The time
         // format follows the phone's 12- or 24-hour setting. With no events the list is empty,
         // and tapping a row does nothing.
         rows.add(DateFormat.getDateFormat(this).format(location.timestamp) + " " + DateFormat.getTimeFormat(this).format(location.timestamp)
                 + "  " + location.actionTaken.getLocalizedString(this));
      }
      historyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
      historyRecyclerView.setAdapter(new StringListAdapter(rows, (dialog, view, which, text) -> { }));
   }
}
