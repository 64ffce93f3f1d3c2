/*
 * Builds one Retrofit client for the lock service and caches it. It rebuilds the client whenever
 * the stored API root differs from the root it was built for. Every request passes through the
 * session interceptor, which adds the API key and any stored access token. The interceptor then
 * saves a different token that the server returns in the same header, so later requests carry it.
 * Request bodies go through a copy of the shared Gson that has an extra serializer for org.json
 * objects. The nested trust manager hands every certificate check to the platform's default X509
 * trust manager.
 */
package com.bradalia.luna.network.http;

import com.bradalia.luna.BuildConfig;
import com.bradalia.luna.constants.GsonSingleton;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.system.LunaConfig;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializer;

import org.json.JSONObject;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit AugustAPI against the API root of the settings (Prefs), sending the API key
 * and the session token that the server handed out at sign-in (kept in LunaConfig).
 */
public class AugustAPIRestAdapter {

    public static final String DEFAULT_API_ROOT = "https://api-production.lockvendor.example/";
    public static final String HEADER_ACCESS_TOKEN = "x-august-access-token";
    public static final String HEADER_API_KEY = "x-august-api-key";

    /**
     * The cached API and the root it was built against are read and written only inside the
     * synchronized getAugustAPI.
     */
    private static AugustAPI api;
    private static String apiBuiltFor;

    public static String getApiRoot() {
        return Prefs.getApiRoot(DEFAULT_API_ROOT);
    }

    /** The API for the root set now; rebuilt when the setting changes. */
    public static synchronized AugustAPI getAugustAPI() {
        String root = getApiRoot();
        // Compares the current root with the root last built for. A changed setting yields a fresh
        // client on the next call, and an unchanged root reuses the cached one.
        if (api == null || !root.equals(apiBuiltFor)) {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(AugustAPIRestAdapter::session).build();
            // newBuilder starts from the shared Gson's settings, so the JSONObject serializer is
            // added to a copy and the shared instance is left as it is.
            api = new Retrofit.Builder()
                    .baseUrl(root)
                    .client(client)
                    // an org.json body (lock log entries) goes as its JSON, not as the object's fields
                    .addConverterFactory(GsonConverterFactory.create(GsonSingleton.get().newBuilder().registerTypeAdapter(JSONObject.class,
                            (JsonSerializer<JSONObject>) (body, type, context) -> JsonParser.parseString(body.toString())).create()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(AugustAPI.class);
            // Recorded only after the build has succeeded. A build that throws leaves the old root
            // in place, so the next call tries again.
            apiBuiltFor = root;
        }
        return api;
    }

    /** Sends the API key and the stored token; stores the token a response renews. */
    static Response session(okhttp3.Interceptor.Chain chain) throws java.io.IOException {
        LunaConfig config = LunaConfig.getConfig();
        // header() replaces any value already set for this key rather than adding a second one.
        Request.Builder request = chain.request().newBuilder().header(HEADER_API_KEY, BuildConfig.API_KEY);
        // Without a stored token, requests go out carrying only the API key.
        if (config.getAccessToken() != null) {
            request.header(HEADER_ACCESS_TOKEN, config.getAccessToken());
        }
        Response response = chain.proceed(request.build());
        String renewed = response.header(HEADER_ACCESS_TOKEN);
        // Only a token that differs from the stored one is written, so an unchanged echo causes no
        // config write. The response is returned untouched either way.
        if (renewed != null && !renewed.equals(config.getAccessToken())) {
            config.setAccessToken(renewed);
        }
        return response;
    }

    /**
     * Trust manager of the API's TLS links: the platform's trusted certificates decide.
     */
    public static class PubKeyManager implements X509TrustManager {
        private final X509TrustManager platform;

        public PubKeyManager() {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null keystore makes the factory use the platform's default trusted
                // certificates.
                factory.init((KeyStore) null);
                X509TrustManager found = null;
                // If several X509 managers come back, the loop keeps the last one.
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        found = (X509TrustManager) manager;
                    }
                }
                platform = found;
            } catch (Exception e) {
                // Algorithm or keystore failures surface from the constructor as an unchecked
                // exception.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platform.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platform.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return platform.getAcceptedIssuers();
        }
    }
}
