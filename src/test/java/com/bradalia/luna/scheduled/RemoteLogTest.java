package com.bradalia.luna.scheduled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.bradalia.luna.LunaStartTest;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.model.User;
import com.bradalia.luna.model.intermediary.RemoteLogModel;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.utils.logging.battery.LowBatteryLog;
import com.bradalia.standin.StandInApiServer;
import com.bradalia.standin.StandInLogServer;
import com.google.gson.JsonObject;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.UUID;

/** A metric submitted is queued and uploaded by KibanaWorker to the log server. */
@RunWith(RobolectricTestRunner.class)
public class RemoteLogTest {
    StandInApiServer api;
    StandInLogServer logs;

    @Before
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        api = new StandInApiServer();
        logs = new StandInLogServer();
        Prefs.setApiRoot(api.url());
        Prefs.setLogRoot(logs.url());
        Prefs.setRemoteLogStaging(true);
    }

    @After
    public void stop() {
        api.stop();
        logs.stop();
        // Turned back off so the flag set in start does not carry into later tests.
        Prefs.setRemoteLogStaging(false);
        User.setCurrentUser(null);
        LunaStartTest.newProcess();
    }

    static long queued() {
        // The number of metrics still waiting in the local queue table.
        return SQLite.select().from(RemoteLogModel.class).queryList().size();
    }

    static KibanaWorker worker() {
        // Empty input, a direct Runnable::run executor and zero attempt counts; doWork then runs
        // on the test thread and the unused services stay null.
        return new KibanaWorker(RuntimeEnvironment.getApplication(), new WorkerParameters(UUID.randomUUID(),
                Data.EMPTY, Collections.emptyList(), new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null, null, null, null));
    }

    @Test
    public void aSubmittedMetricIsQueuedAndUploaded() throws Exception {
        // A signed-in current user is set before submitting, since the metric is filed under it.
        User.setCurrentUser(new User(AugustAPIClient.login("email:ann@example.org", "secret").blockingGet().get("userId").getAsString()));
        LowBatteryLog log = LowBatteryLog.lowBatteryShown(12f);
        WorkRequestSubmitter.submit(log);

        assertEquals(1, queued());
        // The unique work under TAG has a single entry, and it stays ENQUEUED because its network
        // condition is never met here.
        WorkInfo work = WorkManager.getInstance().getWorkInfosForUniqueWork(KibanaWorker.TAG).get().get(0);
        assertEquals(WorkInfo.State.ENQUEUED, work.getState());

        // The worker as WorkManager runs it once a network is up (Robolectric reports none).
        assertTrue(worker().doWork() instanceof ListenableWorker.Result.Success);
        // The server got exactly the metric's JSON, once, and the uploaded row was removed from
        // the queue.
        assertEquals(Collections.singletonList(log.toJson()), logs.logs());
        assertEquals(0, queued());
    }

    @Test
    public void aFailedUploadIsKeptForRetry() throws Exception {
        // With the log server down, the upload must fail.
        logs.stop();
        JsonObject entry = new JsonObject();
        entry.addProperty("event", "test");
        // Queues a row directly, without the submitter, so only the worker's failure path is
        // exercised.
        new RemoteLogModel(entry).insert();

        // Retry is returned and the row stays queued for the next run.
        assertTrue(worker().doWork() instanceof ListenableWorker.Result.Retry);
        assertEquals(1, queued());
    }
}
