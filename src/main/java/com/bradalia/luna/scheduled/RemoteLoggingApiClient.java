/*
 * Sends a JSON payload of log data to a remote endpoint and turns the asynchronous outcome into a
 * plain boolean. postLogs calls the Retrofit RemoteLoggingApi interface and blocks until the PUT
 * request completes or fails.
 */
package com.bradalia.luna.scheduled;

import com.google.gson.JsonObject;

import io.reactivex.Completable;
import io.reactivex.Single;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.http.Body;
import retrofit2.http.PUT;

@Singleton
public class RemoteLoggingApiClient {

    public final RemoteLoggingApi api;

    public static final Logger LOG = LoggerFactory.getLogger(RemoteLoggingApiClient.class);

    @Inject
    public RemoteLoggingApiClient(RemoteLoggingApi api) {
        this.api = api;
    }

    /**
     * Blocks the calling thread until the request ends: completion maps to true through
     * Single.just, and any error is logged and mapped to false, so no exception reaches the
     * caller.
     */
    public boolean postLogs(JsonObject json) {
        return api.sendRemoteLogs(json)
            .andThen(Single.just(true))
            .onErrorReturn(e -> {
                LOG.error("Error posting logs to server: ", e);
                return false;
            })
            .blockingGet();
    }

    public interface RemoteLoggingApi {
        /**
         * Sends the body as a PUT to the root path of whatever base URL the API instance is
         * configured with.
         */
        @PUT("/")
        Completable sendRemoteLogs(@Body JsonObject body);
    }
}
