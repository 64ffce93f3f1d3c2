/*
 * Provides a SyncLockAndDoorbellActivity with a DoorbellStreamServices and a DeviceCapabilityDao.
 * Both providers are kept from construction. injectMembers draws one value from each, stream
 * services first, and hands each to a static setter that assigns the activity's field directly.
 */
package com.bradalia.luna.ui.setup.doorbell;

import com.bradalia.luna.database.dao.DeviceCapabilityDao;
import com.bradalia.luna.system.videostream.DoorbellStreamServices;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SyncLockAndDoorbellActivity_MembersInjector implements MembersInjector<SyncLockAndDoorbellActivity> {
  public final Provider<DoorbellStreamServices> videoStreamServicesProvider;

  public final Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider;

  public SyncLockAndDoorbellActivity_MembersInjector(
      Provider<DoorbellStreamServices> videoStreamServicesProvider,
      Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider) {
    this.videoStreamServicesProvider = videoStreamServicesProvider;
    this.deviceCapabilityDaoProvider = deviceCapabilityDaoProvider;
  }

  /**
   * Same as calling the constructor with the two providers in the same order.
   */
  public static MembersInjector<SyncLockAndDoorbellActivity> create(
      Provider<DoorbellStreamServices> videoStreamServicesProvider,
      Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider) {
    return new SyncLockAndDoorbellActivity_MembersInjector(videoStreamServicesProvider, deviceCapabilityDaoProvider);
  }

  @Override
  public void injectMembers(SyncLockAndDoorbellActivity instance) {
    // injectVideoStreamController writes the activity's videoStreamServices field.
    injectVideoStreamController(instance, videoStreamServicesProvider.get());
    injectDeviceCapabilityDao(instance, deviceCapabilityDaoProvider.get());
  }

  public static void injectVideoStreamController(SyncLockAndDoorbellActivity instance,
      DoorbellStreamServices videoStreamServices) {
    instance.videoStreamServices = videoStreamServices;
  }

  /**
   * Static, so callers can set just the DAO on an existing instance without building an injector.
   */
  public static void injectDeviceCapabilityDao(SyncLockAndDoorbellActivity instance,
      DeviceCapabilityDao deviceCapabilityDao) {
    instance.deviceCapabilityDao = deviceCapabilityDao;
  }
}
