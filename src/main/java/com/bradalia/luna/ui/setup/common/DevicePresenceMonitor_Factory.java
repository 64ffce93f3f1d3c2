/*
 * Builds DevicePresenceMonitor instances. get asks the stored provider for a mediator each time
 * and passes it to newInstance, so every call yields a new monitor. newInstance also lets a caller
 * build a monitor directly from a mediator it already has.
 */
package com.bradalia.luna.ui.setup.common;

import com.bradalia.luna.network.dataStream.RxDataStreamMediator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DevicePresenceMonitor_Factory implements Factory<DevicePresenceMonitor> {
  public final Provider<RxDataStreamMediator> mediatorProvider;

  public DevicePresenceMonitor_Factory(Provider<RxDataStreamMediator> mediatorProvider) {
    this.mediatorProvider = mediatorProvider;
  }

  @Override
  public DevicePresenceMonitor get() {
    return newInstance(mediatorProvider.get());
  }

  public static DevicePresenceMonitor_Factory create(
      Provider<RxDataStreamMediator> mediatorProvider) {
    return new DevicePresenceMonitor_Factory(mediatorProvider);
  }

  public static DevicePresenceMonitor newInstance(RxDataStreamMediator mediator) {
    return new DevicePresenceMonitor(mediator);
  }
}
