/*
 * Fills two fields of an EntryCodeSequenceDriver, its data stream mediator and its device
 * capability DAO, from Dagger providers. injectMembers takes one value from each provider on every
 * call and hands it to a static inject method. Those methods write the instance's fields directly,
 * so they can also be called on their own when the values are already at hand.
 */
package com.bradalia.luna.system.lock;

import com.bradalia.luna.database.dao.DeviceCapabilityDao;
import com.bradalia.luna.network.dataStream.RxDataStreamMediator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EntryCodeSequenceDriver_MembersInjector implements MembersInjector<EntryCodeSequenceDriver> {
  public final Provider<RxDataStreamMediator> dataStreamProvider;

  public final Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider;

  public EntryCodeSequenceDriver_MembersInjector(
      Provider<RxDataStreamMediator> dataStreamProvider,
      Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider) {
    this.dataStreamProvider = dataStreamProvider;
    this.deviceCapabilityDaoProvider = deviceCapabilityDaoProvider;
  }

  public static MembersInjector<EntryCodeSequenceDriver> create(
      Provider<RxDataStreamMediator> dataStreamProvider,
      Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider) {
    return new EntryCodeSequenceDriver_MembersInjector(dataStreamProvider, deviceCapabilityDaoProvider);
  }

  public static void injectDataStream(EntryCodeSequenceDriver instance,
      RxDataStreamMediator dataStream) {
    instance.dataStreamMediator = dataStream;
  }

  public static void injectDeviceCapabilityDao(EntryCodeSequenceDriver instance,
      DeviceCapabilityDao deviceCapabilityDao) {
    instance.deviceCapabilityDao = deviceCapabilityDao;
  }

  @Override
  public void injectMembers(EntryCodeSequenceDriver instance) {
    // The fields are set in this order. If the first provider throws, neither field is set. If the
    // second provider throws, only the data stream has been set.
    injectDataStream(instance, dataStreamProvider.get());
    injectDeviceCapabilityDao(instance, deviceCapabilityDaoProvider.get());
  }
}
