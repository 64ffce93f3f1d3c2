package com.bradalia.luna.scheduled;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.bradalia.luna.Injector;
import com.bradalia.luna.model.intermediary.RemoteLogModel;
import com.bradalia.luna.model.intermediary.RemoteLogModel_Table;
import com.google.gson.JsonParser;
import com.raizlabs.android.dbflow.sql.language.SQLite;

/**
 * Sends the queued remote log entries (RemoteLogModel rows, oldest first) to the log server once
 * a network is up; each entry sent is deleted, and the first failure leaves the rest for a retry.
 */
public class KibanaWorker extends Worker {
    public static final String TAG = "KibanaWorker";

    RemoteLoggingApiClient apiClient;

    public KibanaWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        Injector.getBackground().inject(this);
    }

    public static WorkRequest createRequest() {
        return new OneTimeWorkRequest.Builder(KibanaWorker.class)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .addTag(TAG)
                .build();
    }

    @NonNull
    @Override
    public Result doWork() {
        for (RemoteLogModel entry : SQLite.select().from(RemoteLogModel.class).orderBy(RemoteLogModel_Table.rowID, true).queryList()) {
            if (!apiClient.postLogs(JsonParser.parseString(entry.log).getAsJsonObject())) {
                return Result.retry();
            }
            entry.delete();
        }
        return Result.success();
    }
}
