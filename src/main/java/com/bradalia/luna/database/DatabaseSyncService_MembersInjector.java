/*
 * Fills the deviceCapabilityDao field of a DatabaseSyncService that was built elsewhere, taking
 * the DAO from a Provider each time injectMembers runs.
 */
package com.bradalia.luna.database;

import com.bradalia.luna.database.dao.DeviceCapabilityDao;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DatabaseSyncService_MembersInjector implements MembersInjector<DatabaseSyncService> {
  public final Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider;

  public DatabaseSyncService_MembersInjector(
      Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider) {
    this.deviceCapabilityDaoProvider = deviceCapabilityDaoProvider;
  }

  public static MembersInjector<DatabaseSyncService> create(
      Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider) {
    return new DatabaseSyncService_MembersInjector(deviceCapabilityDaoProvider);
  }

  @Override
  public void injectMembers(DatabaseSyncService instance) {
    // Calls get() on every injection, so whether services share one DAO depends on the provider's
    // scope.
    injectDeviceCapabilityDao(instance, deviceCapabilityDaoProvider.get());
  }

  public static void injectDeviceCapabilityDao(DatabaseSyncService instance,
      DeviceCapabilityDao deviceCapabilityDao) {
    // Writes the field directly, so it must not be private in DatabaseSyncService.
    instance.deviceCapabilityDao = deviceCapabilityDao;
  }
}
