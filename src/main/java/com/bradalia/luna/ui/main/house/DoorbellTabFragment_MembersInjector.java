/*
 * Fills the seven injected fields of DoorbellTabFragment: the data stream, doorbell stream
 * services, connectivity observer, user prompts, device capability storage, presence monitoring
 * and date formatting. Dagger passes one Provider per dependency to create or the constructor.
 * injectMembers then draws a value from each in a fixed order and assigns it through a matching
 * static helper. The helpers do plain field writes with no checks, so a null value is stored as
 * null. Each value comes from get() at injection time, so whether fragments share an instance
 * depends on each provider's scoping.
 */
package com.bradalia.luna.ui.main.house;

import com.bradalia.luna.database.dao.DeviceCapabilityDao;
import com.bradalia.luna.network.dataStream.RxDataStreamMediator;
import com.bradalia.luna.promt.UserPromptManager;
import com.bradalia.luna.system.videostream.DoorbellStreamServices;
import com.bradalia.luna.ui.setup.common.DevicePresenceMonitor;
import com.bradalia.luna.utils.AugustDateFormat;
import com.bradalia.luna.utils.rx.NetworkConnectivityObserver;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DoorbellTabFragment_MembersInjector implements MembersInjector<DoorbellTabFragment> {
  public final Provider<RxDataStreamMediator> dataStreamProvider;

  public final Provider<DoorbellStreamServices> doorbellStreamServicesProvider;

  public final Provider<NetworkConnectivityObserver> connectivityObserverProvider;

  public final Provider<UserPromptManager> userPromptManagerProvider;

  public final Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider;

  public final Provider<DevicePresenceMonitor> presenceMonitorProvider;

  public final Provider<AugustDateFormat> augustDateFormatProvider;

  /**
   * Providers are stored as given and not called here; nothing is resolved until injectMembers
   * runs.
   */
  public DoorbellTabFragment_MembersInjector(Provider<RxDataStreamMediator> dataStreamProvider,
      Provider<DoorbellStreamServices> doorbellStreamServicesProvider,
      Provider<NetworkConnectivityObserver> connectivityObserverProvider,
      Provider<UserPromptManager> userPromptManagerProvider,
      Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider,
      Provider<DevicePresenceMonitor> presenceMonitorProvider,
      Provider<AugustDateFormat> augustDateFormatProvider) {
    this.dataStreamProvider = dataStreamProvider;
    this.doorbellStreamServicesProvider = doorbellStreamServicesProvider;
    this.connectivityObserverProvider = connectivityObserverProvider;
    this.userPromptManagerProvider = userPromptManagerProvider;
    this.deviceCapabilityDaoProvider = deviceCapabilityDaoProvider;
    this.presenceMonitorProvider = presenceMonitorProvider;
    this.augustDateFormatProvider = augustDateFormatProvider;
  }

  /**
   * Static factory equivalent to the constructor, returned as the MembersInjector interface.
   */
  public static MembersInjector<DoorbellTabFragment> create(
      Provider<RxDataStreamMediator> dataStreamProvider,
      Provider<DoorbellStreamServices> doorbellStreamServicesProvider,
      Provider<NetworkConnectivityObserver> connectivityObserverProvider,
      Provider<UserPromptManager> userPromptManagerProvider,
      Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider,
      Provider<DevicePresenceMonitor> presenceMonitorProvider,
      Provider<AugustDateFormat> augustDateFormatProvider) {
    return new DoorbellTabFragment_MembersInjector(dataStreamProvider, doorbellStreamServicesProvider, connectivityObserverProvider, userPromptManagerProvider, deviceCapabilityDaoProvider, presenceMonitorProvider, augustDateFormatProvider);
  }

  @Override
  public void injectMembers(DoorbellTabFragment instance) {
    // Fields are set in the constructor's parameter order. Each get() runs before its assignment,
    // so a provider that throws leaves the later fields unset while the earlier ones are already
    // written.
    injectDataStream(instance, dataStreamProvider.get());
    injectDoorbellStreamServices(instance, doorbellStreamServicesProvider.get());
    injectConnectivityObserver(instance, connectivityObserverProvider.get());
    injectUserPromptManager(instance, userPromptManagerProvider.get());
    injectDeviceCapabilityDao(instance, deviceCapabilityDaoProvider.get());
    injectPresenceMonitor(instance, presenceMonitorProvider.get());
    injectAugustDateFormat(instance, augustDateFormatProvider.get());
  }

  /**
   * Each static setter writes one field on an existing fragment without needing a provider, so a
   * single dependency can be set on its own.
   */
  public static void injectDataStream(DoorbellTabFragment instance,
      RxDataStreamMediator dataStream) {
    instance.dataStream = dataStream;
  }

  public static void injectDoorbellStreamServices(DoorbellTabFragment instance,
      DoorbellStreamServices doorbellStreamServices) {
    instance.doorbellStreamServices = doorbellStreamServices;
  }

  public static void injectConnectivityObserver(DoorbellTabFragment instance,
      NetworkConnectivityObserver connectivityObserver) {
    instance.connectivityObserver = connectivityObserver;
  }

  public static void injectUserPromptManager(DoorbellTabFragment instance,
      UserPromptManager userPromptManager) {
    instance.userPromptManager = userPromptManager;
  }

  public static void injectDeviceCapabilityDao(DoorbellTabFragment instance,
      DeviceCapabilityDao deviceCapabilityDao) {
    instance.deviceCapabilityDao = deviceCapabilityDao;
  }

  /**
   * Only stores the reference; it does not start or otherwise call the monitor.
   */
  public static void injectPresenceMonitor(DoorbellTabFragment instance,
      DevicePresenceMonitor presenceMonitor) {
    instance.presenceMonitor = presenceMonitor;
  }

  public static void injectAugustDateFormat(DoorbellTabFragment instance,
      AugustDateFormat augustDateFormat) {
    instance.augustDateFormat = augustDateFormat;
  }
}
