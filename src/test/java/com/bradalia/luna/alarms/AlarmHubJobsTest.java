package com.bradalia.luna.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bradalia.luna.Injector;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.model.User;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.network.http.AugustAPIRestAdapter;
import com.bradalia.luna.orchestra.ComposeUi;
import com.bradalia.luna.ui.main.keychain.KeychainActivity;
import com.bradalia.luna.ui.settings.accessManagement.alarmAccessManagement.AlarmUserCredentialsManagementActivity;
import com.bradalia.luna.ui.settings.accessManagement.alarmAccessManagement.AlarmUserCredentialsManagementActivity.CredentialsRoute;
import com.bradalia.standin.StandInApiServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * A hub set up in a house, shown and renamed in its settings, then removed by its factory reset;
 * A user's alarm code saved and deactivated, and the security area it arms and disarms; against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmHubJobsTest {
    /**
     * Started anew for each test; its url becomes the API root, and the tests read hubs and
     * credentials back from it to confirm what the screens sent.
     */
    private StandInApiServer server;
    private String houseId;
    /**
     * The signed-in user's id from the login response, used both as the current user and as the
     * credential owner in every credential lookup.
     */
    private String me;

    /** The graphs are process-wide; each test's app builds its own, as a new process would. */
    private static void newProcess() {
        // With both components nulled, the next injection rebuilds them, so they pick up the new
        // API root and user instead of the previous test's.
        Injector.backgroundComponent = null;
        Injector.foregroundComponent = null;
    }

    @Before
    public void signIn() throws Exception {
        // Makes Robolectric check that each activity started is declared in the manifest.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Cleared before the API root changes, so no component built against an earlier server
        // survives into this test.
        newProcess();
        server = new StandInApiServer();
        // Must come before the login and every API call below, or they would go to the previous
        // root.
        Prefs.setApiRoot(server.url());
        me = AugustAPIClient.login("email:ann@example.org", "secret").blockingGet().get("userId").getAsString();
        User.setCurrentUser(new User(me));
        // Each test gets its own house; its id is what the setup intent and hubIn attach hubs to.
        houseId = AugustAPIRestAdapter.getAugustAPI().createHouse(Collections.<String, Object>singletonMap("name", "Home")).blockingGet().HouseID;
    }

    /** A hub with this serial set up in the house through the API, as the setup screen does; its id. */
    public static String hubIn(String houseId, String serial) {
        // The body carries only the house id and the serial; the new hub's id is read from hubID
        // in the response.
        JsonObject setup = new JsonObject();
        setup.addProperty("houseID", houseId);
        setup.addProperty("alarmHubSerial", serial);
        return AugustAPIRestAdapter.getAugustAPI().createHub(setup).blockingGet().get("hubID").getAsString();
    }

    @After
    public void stop() {
        server.stop();
        // Clearing the user and the graphs after each test keeps a later test in the same process
        // from inheriting a signed-in user or components bound to a stopped server.
        User.setCurrentUser(null);
        newProcess();
    }

    @Test
    public void aHubIsSetUpRenamedAndFactoryReset() throws Exception {
        // The setup intent carries the house id and name, the hub serial and two device serials,
        // which is why the server's hub then lists exactly two devices.
        Activity setup = Robolectric.buildActivity(AlarmHubActivity.class, AlarmHubActivity.Companion.createSetupIntent(
                RuntimeEnvironment.getApplication(), houseId, "Home", "HUB-1", new ArrayList<>(Arrays.asList("S1", "S2")))).setup().get();
        assertNotNull(ComposeUi.find(setup, "The hub was added"));
        JsonObject hub = server.hubsOf(houseId).get(0);
        assertEquals("HUB-1", hub.get("serial").getAsString());
        assertEquals(2, hub.getAsJsonArray("devices").size());
        String hubId = hub.get("hubID").getAsString();

        Activity settings = Robolectric.buildActivity(AlarmHubActivity.class,
                AlarmHubActivity.Companion.createSettingsIntent(RuntimeEnvironment.getApplication(), hubId)).setup().get();
        assertNotNull(ComposeUi.find(settings, "HUB-1"));
        ComposeUi.type(settings, "Hallway");
        ComposeUi.click(settings, "Save");
        // The save reaches the server asynchronously, so the UI is settled up to 50 times until
        // the hub gains a name; if it never does, the assert below fails instead of the test
        // hanging.
        for (int i = 0; i < 50 && !server.hub(hubId).has("name"); i++) {
            ComposeUi.settle();
        }
        assertEquals("Hallway", server.hub(hubId).get("name").getAsString());

        // By the time the assert runs, the reset has deleted the hub so server.hub returns null,
        // and Go to home has started the keychain screen and finished settings.
        ComposeUi.click(settings, "Factory reset");
        ComposeUi.click(settings, "Go to home");
        assertNull(server.hub(hubId));
        Intent home = shadowOf(settings).getNextStartedActivity();
        assertEquals(KeychainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aUsersAlarmCodeIsSavedDeactivatedAndGivenAnArea() throws Exception {
        String hubId = hubIn(houseId, "HUB-2");
        // The area id returned here is what the credential's arm and disarm lists must hold at the
        // end.
        String garage = server.addArea(hubId, "Garage");

        // Each route opens its own activity on the same hub and user, so the three steps share
        // state only through the server.
        Activity create = credentials(hubId, CredentialsRoute.CREATE_ALARM_CODE);
        ComposeUi.type(create, "1234");
        ComposeUi.click(create, "Save");
        assertNotNull(ComposeUi.find(create, "was saved"));
        assertEquals("1234", server.hubCredential(hubId, me).getAsJsonArray("credentialList").get(0).getAsJsonObject().get("code").getAsString());

        Activity manage = credentials(hubId, CredentialsRoute.MANAGE_ALARM_CODE);
        ComposeUi.click(manage, "Deactivate");
        assertNotNull(ComposeUi.find(manage, "was deactivated"));
        // The credential lookup still returns an object after deactivation, but its credentialList
        // is empty.
        assertEquals(0, server.hubCredential(hubId, me).getAsJsonArray("credentialList").size());

        Activity areas = credentials(hubId, CredentialsRoute.CHANGE_SECURITY_AREA);
        ComposeUi.click(areas, "Garage");
        // Choosing an area marks it with a check on screen and writes its id into both the areaArm
        // and areaDisarm lists.
        assertNotNull(ComposeUi.find(areas, "Garage ✓"));
        assertEquals(garage, server.hubCredential(hubId, me).getAsJsonArray("areaArm").get(0).getAsString());
        assertEquals(garage, server.hubCredential(hubId, me).getAsJsonArray("areaDisarm").get(0).getAsString());
    }

    /**
     * Builds and fully starts the credentials screen for this hub and the signed-in user on the
     * given route.
     */
    private Activity credentials(String hubId, CredentialsRoute route) {
        return Robolectric.buildActivity(AlarmUserCredentialsManagementActivity.class, AlarmUserCredentialsManagementActivity.Companion
                .createIntent(RuntimeEnvironment.getApplication(), hubId, me, route)).setup().get();
    }
}
