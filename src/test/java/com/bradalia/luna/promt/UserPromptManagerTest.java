package com.bradalia.luna.promt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradalia.luna.Injector;
import com.bradalia.luna.R;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.dagger.DaggerForegroundComponent;
import com.bradalia.luna.database.DatabaseSyncService;
import com.bradalia.luna.database.dao.DeviceCapabilityDao;
import com.bradalia.luna.commons.model.AugDeviceType;
import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.intermediary.AppFeaturesModel;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.ui.settings.LockFactoryResetActivityTest;
import com.bradalia.standin.StandInApiServer;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonParser;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

/** After lock operations a promo, then the rating prompt, each only when its rules say so; the product ids its review links use. */
@RunWith(RobolectricTestRunner.class)
public class UserPromptManagerTest {
    /**
     * Created inside each test and handed to the teardown in stop, which ends it.
     */
    StandInApiServer server;

    @After
    public void stop() {
        // The cache is static, so without this a device's capabilities would carry into the next
        // test.
        DeviceCapabilityDao.capabilityCache.clear();
        LockFactoryResetActivityTest.endProcess(server);
    }

    static MaterialDialog shown() {
        // Idles first so a dialog posted to the main looper is shown; getLatestDialog still
        // returns the previous dialog if no new one appeared.
        ShadowLooper.idleMainLooper();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void promoThenRatingPromptAndNeitherTwiceWithinItsInterval() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        server = new StandInApiServer();
        // A signed-in account with one lock, set up by the factory-reset test's helper.
        Lock lock = LockFactoryResetActivityTest.signedInWithALock(server);
        // The intervals as the vendor's remote config serves them.
        Map<String, Object> config = new HashMap<>();
        config.put("daysBetweenPromo", 7L);
        config.put("daysBetweenReview", 30L);
        FirebaseRemoteConfig remote = FirebaseRemoteConfig.getInstance();
        // Defaults apply asynchronously, so the loop below waits up to 50 rounds of 50 ms until
        // the 30-day value can be read.
        remote.setDefaultsAsync(config);
        for (int i = 0; i < 50 && remote.getLong("daysBetweenReview") != 30L; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Nine lock operations over the last week, and the last rating request long ago.
        Prefs.setLockInstallDate(DateTime.now().minusDays(8).getMillis());
        // Forty days is past the 30-day review interval, so the rating prompt is allowed.
        Prefs.prefs.edit().putLong("amazon.request", DateTime.now().minusDays(40).getMillis()).apply();
        Prefs.setAskForLunaFeedback(true);
        for (int i = 0; i < 9; i++) {
            Prefs.incrementSuccessfulDeviceOperations(AugDeviceType.LOCK, lock);
        }
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Casts to the generated component to reach the same injected manager the app uses.
        UserPromptManager prompts = ((DaggerForegroundComponent) Injector.get()).userPromptManagerProvider.get();

        prompts.onLockOperationSuccess(activity, lock);
        MaterialDialog promo = shown();
        assertNotNull(promo);
        // Dismissed so the next dialog read is known to be a new one.
        promo.dismiss();

        prompts.onLockOperationSuccess(activity, lock); // no promo again within 7 days: the rating prompt instead
        MaterialDialog rating = shown();
        assertNotSame(promo, rating);
        // Told apart from the promo by its title string.
        assertEquals(activity.getString(R.string.amazon_review_prompt_title), rating.getTitleView().getText().toString());
        // Presses the neutral action; the check below shows nothing more is offered within the
        // interval.
        rating.getActionButton(DialogAction.NEUTRAL).performClick();

        prompts.onLockOperationSuccess(activity, lock); // nothing within the rating prompt's 30 days either
        // The latest dialog is still the same object, which shows no new dialog was shown.
        assertSame(rating, shown());
    }

    @Test
    public void anAllDigitProductIdIsReviewedAsTheServerSendsIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        server = new StandInApiServer();
        Prefs.setApiRoot(server.url());
        AugustAPIClient.login("email:ann@example.org", "secret").blockingGet();
        // The id is only digits with a leading zero, and the assertion expects exactly that string
        // back.
        server.appFeatures(JsonParser.parseString("{hydraAmazonId:'0123456789'}").getAsJsonObject());
        // Pulls the app features from the server into local storage, where getDeviceAmazonID reads
        // them.
        DatabaseSyncService.performSync(null, RuntimeEnvironment.getApplication(), DatabaseSyncService.SYNC_APP_FEATURES).blockingGet();
        Doorbell hydra = new Doorbell();
        // The doorbell has only a serial set, so the lookup works from the device type and serial.
        hydra.setSerial("D3000");
        assertEquals("0123456789", AppFeaturesModel.getDeviceAmazonID(AugDeviceType.DOORBELL, hydra));
    }
}
