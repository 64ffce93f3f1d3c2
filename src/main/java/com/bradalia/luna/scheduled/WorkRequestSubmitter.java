/*
 * Routes log JSON and WorkManager requests into background work. JSON entries pass through
 * enqueueJson, which drops null or empty objects and checks whether the app points at the
 * production API root or has staging remote logging switched on. Accepted entries are stored as a
 * RemoteLogModel, and then the KibanaWorker is scheduled under one unique name. The WorkRequest
 * overload skips all of these checks and enqueues the given request as it is.
 */
package com.bradalia.luna.scheduled;

import androidx.annotation.NonNull;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.model.intermediary.RemoteLogModel;
import com.bradalia.luna.network.http.AugustAPIRestAdapter;
import com.bradalia.luna.utils.logging.BaseLog;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.JsonObject;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkRequestSubmitter {

    public static final Logger LOG = LoggerFactory.getLogger(WorkRequestSubmitter.class);

    /**
     * Every JSON submission passes through this gate; rejected input throws nothing and only
     * writes a log line.
     */
    public static void enqueueJson(JsonObject json) {
        if(json == null || json.size() == 0) {
            LOG.error("Error - json provided is null or empty!");
        } else {

            // check whether the API root is the production url
            final boolean prodUrl = AugustAPIRestAdapter.getApiRoot().equals("https://api-production.lockvendor.example/");

            // staging remote-logging is only looked up when not on the production url
            final boolean stagingRemoteLoggingOn = !prodUrl && Prefs.getRemoteLogStaging();

            // finally, check to make sure prod url OR TURN ON STAGING LOGGING
            if(stagingRemoteLoggingOn || prodUrl) {
                // The entry is stored before any work is scheduled, so it is already in the
                // database whatever happens to the work request below.
                new RemoteLogModel(json).insert();

                // ExistingWorkPolicy.KEEP under KibanaWorker.TAG means that while unfinished work
                // with that name exists, this new request is discarded and the existing one stays,
                // so repeated submissions do not pile up workers. The cast throws
                // ClassCastException if createRequest returns some other WorkRequest type.
                WorkManager.getInstance()
                    .beginUniqueWork(KibanaWorker.TAG, ExistingWorkPolicy.KEEP,
                        Collections.singletonList((OneTimeWorkRequest) KibanaWorker.createRequest()))
                    .enqueue();
            } else {
                LOG.warn("Warning - choosing not remote-log json: {}", json);
            }


        }
    }

    /**
     * Logs "enqueued entry" even when enqueueJson rejected or skipped the JSON.
     */
    public static void submit(@NonNull JsonObject json) {
        enqueueJson(json);
        LOG.debug("enqueued entry");
    }

    /**
     * Converts the log object with toJson and then follows the same path as the JSON overload.
     */
    public static void submit(@NonNull BaseLog data) {
        submit(data.toJson());
    }

    /**
     * Enqueues the request directly, with no unique name and no production or staging check. The
     * returned future completes with SUCCESS once WorkManager accepts the enqueue operation, and
     * fails if it does not.
     */
    public static ListenableFuture<Operation.State.SUCCESS> submit(@NonNull WorkRequest work) {
        LOG.debug("enqueueing work request {}", work.getTags());
        return WorkManager.getInstance().enqueue(work).getResult();
    }
}
