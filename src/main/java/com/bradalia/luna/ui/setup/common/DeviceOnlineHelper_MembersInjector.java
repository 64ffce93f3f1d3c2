/*
 * Fills both injected fields of a DeviceOnlineHelper. injectMembers pulls one value from each
 * stored provider and assigns the mediator first, then the capability DAO, through the static
 * setters. The setters write the public fields directly, so each can also be called alone with a
 * value obtained elsewhere.
 */
package com.bradalia.luna.ui.setup.common;

import com.bradalia.luna.database.dao.DeviceCapabilityDao;
import com.bradalia.luna.network.dataStream.RxDataStreamMediator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeviceOnlineHelper_MembersInjector implements MembersInjector<DeviceOnlineHelper> {
  public final Provider<RxDataStreamMediator> dataStreamProvider;

  public final Provider<DeviceCapabilityDao> capabilityDaoProvider;

  public DeviceOnlineHelper_MembersInjector(Provider<RxDataStreamMediator> dataStreamProvider,
      Provider<DeviceCapabilityDao> capabilityDaoProvider) {
    this.dataStreamProvider = dataStreamProvider;
    this.capabilityDaoProvider = capabilityDaoProvider;
  }

  public static MembersInjector<DeviceOnlineHelper> create(
      Provider<RxDataStreamMediator> dataStreamProvider,
      Provider<DeviceCapabilityDao> capabilityDaoProvider) {
    return new DeviceOnlineHelper_MembersInjector(dataStreamProvider, capabilityDaoProvider);
  }

  @Override
  public void injectMembers(DeviceOnlineHelper instance) {
    // Each call gets fresh values from the providers, so sharing of instances is decided by their
    // bindings.
    injectDataStream(instance, dataStreamProvider.get());
    injectCapabilityDao(instance, capabilityDaoProvider.get());
  }

  public static void injectDataStream(DeviceOnlineHelper instance,
      RxDataStreamMediator dataStream) {
    instance.mDataStream = dataStream;
  }

  public static void injectCapabilityDao(DeviceOnlineHelper instance,
      DeviceCapabilityDao capabilityDao) {
    instance.capabilityDao = capabilityDao;
  }
}
