/*
 * Hosts either the alarm access schedule screen or the alarm access level screen, chosen by an
 * intent extra, in one container. Both screens get the same user and hub arguments. Back presses,
 * from the system or from onBackClicked, go through a view model scoped to the activity as a
 * BackPressed event. The screen answers with BackPressHandled and its hasChanges flag.
 * onBackAnswered then finishes at once or asks whether to save, and Save is sent back to the
 * screen as SaveClicked.
 */
package com.bradalia.luna.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.bradalia.luna.R;
import com.bradalia.luna.database.dao.DeviceCapabilityDao;
import com.bradalia.luna.ui.settings.accessManagement.alarmAccessLevel.view.AlarmAccessLevelFragment;
import com.bradalia.luna.ui.settings.accessManagement.alarmAccessLevel.view.AlarmAccessLevelFragmentArgs;
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.view.AlarmAccessScheduleFragment;
import com.bradalia.luna.ui.settings.accessManagement.viewmodel.AccessControlBaseViewModel;
import com.bradalia.luna.ui.settings.accessManagement.viewmodel.AccessControlBaseViewModel.AccessControlEvent;
import com.bradalia.luna.ui.settings.accessManagement.viewmodel.AccessControlBaseViewModelFactory;

import javax.inject.Inject;

import butterknife.ButterKnife;

/**
 * Hosts a screen of a user's access to a device (a user's access level or schedule on an alarm hub). Back, from
 * the bar or the system, first asks the screen whether it has unsaved changes; if so the user
 * chooses to save them or leave without.
 */
public class AccessManagementActivity extends AppCompatActivity {
    private static final String EXTRA_USER_ID = "user_id";
    private static final String EXTRA_ALARM_HUB_ID = "alarm_hub_id";
    /**
     * When this flag is true, onCreate hosts the schedule fragment. When it is absent or false, it
     * hosts the level fragment.
     */
    private static final String EXTRA_SCHEDULE = "schedule";

    CoordinatorLayout coordinatorLayout;
    TextView actionBarTitle;
    ImageButton actionBarButton;
    ImageButton deleteUserButton;
    /** Device capabilities, for the lock access screens. */
    @Inject
    DeviceCapabilityDao deviceCapabilityDao;

    private AccessControlBaseViewModel sharedViewModel;

    public static Intent createAlarmAccessLevelIntent(Context context, String userId, String alarmHubId) {
        return new Intent(context, AccessManagementActivity.class).putExtra(EXTRA_USER_ID, userId).putExtra(EXTRA_ALARM_HUB_ID, alarmHubId);
    }

    public static Intent createAlarmAccessScheduleIntent(Context context, String userId, String alarmHubId) {
        // This is the level intent plus the schedule flag, so the user and hub extras stay
        // identical for both screens.
        return createAlarmAccessLevelIntent(context, userId, alarmHubId).putExtra(EXTRA_SCHEDULE, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access_management);
        ButterKnife.bind(this);
        // The view model is stored in this activity's ViewModelStore. It survives configuration
        // changes, and every lookup of the same class through this activity's store returns this
        // instance.
        sharedViewModel = new ViewModelProvider(this, new AccessControlBaseViewModelFactory()).get(AccessControlBaseViewModel.class);
        // Observing with the activity as lifecycle owner delivers events only while it is started.
        // Events other than BackPressHandled are ignored here.
        sharedViewModel.getEvents().observe(this, event -> {
            if (event instanceof AccessControlEvent.BackPressHandled) {
                onBackAnswered(((AccessControlEvent.BackPressHandled) event).getHasChanges());
            }
        });
        // The callback is enabled from the start, so it takes every system back press. The
        // activity then leaves only through onBackAnswered.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBackClicked();
            }
        });
        // After recreation the fragment manager restores the hosted fragment itself. Adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = getIntent().getBooleanExtra(EXTRA_SCHEDULE, false) ? new AlarmAccessScheduleFragment() : new AlarmAccessLevelFragment();
            // The schedule fragment is built with the level fragment's argument class too, so both
            // read the same userId and alarmHubId keys.
            fragment.setArguments(new AlarmAccessLevelFragmentArgs.Builder(getIntent().getStringExtra(EXTRA_USER_ID),
                    getIntent().getStringExtra(EXTRA_ALARM_HUB_ID)).build().toBundle());
            // commitNow attaches the fragment before onCreate returns rather than on a later
            // frame.
            getSupportFragmentManager().beginTransaction().replace(R.id.access_management_container, fragment).commitNow();
        }
    }

    /**
     * This does not finish the activity; it only asks the hosted screen, which answers through the
     * events observed in onCreate.
     */
    void onBackClicked() {
        sharedViewModel.sendEvent(AccessControlEvent.BackPressed.INSTANCE);
    }

    /**
     * Without changes the activity finishes at once. With changes, Save sends SaveClicked and
     * leaves the activity open, Discard finishes it, and dismissing the dialog leaves the screen
     * as it was.
     */
    private void onBackAnswered(boolean hasChanges) {
        if (!hasChanges) {
            finish();
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.accessmanagement_unsaved_changes)
                .setPositiveButton(R.string.accessmanagement_save, (dialog, which) -> sharedViewModel.sendEvent(AccessControlEvent.SaveClicked.INSTANCE))
                .setNegativeButton(R.string.accessmanagement_discard, (dialog, which) -> finish())
                .show();
    }
}
