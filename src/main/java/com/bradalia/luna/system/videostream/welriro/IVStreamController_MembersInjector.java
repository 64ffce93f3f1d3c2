/*
 * Fills IVStreamController's two injected fields from providers. injectMembers sets the data
 * stream mediator from an immediate provider get, and wraps the presence monitor provider in
 * DoubleCheck.lazy so it is only resolved on the first get and then reused. The static inject
 * methods each assign one field and can also be called on their own.
 */
package com.bradalia.luna.system.videostream.welriro;

import com.bradalia.luna.network.dataStream.RxDataStreamMediator;
import com.bradalia.luna.ui.setup.common.DevicePresenceMonitor;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class IVStreamController_MembersInjector implements MembersInjector<IVStreamController> {
  public final Provider<RxDataStreamMediator> dataStreamProvider;

  public final Provider<DevicePresenceMonitor> presenceMonitorProvider;

  public IVStreamController_MembersInjector(Provider<RxDataStreamMediator> dataStreamProvider,
      Provider<DevicePresenceMonitor> presenceMonitorProvider) {
    this.dataStreamProvider = dataStreamProvider;
    this.presenceMonitorProvider = presenceMonitorProvider;
  }

  public static MembersInjector<IVStreamController> create(
      Provider<RxDataStreamMediator> dataStreamProvider,
      Provider<DevicePresenceMonitor> presenceMonitorProvider) {
    return new IVStreamController_MembersInjector(dataStreamProvider, presenceMonitorProvider);
  }

  @Override
  public void injectMembers(IVStreamController instance) {
    injectDataStream(instance, dataStreamProvider.get());
    // DoubleCheck.lazy memoises, so every get on this controller's Lazy returns the same instance.
    injectPresenceMonitor(instance, DoubleCheck.lazy(presenceMonitorProvider));
  }

  public static void injectDataStream(IVStreamController instance, RxDataStreamMediator dataStream) {
    instance.dataStreamMediator = dataStream;
  }

  public static void injectPresenceMonitor(IVStreamController instance,
      Lazy<DevicePresenceMonitor> presenceMonitor) {
    instance.presenceMonitor = presenceMonitor;
  }
}
