package com.bradalia.luna.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import com.bradalia.luna.ui.settings.accessManagement.alarmAccessManagement.AlarmUserCredentialsManagementActivity;
import com.bradalia.luna.ui.settings.accessManagement.alarmAccessManagement.AlarmUserCredentialsManagementActivity.CredentialsRoute;
import com.bradalia.luna.ui.setup.reskin.AddDeviceActivityReskinned;
import com.bradalia.standin.StandInApiServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** A key fob set up from its scanned serial, registered on the hub, shown, given a security area and unregistered, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KeyFobTest {
    private StandInApiServer server;
    private String me;
    /**
     * The hub made in setup, whose devices and whose credential for the current user the test
     * reads back from the server.
     */
    private String hubId;

    @Before
    public void signInWithAHub() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Nulling the injector graphs before the API root changes makes them rebuild against this
        // test's server.
        Injector.backgroundComponent = null;
        Injector.foregroundComponent = null;
        server = new StandInApiServer();
        Prefs.setApiRoot(server.url());
        me = AugustAPIClient.login("email:ann@example.org", "secret").blockingGet().get("userId").getAsString();
        User.setCurrentUser(new User(me));
        String houseId = AugustAPIRestAdapter.getAugustAPI().createHouse(Collections.<String, Object>singletonMap("name", "Home")).blockingGet().HouseID;
        // A hub created through the API with this serial, so registration has a hub to add the fob
        // to.
        hubId = AlarmHubJobsTest.hubIn(houseId, "HUB-3");
    }

    @After
    public void stop() {
        server.stop();
        User.setCurrentUser(null);
    }

    private boolean hubHasDevice(String serial) {
        JsonObject hub = server.hub(hubId);
        // The devices key may be absent or not an array, so both are checked before contains;
        // contains compares JSON values, so a JsonPrimitive of the serial matches a stored string.
        return hub.has("devices") && hub.get("devices").isJsonArray() && hub.getAsJsonArray("devices").contains(new JsonPrimitive(serial));
    }

    @Test
    public void aKeyFobIsSetUpRegisteredShownGivenAnAreaAndUnregistered() throws Exception {
        String garage = server.addArea(hubId, "Garage");
        Activity credentials = Robolectric.buildActivity(AlarmUserCredentialsManagementActivity.class, AlarmUserCredentialsManagementActivity.Companion
                .createIntent(RuntimeEnvironment.getApplication(), hubId, me, CredentialsRoute.REGISTER_KEY_FOB)).setup().get();
        // The scan button starts the device-adding activity for a result rather than scanning
        // itself; the test captures that intent and checks its target.
        ComposeUi.click(credentials, "Scan QR code");
        Intent scan = shadowOf(credentials).getNextStartedActivityForResult().intent;
        assertEquals(AddDeviceActivityReskinned.class.getName(), scan.getComponent().getClassName());
        // Delivering RESULT_OK with the serial under SERIAL_NUMBER_KEY answers the scan, after
        // which the screen must offer to register KF-12.
        shadowOf(credentials).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SERIAL_NUMBER_KEY", "KF-12"));

        assertNotNull(ComposeUi.find(credentials, "Register key fob KF-12"));
        // Registering both adds the serial to the hub's devices and writes a credential of type
        // keyfob whose code is the serial.
        ComposeUi.click(credentials, "Register");
        assertNotNull(ComposeUi.find(credentials, "Key fob KF-12"));
        assertTrue(hubHasDevice("KF-12"));
        JsonArray codes = server.hubCredential(hubId, me).getAsJsonArray("credentialList");
        assertEquals("keyfob", codes.get(0).getAsJsonObject().get("type").getAsString());
        assertEquals("KF-12", codes.get(0).getAsJsonObject().get("code").getAsString());

        // The area picker opens within the same activity; Back returns to the fob's page, where
        // the Unregister action is found.
        ComposeUi.click(credentials, "Security areas");
        ComposeUi.click(credentials, "Garage");
        assertNotNull(ComposeUi.find(credentials, "Garage ✓"));
        assertEquals(garage, server.hubCredential(hubId, me).getAsJsonArray("areaArm").get(0).getAsString());
        assertEquals(garage, server.hubCredential(hubId, me).getAsJsonArray("areaDisarm").get(0).getAsString());
        ComposeUi.click(credentials, "Back");

        // The first Unregister opens a confirmation naming the fob; the second, on that
        // confirmation, carries it out.
        ComposeUi.click(credentials, "Unregister");
        assertNotNull(ComposeUi.find(credentials, "Unregister key fob KF-12?"));
        ComposeUi.click(credentials, "Unregister");
        // The activity finishes asynchronously once unregistering completes, so the UI is settled
        // up to 50 times until it is finishing.
        for (int i = 0; i < 50 && !credentials.isFinishing(); i++) {
            ComposeUi.settle();
        }
        assertTrue(credentials.isFinishing());
        // The fob must leave both the hub's device list and the user's credential list.
        assertFalse(hubHasDevice("KF-12"));
        assertEquals(0, server.hubCredential(hubId, me).getAsJsonArray("credentialList").size());
    }
}
