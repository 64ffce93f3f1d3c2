package com.bradalia.luna.dagger;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Remote config for the background graph. FirebaseApp must be initialized before the first get.
 */
@Module
public class MetricsModule {

    @Provides
    @Singleton
    public static FirebaseRemoteConfig provideFirebaseRemoteConfig() {
        return FirebaseRemoteConfig.getInstance();
    }
}
