package com.bradalia.luna.dagger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bradalia.luna.BuildConfig;
import com.bradalia.luna.Injector;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.constants.Urls;
import com.bradalia.luna.model.User;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.ui.settings.LockFactoryResetActivityTest;
import com.bradalia.standin.StandInApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A help link opens the vendor's page for the brand and the user's country and language. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rFR")
public class BrandedUrlTest {
    StandInApiServer server;

    @After
    public void stop() {
        LockFactoryResetActivityTest.endProcess(server);
    }

    @Test
    public void helpOpensThePageForTheUsersLocale() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        server = new StandInApiServer();
        Prefs.setApiRoot(server.url());
        User.setCurrentUser(new User(AugustAPIClient.login("email:ann@example.org", "secret").blockingGet().get("userId").getAsString()));
        Injector.foregroundComponent = null; // the graph of a process started with this user and API root

        // as the screens' help buttons do (e.g. the doorbell event's premium FAQ)
        Intent opened = Injector.get().brandedUrlCreator().getBrandedIntent(Urls.PREMIUM_FAQ);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(server.url() + "brands/urls/" + BuildConfig.FLAVOR + "/FR/fr/" + Urls.PREMIUM_FAQ.getKey(), opened.getDataString());
    }
}
