/*
 * Shows one doorbell event from the activity feed. The event id comes in the Intent, and the
 * layout's container gets a DoorbellEventDetailFragment for that id, under a toolbar whose
 * navigation icon acts as the back button.
 */
package com.bradalia.luna.ui.main.house.activitylog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.bradalia.luna.R;
import com.bradalia.luna.framework.BaseActivity;
import com.bradalia.luna.ui.main.house.activitylog.doorbelleventdetail.DoorbellEventDetailFragment;

/** A doorbell event of the activity feed: its detail (snapshot, clip and download) under the header toolbar. */
public class CameraEventDetailActivity extends BaseActivity {
    public static final String EXTRA_EVENT_ID = "com.bradalia.luna.extras.eventID";

    public Toolbar toolbar;

    public static Intent createIntent(Context context, String eventID) {
        return new Intent(context, CameraEventDetailActivity.class).putExtra(EXTRA_EVENT_ID, eventID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_event_detail);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        // The fragment is added only on first creation, since after recreation the fragment
        // manager restores the existing one. commitNow attaches it before onCreate returns.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.camera_event_detail_container, DoorbellEventDetailFragment.newInstance(getIntent().getStringExtra(EXTRA_EVENT_ID)))
                    .commitNow();
        }
    }
}
