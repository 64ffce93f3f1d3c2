package com.bradalia.luna.orchestra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bradalia.luna.Start;
import com.bradalia.luna.Injector;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.model.User;
import com.bradalia.luna.network.http.AugustAPI;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.network.http.AugustAPIRestAdapter;
import com.bradalia.luna.orchestra.v1.dashboard.AccessRequestListActivity;
import com.bradalia.luna.orchestra.v1.enrollment.OrchestraEnrollmentActivity;
import com.bradalia.luna.orchestra.v1.request.AccessRequestDetailActivity;
import com.bradalia.luna.system.LunaConfig;
import com.bradalia.luna.system.notifications.handler.v3.Payload;
import com.bradalia.luna.system.notifications.handler.v3.orihs.OrihsNotificationReceivedBroadcastManager;
import com.bradalia.standin.StandInApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

/** Enrollment and a request's detail, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccessRequestsTest {
    private StandInApiServer server;
    /**
     * The signed-in user's id, used to file access requests and enroll that user on the server.
     */
    private String me;

    /** The graphs are process-wide; each test's app builds its own, as a new process would. */
    @BeforeClass
    public static void newProcess() {
        Injector.backgroundComponent = null;
        Injector.foregroundComponent = null;
    }

    @Before
    public void signIn() throws Exception {
        // Makes Robolectric fail when an activity that the manifest does not declare is started,
        // so a wrong screen class shows up as an error.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Start.systemScreens();
        server = new StandInApiServer();
        Prefs.setApiRoot(server.url());
        me = AugustAPIClient.login("email:ann@example.org", "secret").blockingGet().get("userId").getAsString();
        AugustAPIClient.sendValidationEmail("ann@example.org").blockingGet();
        AugustAPIClient.validateEmail("ann@example.org", server.codeSentTo("ann@example.org")).blockingGet();
        // Screens read the current user, so it must match the account that just signed in.
        User.setCurrentUser(new User(me));
        AugustAPI api = AugustAPIRestAdapter.getAugustAPI();
        Map<String, Object> house = new HashMap<>();
        house.put("name", "Home");
        Map<String, Object> lock = new HashMap<>();
        lock.put("LockID", "L1");
        lock.put("LockName", "Front door");
        lock.put("type", 5);
        // Tying the lock to bridge B1 is what lets setBridgeOnline decide whether approval can
        // proceed.
        lock.put("Bridge", java.util.Collections.singletonMap("_id", "B1"));
        api.addLockToHouse(api.createHouse(house).blockingGet().HouseID, lock).blockingGet();
        // Fetching the locks writes them to the local database, where the detail screen finds the
        // lock it offers for approval.
        AugustAPIClient.getLocks().blockingGet();
    }

    @After
    public void stop() {
        server.stop();
        // Both the current user and the graphs are process-wide, so they are reset here or the
        // next test would inherit them.
        User.setCurrentUser(null);
        newProcess();
    }

    private static Activity start(Intent intent) {
        // setup() takes the activity through create, start and resume, so its first content is
        // ready for ComposeUi.
        return Robolectric.buildActivity(classOf(intent), intent).setup().get();
    }

    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Rebuilds the activity class from the intent's component name; a missing class
            // becomes a test failure rather than a checked exception.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aRequestIsApprovedOnTheChosenLockAndItsInstructionsSaved() throws Exception {
        // With the bridge online, Approve can go through to the server.
        server.setBridgeOnline("B1", true);
        // requestAccess returns the id of the new pending request, which the detail intent opens.
        String id = server.requestAccess(me, "Dog Walkers");
        Activity detail = start(AccessRequestDetailActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), id));

        ComposeUi.click(detail, "Add instructions");
        ComposeUi.type(detail, "Key under the mat");
        ComposeUi.click(detail, "Save");
        // The saved text must be shown on the screen before approval goes on.
        assertNotNull(ComposeUi.find(detail, "Key under the mat"));
        ComposeUi.click(detail, "Approve");
        // Approval finishes the screen asynchronously, so this waits up to 50 settles and stops
        // early once the activity is finishing.
        for (int i = 0; i < 50 && !detail.isFinishing(); i++) {
            ComposeUi.settle();
        }
        // The instructions were saved against lock L1 on the server, not just shown locally.
        assertEquals("Key under the mat", AugustAPIRestAdapter.getAugustAPI().getLockInstructions("L1").blockingGet()
                .getAsJsonObject().get("text").getAsString());
        assertTrue(detail.isFinishing());
        // The request is granted, and on the lock that the screen offered.
        assertEquals("granted", server.accessRequest(id).get("status").getAsString());
        assertEquals("L1", server.accessRequest(id).get("lockID").getAsString());
    }

    @Test
    public void approvingIsRefusedWhileTheBridgeIsOffline() throws Exception {
        // An offline bridge must block approval.
        server.setBridgeOnline("B1", false);
        String id = server.requestAccess(me, "Dog Walkers");
        Activity detail = start(AccessRequestDetailActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), id));

        // the user's lock is shown (and chosen) before Approve is pressed
        assertNotNull(ComposeUi.find(detail, "Front door"));
        ComposeUi.click(detail, "Approve");
        assertNotNull(ComposeUi.find(detail, "bridge is offline"));
        // The refused approval leaves the request untouched on the server.
        assertEquals("pending", server.accessRequest(id).get("status").getAsString());
    }

    @Test
    public void enrollmentGoesThroughTheProvidersWebSignUp() throws Exception {
        Activity enrollment = start(OrchestraEnrollmentActivity.Companion.createIntent(RuntimeEnvironment.getApplication()));
        // Each click waits for its button to appear, so these steps run in screen order.
        ComposeUi.click(enrollment, "Continue");
        ComposeUi.click(enrollment, "Enable");
        // 412: no provider account for this e-mail yet
        ComposeUi.click(enrollment, "Subscribe");
        // Subscribe opens the provider's web sign-up as an ACTION_VIEW intent started for a
        // result.
        ShadowActivity.IntentForResult web = shadowOf(enrollment).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, web.intent.getAction());

        server.openProviderAccount("ann@example.org");
        // Feeds RESULT_OK back to the screen as if the user came back from the browser.
        shadowOf(enrollment).receiveResult(web.intent, Activity.RESULT_OK, null);
        ComposeUi.click(enrollment, "Enable");
        for (int i = 0; i < 50 && !enrollment.isFinishing(); i++) {
            ComposeUi.settle();
        }
        // The screen finishes with result code 1, and the server now reports the user as enrolled.
        assertEquals(1, shadowOf(enrollment).getResultCode());
        assertTrue(AugustAPIClient.getCurrentUser().blockingGet().isEnrolledInOrchestraServices());
    }

    @Test
    public void anAccountUsedByAnotherUserShowsItsOwnScreen() throws Exception {
        // Kept because signing in as a second account replaces the stored session token.
        String annToken = LunaConfig.getConfig().getAccessToken();
        String bob = AugustAPIClient.login("email:bob@example.org", "secret").blockingGet().get("userId").getAsString();
        AugustAPIClient.sendValidationEmail("ann@example.org").blockingGet();
        AugustAPIClient.validateEmail("ann@example.org", server.codeSentTo("ann@example.org")).blockingGet();
        server.openProviderAccount("ann@example.org");
        // The second account enrolls with the same provider e-mail, so that e-mail is now taken.
        AugustAPIRestAdapter.getAugustAPI().enrollInOrchestra(bob).blockingGet();
        // Restores the first account's session so the enrollment screen runs as that user.
        LunaConfig.getConfig().setAccessToken(annToken);
        Activity enrollment = start(OrchestraEnrollmentActivity.Companion.createIntent(RuntimeEnvironment.getApplication()));
        ComposeUi.click(enrollment, "Continue");
        ComposeUi.click(enrollment, "Enable");
        // Enable is refused with a message naming the other user instead of going on.
        assertNotNull(ComposeUi.find(enrollment, "already used by another user"));
    }

    @Test
    public void theInboxListsTheRequestsGroupedAndReloadsOnANotification() throws Exception {
        server.openProviderAccount("ann@example.org");
        // The inbox lists requests only for an enrolled user, so enrollment is done straight
        // through the API first.
        AugustAPIRestAdapter.getAugustAPI().enrollInOrchestra(me).blockingGet();
        server.requestAccess(me, "Dog Walkers");
        Activity inbox = start(AccessRequestListActivity.Companion.createIntent(RuntimeEnvironment.getApplication()));
        assertNotNull(ComposeUi.find(inbox, "Dog Walkers"));
        // The request shows under a Pending heading.
        assertNotNull(ComposeUi.find(inbox, "Pending"));

        // Added on the server only; the open inbox cannot show it until it reloads.
        server.requestAccess(me, "Plumbers");
        // A notification broadcast with an empty payload makes the inbox reload; the handler
        // lambda does nothing and returns Unit.
        new OrihsNotificationReceivedBroadcastManager((c, i, m, handled) -> kotlin.Unit.INSTANCE)
                .send(inbox, new Payload(new android.os.Bundle()));
        assertNotNull(ComposeUi.find(inbox, "Plumbers"));
        // the refresh indicator goes away; a frame left pending would hold back the next test's screens
        for (int i = 0; i < 10; i++) {
            ComposeUi.settle();
        }
    }
}
