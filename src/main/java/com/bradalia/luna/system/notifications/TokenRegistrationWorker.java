/*
 * Runs as WorkManager work built by createRequest, which waits for a network connection and
 * carries the token as input data. doWork blocks on the server registration on the worker's
 * thread. Only after that succeeds is the token handed to UjetHelper, so a failed attempt asks
 * WorkManager to run the work again later.
 */
package com.bradalia.luna.system.notifications;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.bradalia.luna.Injector;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.utils.UjetHelper;

/**
 * Registers the phone's push token with the server, so that rings and alerts reach it, and hands
 * it to the support SDK; a failed request is retried.
 */
public class TokenRegistrationWorker extends Worker {
    public static final String KEY_TOKEN = "token";

    UjetHelper ujetHelper;

    public TokenRegistrationWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        // Fills ujetHelper before WorkManager calls doWork, which needs it.
        Injector.getBackground().inject(this);
    }

    public static WorkRequest createRequest(String token) {
        return new OneTimeWorkRequest.Builder(TokenRegistrationWorker.class)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setInputData(new Data.Builder().putString(KEY_TOKEN, token).build())
                .build();
    }

    @NonNull
    @Override
    public Result doWork() {
        String token = getInputData().getString(KEY_TOKEN);
        try {
            AugustAPIClient.registerPushToken(token).blockingGet();
        } catch (RuntimeException e) {
            // blockingGet rethrows the request's error as a RuntimeException, so a failed
            // registration lands here and leaves the helper untouched.
            return Result.retry();
        }
        ujetHelper.setMessageToken(token);
        return Result.success();
    }
}
