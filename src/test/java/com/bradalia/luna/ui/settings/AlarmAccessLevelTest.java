/*
 * setUp logs bob and then ann in to StandInApiServer, makes ann current and gives her house "Home"
 * with hub "HUB-3", on which bob is a "user". Each test builds AccessManagementActivity with
 * either the access-level Intent or the schedule Intent for a user on that hub. On the level
 * screen, rows 0, 1 and 2 carry a checkmark image. Tests click rows, run ComposeUi.settle until
 * the screen reacts, and read the result from the server's hub JSON. The schedule tests reach the
 * fragment's view model and send it date events directly. stop clears the server, the current user
 * and both injector graphs.
 */
package com.bradalia.luna.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bradalia.luna.Injector;
import com.bradalia.luna.R;
import com.bradalia.luna.alarms.AlarmHubJobsTest;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.model.User;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.network.http.AugustAPIRestAdapter;
import com.bradalia.luna.orchestra.ComposeUi;
import com.bradalia.luna.orchestra.util.recycler.ListItemEvent;
import com.bradalia.luna.orchestra.util.recycler.ListItemModel;
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model.AccessSchedule;
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model.AlarmAccessScheduleDate;
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model.AlarmAccessScheduleItemIdentifier;
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model.AlarmAccessScheduleListItemData;
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model.AlarmAccessScheduleTime;
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model.TemporaryRule;
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.view.AlarmAccessScheduleFragment;
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.viewmodel.AlarmAccessScheduleViewModel;
import com.bradalia.luna.utils.viewmodel.ViewModelEventSource;
import com.bradalia.standin.StandInApiServer;
import com.google.gson.JsonObject;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/**
 * A user's access level and schedule on an alarm hub, changed by an owner through
 * AccessManagementActivity against the API stand-in; the access-level options each viewer gets;
 * unsaved changes asked about on back; a schedule ending before it starts refused.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmAccessLevelTest {
    private StandInApiServer server;
    /**
     * ann and bob hold user ids returned by login, not names.
     */
    private String ann;
    private String bob;
    private String hubId;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        server = new StandInApiServer();
        Prefs.setApiRoot(server.url());
        bob = AugustAPIClient.login("email:bob@example.org", "secret").blockingGet().get("userId").getAsString();
        ann = AugustAPIClient.login("email:ann@example.org", "secret").blockingGet().get("userId").getAsString();
        // Ann logs in last, but the current user is still set explicitly; the tests act as her
        // unless they switch.
        User.setCurrentUser(new User(ann));
        String houseId = AugustAPIRestAdapter.getAugustAPI().createHouse(Collections.<String, Object>singletonMap("name", "Home")).blockingGet().HouseID;
        hubId = AlarmHubJobsTest.hubIn(houseId, "HUB-3");
        // Bob starts as "user", which is why his checkmark is on row 1 when the owner first opens
        // his level.
        AugustAPIRestAdapter.getAugustAPI().setHubUserType(hubId, bob, "user").blockingGet();
    }

    @After
    public void stop() {
        server.stop();
        // Otherwise the next test would start with ann still current.
        User.setCurrentUser(null);
        // the graphs are process-wide: the next test's app builds its own
        Injector.backgroundComponent = null;
        Injector.foregroundComponent = null;
    }

    @Test
    public void anOwnerMakesAGuestAnOwnerOfTheHub() throws Exception {
        // Ann, the owner, opens bob's level.
        AppCompatActivity screen = open(bob);
        RecyclerView rows = rows(screen);
        assertEquals(View.VISIBLE, checkmark(rows, 1));
        rows.getChildAt(0).performClick();
        ComposeUi.settle();
        assertEquals(View.VISIBLE, checkmark(rows, 0));
        screen.findViewById(R.id.saveButton).performClick();
        // Saving goes through the server before the screen finishes, so this settles up to 100
        // times waiting for that.
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            ComposeUi.settle();
        }
        assertTrue(screen.isFinishing());
        assertEquals("superuser", userType(bob));
    }

    @Test
    public void theOptionsFollowBothUsersAccess() throws Exception {
        // Ann viewing herself: her own owner row is checked, row 1 can't be chosen and no save
        // button shows. The button is looked up from the list's parent view.
        RecyclerView own = rows(open(ann));
        assertEquals(View.VISIBLE, checkmark(own, 0));
        assertFalse(own.getChildAt(1).isClickable());
        assertEquals(View.GONE, ((View) own.getParent()).findViewById(R.id.saveButton).getVisibility());

        // Bob, a "user", viewing ann sees her as owner but can't choose row 2.
        User.setCurrentUser(new User(bob));
        RecyclerView asGuest = rows(open(ann));
        assertEquals(View.VISIBLE, checkmark(asGuest, 0));
        assertFalse(asGuest.getChildAt(2).isClickable());

        User.setCurrentUser(new User(ann));
        // Back as the owner, ann can choose row 2 for bob.
        assertTrue(rows(open(bob)).getChildAt(2).isClickable());
    }

    @Test
    public void unsavedChangesAreAskedAboutOnBack() throws Exception {
        AppCompatActivity unchanged = open(bob);
        // Called only to wait until the rows have loaded; with nothing changed, back finishes at
        // once.
        rows(unchanged);
        unchanged.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(unchanged.isFinishing());

        AppCompatActivity changed = open(bob);
        // Choosing row 2 is an unsaved change, so back shows a dialog and leaves the screen open.
        rows(changed).getChildAt(2).performClick();
        ComposeUi.settle();
        changed.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(changed.isFinishing());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The negative button closes the screen without saving: bob is still "user" on the server.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ComposeUi.settle();
        assertTrue(changed.isFinishing());
        assertEquals("user", userType(bob));
    }

    @Test
    public void anOwnerGivesAGuestATemporarySchedule() throws Exception {
        AppCompatActivity screen = openSchedule();
        // Row 1 is the temporary schedule; choosing it makes items().get(1) a temporary rule
        // below.
        rows(screen).getChildAt(1).performClick();
        ComposeUi.settle();
        AlarmAccessScheduleViewModel model = scheduleModel(screen);
        ListItemModel<AlarmAccessScheduleItemIdentifier, AlarmAccessScheduleListItemData> temporary = model.getScheduleLiveData().getValue().getState().items().get(1);
        // For example, a start at 10:00 on one day gives an end at 10:00 seven days later.
        DateTime end = rule(temporary).getStartTime().plusDays(7);
        // The END_DATE change goes straight to the view model, rather than through a date picker.
        model.updateItem(temporary, new ListItemEvent.ValueChanged<>(temporary.getIdentifier(), end, AlarmAccessScheduleDate.END_DATE));
        screen.findViewById(R.id.saveButton).performClick();
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            ComposeUi.settle();
        }
        JsonObject schedule = server.hub(hubId).getAsJsonObject("users").getAsJsonObject(bob).getAsJsonObject("schedule");
        assertEquals("temporary", schedule.get("type").getAsString());
        // Compared as millis, since Joda DateTime equality also compares zone and chronology,
        // which parsing the server's string needn't reproduce.
        assertEquals(end.getMillis(), DateTime.parse(schedule.get("endTime").getAsString()).getMillis());
    }

    @Test
    public void aScheduleEndingBeforeItStartsIsRefused() throws Exception {
        AppCompatActivity screen = openSchedule();
        rows(screen);
        AlarmAccessScheduleViewModel model = scheduleModel(screen);
        ListItemModel<AlarmAccessScheduleItemIdentifier, AlarmAccessScheduleListItemData> temporary = model.getScheduleLiveData().getValue().getState().items().get(1);
        // The end before the change, which must survive it.
        DateTime end = rule(temporary).getEndTime();
        // An end time one hour before the start.
        model.updateItem(temporary, new ListItemEvent.ValueChanged<>(temporary.getIdentifier(), rule(temporary).getStartTime().minusHours(1), AlarmAccessScheduleTime.END_TIME));
        // The rule keeps its old end time, and the view model reports an error with code EVENT
        // instead.
        assertEquals(end, rule(model.getScheduleLiveData().getValue().getState().items().get(1)).getEndTime());
        assertEquals(ViewModelEventSource.EVENT, model.getErrorLiveData().getValue().getCode());
    }

    private AppCompatActivity openSchedule() {
        return Robolectric.buildActivity(AccessManagementActivity.class,
                AccessManagementActivity.createAlarmAccessScheduleIntent(RuntimeEnvironment.getApplication(), bob, hubId)).setup().get();
    }

    private static AlarmAccessScheduleViewModel scheduleModel(AppCompatActivity screen) {
        // The schedule view model is owned by the fragment in access_management_container, not by
        // the activity.
        return ((AlarmAccessScheduleFragment) screen.getSupportFragmentManager().findFragmentById(R.id.access_management_container)).getViewModel();
    }

    private static TemporaryRule rule(ListItemModel<AlarmAccessScheduleItemIdentifier, AlarmAccessScheduleListItemData> row) {
        // Throws ClassCastException if the row's schedule isn't temporary.
        return ((AccessSchedule.Temporary) row.getData().getSchedule()).getRule();
    }

    private AppCompatActivity open(String userId) {
        return Robolectric.buildActivity(AccessManagementActivity.class,
                AccessManagementActivity.createAlarmAccessLevelIntent(RuntimeEnvironment.getApplication(), userId, hubId)).setup().get();
    }

    /** The owner, guest and none rows, once the screen has loaded. */
    private static RecyclerView rows(Activity screen) throws InterruptedException {
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        // Settles up to 100 times until three rows are attached, then requires exactly three.
        for (int i = 0; i < 100 && rows.getChildCount() < 3; i++) {
            ComposeUi.settle();
        }
        assertEquals(3, rows.getChildCount());
        return rows;
    }

    private static int checkmark(RecyclerView rows, int row) {
        // A row's checkmark is its valueImage; this returns its visibility constant.
        return ((ViewGroup) rows.getChildAt(row)).findViewById(R.id.valueImage).getVisibility();
    }

    private String userType(String userId) {
        JsonObject user = server.hub(hubId).getAsJsonObject("users").getAsJsonObject(userId);
        // Returns null when the hub's users object has no entry for this id.
        return user == null ? null : user.get("UserType").getAsString();
    }
}
