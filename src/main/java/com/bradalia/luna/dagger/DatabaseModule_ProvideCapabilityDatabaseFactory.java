/*
 * Adapts DatabaseModule.provideCapabilityDatabase to the Provider interface. Each get() resolves
 * the Application and calls the module method again. Nothing is cached here;
 * DaggerBackgroundComponent wraps this factory in DoubleCheck so the database is built only once.
 */
package com.bradalia.luna.dagger;

import android.app.Application;

import com.bradalia.luna.database.DeviceCapabilityDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideCapabilityDatabaseFactory
    implements Factory<DeviceCapabilityDatabase> {
  public final Provider<Application> applicationProvider;

  public DatabaseModule_ProvideCapabilityDatabaseFactory(
      Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public DeviceCapabilityDatabase get() {
    // Without the DoubleCheck wrapper, each call would build a new database object.
    return provideCapabilityDatabase(applicationProvider.get());
  }

  public static DatabaseModule_ProvideCapabilityDatabaseFactory create(
      Provider<Application> applicationProvider) {
    return new DatabaseModule_ProvideCapabilityDatabaseFactory(applicationProvider);
  }

  public static DeviceCapabilityDatabase provideCapabilityDatabase(Application application) {
    // If the module method returns null, this throws NullPointerException with the given message
    // instead of passing null on to consumers.
    return Preconditions.checkNotNull(
        DatabaseModule.provideCapabilityDatabase(application),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
