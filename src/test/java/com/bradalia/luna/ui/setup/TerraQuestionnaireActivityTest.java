package com.bradalia.luna.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.bradalia.luna.R;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.model.setup.determinator.DeterminatorSelection;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.ui.settings.LockFactoryResetActivityTest;
import com.bradalia.luna.ui.setup.lock.terra.TerraQuestionnaireActivity;
import com.bradalia.standin.StandInApiServer;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The door-hardware questionnaire served by the API, answered to a host hardware id. */
@RunWith(RobolectricTestRunner.class)
public class TerraQuestionnaireActivityTest {
    StandInApiServer server;

    @Before
    public void serveQuestionnaire() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        server = new StandInApiServer();
        Prefs.setApiRoot(server.url());
        AugustAPIClient.login("email:ann@example.org", "secret").blockingGet();
        // Keyed by the id later passed to newIntent. q1's "No" is marked unknown and its "Yes"
        // leads to q2. Both of q2's answers carry host hardware ids, 7 and 9.
        server.questionnaires.put("door1", JsonParser.parseString("{startScreen:{text:'Let us look at your door',buttonText:'Start'},"
                + "endScreen:{text:'Your door is known',buttonText:'Done'},firstQuestion:'q1',questionnaire:{"
                + "q1:{title:'Lock',question:'A deadbolt?',answers:[{text:'No',unknown:true},{text:'Yes',destination:'q2'}]},"
                + "q2:{title:'Handle',question:'A lever handle?',answers:[{text:'No',hostHardwareId:'7'},{text:'Yes',hostHardwareId:'9'}]}}}").getAsJsonObject());
    }

    @After
    public void stop() {
        server.stop();
    }

    static void waitForText(Activity activity, int id, String text) throws InterruptedException {
        // Polls through the shared waitFor helper until the view's text equals the expected string
        // exactly.
        LockFactoryResetActivityTest.waitFor(() -> text.equals(((TextView) activity.findViewById(id)).getText().toString()));
    }

    Activity answerTheFirstQuestion(boolean deadbolt) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(TerraQuestionnaireActivity.class,
                TerraQuestionnaireActivity.Companion.newIntent(RuntimeEnvironment.getApplication(), "door1")).setup().get();
        waitForText(activity, R.id.questionnaire_body, "Let us look at your door");
        // The positive button takes the start screen's Start.
        activity.findViewById(R.id.questionnaire_button_positive).performClick();
        waitForText(activity, R.id.questionnaire_body, "A deadbolt?");
        // The positive button answers "Yes" and the neutral button "No", as the tests bear out:
        // "Yes" leads on to q2, and "No" ends in a cancel.
        activity.findViewById(deadbolt ? R.id.questionnaire_button_positive : R.id.questionnaire_button_neutral).performClick();
        return activity;
    }

    @Test
    public void answersLeadToTheHostHardware() throws Exception {
        Activity activity = answerTheFirstQuestion(true);
        waitForText(activity, R.id.questionnaire_body, "A lever handle?");
        // Yes to the lever question picks the answer whose host hardware id is 9, which the result
        // must carry.
        activity.findViewById(R.id.questionnaire_button_positive).performClick();
        waitForText(activity, R.id.questionnaire_body, "Your door is known");
        // Done on the end screen finishes the activity with the selection.
        activity.findViewById(R.id.questionnaire_button_positive).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(new DeterminatorSelection.HostHardwareId(9),
                shadowOf(activity).getResultIntent().getParcelableExtra("DeterminatorSelection"));
    }

    @Test
    public void anUnknownDoorCancels() throws Exception {
        Activity activity = answerTheFirstQuestion(false);
        // q1's "No" is marked unknown, so the activity finishes without reaching q2.
        LockFactoryResetActivityTest.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
