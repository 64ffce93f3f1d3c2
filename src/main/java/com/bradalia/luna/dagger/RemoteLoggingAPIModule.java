/*
 * Builds the HTTP stack for the remote logging API. One provider makes an OkHttpClient whose TLS
 * context uses AugustAPIRestAdapter.PubKeyManager as its single trust manager, logs requests at
 * BASIC level and sets an Authorization header on every request. The other provider wraps that
 * client in Retrofit. The client is bound under the name remoteHttpClient, so the Retrofit
 * provider asks for exactly this binding. The API is a singleton, but the client binding has no
 * scope, so each injection of it builds a new client.
 */
package com.bradalia.luna.dagger;

import com.bradalia.luna.constants.GsonSingleton;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.network.http.AugustAPIRestAdapter;
import com.bradalia.luna.scheduled.RemoteLoggingApiClient;
import com.bradalia.luna.utils.AugustUtils;

import dagger.Provides;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.inject.Named;
import javax.inject.Singleton;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Dagger module for {@link RemoteLoggingApiClient.RemoteLoggingApi}
 */
@dagger.Module
public class RemoteLoggingAPIModule {

    @Provides
    @Named("remoteHttpClient")
    public static OkHttpClient provideRemoteHttpClient() {
        AugustAPIRestAdapter.PubKeyManager scanner = null;
        SSLContext ctx = null;
        try {
            // The same PubKeyManager instance goes to init and later to sslSocketFactory, so the
            // socket factory and OkHttp's certificate checks use one trust manager.
            ctx = SSLContext.getInstance("TLSv1.2");
            scanner = new AugustAPIRestAdapter.PubKeyManager();
            ctx.init(null, new TrustManager[]{scanner}, new SecureRandom());
        } catch (NoSuchAlgorithmException | KeyManagementException ignore) {
            // whatever was set up before the failure is kept
        }
        // Interceptors run in the order they are added. The logging interceptor sees each request
        // before the lambda below sets its header.
        return new OkHttpClient.Builder()
                .sslSocketFactory(ctx.getSocketFactory(), scanner)
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
                .addInterceptor(chain -> {
                    final Request request = chain.request();
                    // header() replaces any existing Authorization value rather than adding a
                    // second one. The password argument is computed through AugustUtils.rot13 on
                    // every request.
                    return chain.proceed(request.newBuilder()
                            .header("Authorization", Credentials.basic("example_logger", AugustUtils.rot13("GBdce'wTy;9|MIZ")))
                            .build());
                }).build();
    }

    @Provides
    @Singleton
    public static RemoteLoggingApiClient.RemoteLoggingApi provideRemoteLoggingApi(@Named("remoteHttpClient") OkHttpClient httpClient) {
        // validateEagerly makes create() check every interface method at once, so a malformed
        // method fails when the API is provided rather than on its first call. The base URL is
        // whatever Prefs.getLogRoot returns for the given literal.
        return new Retrofit.Builder()
                .client(httpClient)
                .validateEagerly(true)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(GsonSingleton.get()))
                .baseUrl(Prefs.getLogRoot("https://logger.example/"))
                .build()
                .create(RemoteLoggingApiClient.RemoteLoggingApi.class);
    }
}
