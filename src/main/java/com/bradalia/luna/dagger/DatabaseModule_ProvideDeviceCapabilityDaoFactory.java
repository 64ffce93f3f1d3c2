/*
 * Adapts DatabaseModule.provideDeviceCapabilityDao to the Provider interface. Each get() first
 * resolves the database provider, then asks the module for the DAO, which also runs initCache.
 * Caching is left to the DoubleCheck wrapper in the component.
 */
package com.bradalia.luna.dagger;

import com.bradalia.luna.database.DeviceCapabilityDatabase;
import com.bradalia.luna.database.dao.DeviceCapabilityDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideDeviceCapabilityDaoFactory
    implements Factory<DeviceCapabilityDao> {
  public final Provider<DeviceCapabilityDatabase> databaseProvider;

  public DatabaseModule_ProvideDeviceCapabilityDaoFactory(
      Provider<DeviceCapabilityDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public DeviceCapabilityDao get() {
    // In the component the database provider is itself cached, so this reuses one database even if
    // this factory is called again.
    return provideDeviceCapabilityDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideDeviceCapabilityDaoFactory create(
      Provider<DeviceCapabilityDatabase> databaseProvider) {
    return new DatabaseModule_ProvideDeviceCapabilityDaoFactory(databaseProvider);
  }

  public static DeviceCapabilityDao provideDeviceCapabilityDao(
      DeviceCapabilityDatabase database) {
    // A null DAO from the module becomes a NullPointerException here rather than a null injected
    // field.
    return Preconditions.checkNotNull(
        DatabaseModule.provideDeviceCapabilityDao(database),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
