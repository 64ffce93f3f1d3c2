/*
 * Sets SignalingClient's three injected fields from their providers. The data stream and presence
 * monitor are fetched from their providers as soon as a client is injected. DoorbellStreamServices
 * is wrapped with DoubleCheck.lazy, so its provider is called on the first get() and that same
 * instance is returned on later calls. The static inject methods each set one field, so callers
 * can set fields individually without an injector instance.
 */
package com.bradalia.luna.system.videostream.vulcan;

import com.bradalia.luna.network.dataStream.RxDataStreamMediator;
import com.bradalia.luna.system.videostream.DoorbellStreamServices;
import com.bradalia.luna.ui.setup.common.DevicePresenceMonitor;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class SignalingClient_MembersInjector implements MembersInjector<SignalingClient> {
  public final Provider<RxDataStreamMediator> dataStreamProvider;
  public final Provider<DoorbellStreamServices> doorbellStreamServicesProvider;
  public final Provider<DevicePresenceMonitor> presenceMonitorProvider;

  public SignalingClient_MembersInjector(
      Provider<RxDataStreamMediator> dataStreamProvider,
      Provider<DoorbellStreamServices> doorbellStreamServicesProvider,
      Provider<DevicePresenceMonitor> presenceMonitorProvider) {
    this.dataStreamProvider = dataStreamProvider;
    this.doorbellStreamServicesProvider = doorbellStreamServicesProvider;
    this.presenceMonitorProvider = presenceMonitorProvider;
  }

  public static MembersInjector<SignalingClient> create(
      Provider<RxDataStreamMediator> dataStreamProvider,
      Provider<DoorbellStreamServices> doorbellStreamServicesProvider,
      Provider<DevicePresenceMonitor> presenceMonitorProvider) {
    // Factory method; it only stores the providers and fetches nothing from them.
    return new SignalingClient_MembersInjector(dataStreamProvider, doorbellStreamServicesProvider, presenceMonitorProvider);
  }

  @Override
  public void injectMembers(SignalingClient instance) {
    injectDataStream(instance, dataStreamProvider.get());
    // The Lazy is stored, not a resolved instance, so SignalingClient asks for the services only
    // when a message needs the stream controller.
    injectDoorbellStreamServices(instance, DoubleCheck.lazy(doorbellStreamServicesProvider));
    injectPresenceMonitor(instance, presenceMonitorProvider.get());
  }

  public static void injectDataStream(SignalingClient instance, RxDataStreamMediator dataStream) {
    instance.dataStream = dataStream;
  }

  public static void injectDoorbellStreamServices(SignalingClient instance,
      Lazy<DoorbellStreamServices> doorbellStreamServices) {
    instance.doorbellStreamServices = doorbellStreamServices;
  }

  public static void injectPresenceMonitor(SignalingClient instance,
      DevicePresenceMonitor presenceMonitor) {
    instance.presenceMonitor = presenceMonitor;
  }
}
