/*
 * Fills the data stream, connectivity observer and device capability DAO fields of a
 * LunaBridgeController, following Dagger's MembersInjector contract. injectMembers asks each
 * stored provider for a value and hands it to the matching static setter. The three static inject
 * methods can also be called on their own to set one field without the providers.
 */
package com.bradalia.luna.system.bridge;

import com.bradalia.luna.database.dao.DeviceCapabilityDao;
import com.bradalia.luna.network.dataStream.RxDataStreamMediator;
import com.bradalia.luna.utils.rx.NetworkConnectivityObserver;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LunaBridgeController_MembersInjector implements MembersInjector<LunaBridgeController> {
  public final Provider<RxDataStreamMediator> dataStreamProvider;

  public final Provider<NetworkConnectivityObserver> connectivityObserverProvider;

  public final Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider;

  public LunaBridgeController_MembersInjector(Provider<RxDataStreamMediator> dataStreamProvider,
      Provider<NetworkConnectivityObserver> connectivityObserverProvider,
      Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider) {
    this.dataStreamProvider = dataStreamProvider;
    this.connectivityObserverProvider = connectivityObserverProvider;
    this.deviceCapabilityDaoProvider = deviceCapabilityDaoProvider;
  }

  /**
   * Same as the constructor. The injector keeps no state except the three providers, so one
   * instance can inject any number of controllers.
   */
  public static MembersInjector<LunaBridgeController> create(
      Provider<RxDataStreamMediator> dataStreamProvider,
      Provider<NetworkConnectivityObserver> connectivityObserverProvider,
      Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider) {
    return new LunaBridgeController_MembersInjector(dataStreamProvider, connectivityObserverProvider, deviceCapabilityDaoProvider);
  }

  @Override
  public void injectMembers(LunaBridgeController instance) {
    // Each call asks every provider afresh, so whether controllers share an instance depends on
    // how each provider is bound.
    injectDataStream(instance, dataStreamProvider.get());
    injectConnectivityObserver(instance, connectivityObserverProvider.get());
    injectDeviceCapabilityDao(instance, deviceCapabilityDaoProvider.get());
  }

  public static void injectDataStream(LunaBridgeController instance,
      RxDataStreamMediator dataStream) {
    // Direct field assignment, so LunaBridgeController's field must be reachable from this
    // package.
    instance.dataStream = dataStream;
  }

  public static void injectConnectivityObserver(LunaBridgeController instance,
      NetworkConnectivityObserver connectivityObserver) {
    instance.connectivityObserver = connectivityObserver;
  }

  public static void injectDeviceCapabilityDao(LunaBridgeController instance,
      DeviceCapabilityDao deviceCapabilityDao) {
    instance.deviceCapabilityDao = deviceCapabilityDao;
  }
}
