/*
 * Supplies FirebaseRemoteConfig to the graph through one shared factory instance, since the module
 * method takes no inputs. create() always returns that instance. Each get() calls the module
 * again, so the component's DoubleCheck wrapper is what keeps the config object single.
 */
package com.bradalia.luna.dagger;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MetricsModule_ProvideFirebaseRemoteConfigFactory
    implements Factory<FirebaseRemoteConfig> {
  public static final MetricsModule_ProvideFirebaseRemoteConfigFactory INSTANCE =
      new MetricsModule_ProvideFirebaseRemoteConfigFactory();

  @Override
  public FirebaseRemoteConfig get() {
    return provideFirebaseRemoteConfig();
  }

  public static MetricsModule_ProvideFirebaseRemoteConfigFactory create() {
    return INSTANCE;
  }

  public static FirebaseRemoteConfig provideFirebaseRemoteConfig() {
    // A null result from the module method is turned into a NullPointerException carrying the
    // message below.
    return Preconditions.checkNotNull(
        MetricsModule.provideFirebaseRemoteConfig(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
