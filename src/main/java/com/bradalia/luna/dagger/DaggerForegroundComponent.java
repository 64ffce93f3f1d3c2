/*
 * Builds and holds the object graph for the foreground layer. Its Builder takes a
 * BackgroundComponent and a BrandedUrlCreator, and `initialize` chains providers so that the
 * application context feeds a network observer, two RxDataStream instances, one
 * RxDataStreamMediator, and then DoorbellStreamServices and the presence monitors. Providers
 * wrapped in DoubleCheck keep one instance for the life of this component, so every object
 * injected here shares that mediator, observer and prompt manager. The DAO, remote config, date
 * format and context are fetched from the background component each time they are used.
 * Repositories, view-model collaborators and SMS retrievers are created new on each call.
 */
package com.bradalia.luna.dagger;

import com.bradalia.luna.ui.settings.dualLock.viewModel.PrimaryDualLockRegisterViewModelFactory;
import com.bradalia.luna.ui.settings.dualLock.viewModel.ChooseDualLockViewModelFactory;
import com.bradalia.luna.ui.settings.dualLock.viewModel.SecondaryDualLockRegisterViewModelFactory;
import com.bradalia.luna.ui.settings.dualLock.viewModel.RegisterDualLockSettingsViewModelFactory;
import com.bradalia.luna.ui.settings.dualLock.viewModel.RegisterDualLockFragmentViewModelFactory;
import com.bradalia.luna.ui.settings.viewmodel.DualLockSettingsFragmentViewModelFactory;
import com.bradalia.luna.ui.settings.dualLock.viewModel.TryOutDualLockRegisterViewModelFactory;
import com.bradalia.luna.ui.settings.accessManagement.alarmAccessLevel.viewmodel.AlarmAccessLevelViewModelFactory;
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.viewmodel.AlarmAccessScheduleViewModelFactory;
import com.bradalia.luna.network.http.ApiClient;
import com.bradalia.luna.network.http.AugustAPIRestAdapter;
import com.bradalia.luna.repository.AlarmRepository;
import com.bradalia.luna.repository.LockRepository;
import com.bradalia.luna.repository.HouseRepository;
import com.bradalia.luna.repository.DualLockRepository;
import com.bradalia.luna.repository.DeviceResourceRepository;
import android.app.Application;

import com.bradalia.luna.database.dao.DeviceCapabilityDao;
import com.bradalia.luna.model.utility.Event;
import com.bradalia.luna.model.utility.Event_MembersInjector;
import com.bradalia.luna.network.dataStream.RxDataStream;
import com.bradalia.luna.network.dataStream.RxDataStreamMediator;
import com.bradalia.luna.network.dataStream.RxDataStreamMediator_Factory;
import com.bradalia.luna.promt.UserPromptManager;
import com.bradalia.luna.promt.UserPromptManager_Factory;
import com.bradalia.luna.promt.promo.Promo;
import com.bradalia.luna.promt.promo.PromoHelper;
import com.bradalia.luna.promt.promo.PromoHelperImpl;
import com.bradalia.luna.promt.promo.PromoHelper_MembersInjector;
import com.bradalia.luna.promt.promo.Promo_MembersInjector;
import com.bradalia.luna.promt.review.BasePromptHelper;
import com.bradalia.luna.promt.review.BasePromptHelper_MembersInjector;
import com.bradalia.luna.system.IncomingSMSRetriever;
import com.bradalia.luna.system.SeamlessController;
import com.bradalia.luna.system.SeamlessController_MembersInjector;
import com.bradalia.luna.system.bridge.LunaBridgeController;
import com.bradalia.luna.system.bridge.LunaBridgeController_MembersInjector;
import com.bradalia.luna.system.lock.EntryCodeSequenceDriver;
import com.bradalia.luna.system.lock.EntryCodeSequenceDriver_MembersInjector;
import com.bradalia.luna.system.videostream.DoorbellStreamServices;
import com.bradalia.luna.system.videostream.DoorbellStreamServices_Factory;
import com.bradalia.luna.system.videostream.VideoStreamCallRecord;
import com.bradalia.luna.system.videostream.VideoStreamCallRecord_MembersInjector;
import com.bradalia.luna.system.videostream.welriro.IVStreamController;
import com.bradalia.luna.system.videostream.welriro.IVStreamController_MembersInjector;
import com.bradalia.luna.system.videostream.vulcan.SignalingClient;
import com.bradalia.luna.system.videostream.vulcan.SignalingClient_MembersInjector;
import com.bradalia.luna.ui.firstRun.CredentialValidateActivity;
import com.bradalia.luna.ui.firstRun.CredentialValidateActivity_MembersInjector;
import com.bradalia.luna.ui.firstRun.forgotPasswordFlow.IdentifierValidationFragment;
import com.bradalia.luna.ui.firstRun.forgotPasswordFlow.IdentifierValidationFragment_MembersInjector;
import com.bradalia.luna.ui.firstRun.LoginActivity;
import com.bradalia.luna.ui.firstRun.LoginActivity_MembersInjector;
import com.bradalia.luna.ui.firstRun.onboarding.OnboardNewDeviceFragment;
import com.bradalia.luna.ui.firstRun.onboarding.OnboardNewDeviceFragment_MembersInjector;
import com.bradalia.luna.ui.main.AbstractNavigationActivity;
import com.bradalia.luna.ui.main.AbstractNavigationActivity_MembersInjector;
import com.bradalia.luna.ui.main.bridge.VenusSettingsActivity;
import com.bradalia.luna.ui.main.bridge.VenusSettingsActivity_MembersInjector;
import com.bradalia.luna.ui.main.doorbell.DoorbellStreamActivity;
import com.bradalia.luna.ui.main.doorbell.DoorbellStreamActivity_MembersInjector;
import com.bradalia.luna.ui.main.doorbell.VideoStreamControlFragment;
import com.bradalia.luna.ui.main.doorbell.VideoStreamControlFragment_MembersInjector;
import com.bradalia.luna.ui.main.house.LockManagerFragment;
import com.bradalia.luna.ui.main.house.LockManagerFragment_MembersInjector;
import com.bradalia.luna.ui.settings.lock.RepairConnectionActivity;
import com.bradalia.luna.ui.settings.lock.RepairConnectionActivity_MembersInjector;
import com.bradalia.luna.ui.settings.lock.unity.UnityLostKeyActivity;
import com.bradalia.luna.ui.settings.lock.unity.UnityLostKeyActivity_MembersInjector;
import com.bradalia.luna.ui.setup.bridge.VenusSetupActivity;
import com.bradalia.luna.ui.setup.bridge.VenusSetupActivity_MembersInjector;
import com.bradalia.luna.ui.setup.common.AbstractWifiProvisionFragment;
import com.bradalia.luna.ui.setup.common.AbstractWifiProvisionFragment_MembersInjector;
import com.bradalia.luna.ui.setup.common.DeviceOnlineHelper;
import com.bradalia.luna.ui.setup.common.DeviceOnlineHelper_MembersInjector;
import com.bradalia.luna.ui.setup.common.DevicePresenceMonitor;
import com.bradalia.luna.ui.setup.common.DevicePresenceMonitor_Factory;
import com.bradalia.luna.ui.setup.doorbell.MarsSetupActivity;
import com.bradalia.luna.ui.setup.doorbell.MarsSetupActivity_MembersInjector;
import com.bradalia.luna.ui.setup.doorbell.MarsWifiProvisionFragment;
import com.bradalia.luna.ui.setup.doorbell.MarsWifiProvisionFragment_MembersInjector;
import com.bradalia.luna.ui.setup.lock.unity.UnityModuleRegistrationActivity;
import com.bradalia.luna.ui.setup.lock.unity.UnityModuleRegistrationActivity_MembersInjector;
import com.bradalia.luna.utils.RemoteConfig;
import com.bradalia.luna.utils.rx.NetworkConnectivityObserver;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerForegroundComponent implements ForegroundComponent {
  // Not cached: each get() asks the background component for its context again. In practice it is
  // read by the network observer factory, whose result is scoped.
  public Provider<Application> applicationProvider;

  // Scoped through DoubleCheck, so a single observer is shared by both data streams,
  // VenusSetupActivity and LunaBridgeController.
  public Provider<NetworkConnectivityObserver> networkObserverProvider;

  // One of the two scoped streams merged by the mediator. It is built on the shared network
  // observer.
  public Provider<RxDataStream> pubnubDataStreamProvider;

  // Second scoped stream given to the mediator. It depends on the same observer instance as the
  // stream above.
  public Provider<RxDataStream> mqttDataStreamProvider;

  // The shared mediator returned by dataStreamBroker() and injected as the data stream or broker
  // into controllers, fragments, services and call records.
  public Provider<RxDataStreamMediator> dataStreamMediatorProvider;

  // Scoped to this component and built on the shared mediator. Both the direct accessor and the
  // Lazy handed to SignalingClient resolve to this one instance.
  public Provider<DoorbellStreamServices> doorbellStreamServicesProvider;

  // Each get() asks the background component again and throws NullPointerException if it returns
  // null. Nothing is cached here.
  public Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider;

  // Delegates to the background component's remote config on each get(), with the same null check
  // as the DAO provider.
  public Provider<RemoteConfig> remoteConfigProvider;

  // Scoped, so LockManagerFragment and SeamlessController share one prompt manager. It is built
  // from the DAO and remote-config providers.
  public Provider<UserPromptManager> userPromptManagerProvider;

  // Not wrapped in DoubleCheck, unlike the providers above. Any caching comes from the Lazy it is
  // wrapped in at injection time.
  public Provider<DevicePresenceMonitor> devicePresenceMonitorFactory;

  // Kept so that accessors and inject methods can fetch the DAO, remote config, date format and
  // context on demand, rather than snapshotting them at construction.
  public final BackgroundComponent backgroundComponent;

  // The single instance handed to every activity, fragment and factory that takes a branded URL
  // creator, and returned by brandedUrlCreator().
  public final BrandedUrlCreator brandedUrlCreator;

  // Stores both collaborators before building providers. `initialize` reads the parameters rather
  // than the fields, so the order of these three lines does not affect the providers. This
  // constructor does not null-check; Builder.build does.
  public DaggerForegroundComponent(BackgroundComponent backgroundComponentParam,
      BrandedUrlCreator brandedUrlCreatorParam) {
    this.backgroundComponent = backgroundComponentParam;
    this.brandedUrlCreator = brandedUrlCreatorParam;
    initialize(backgroundComponentParam, brandedUrlCreatorParam);

  }

  // Returns an empty Builder. Both background and brandedUrl must be set on it before build, or
  // build throws.
  public static ForegroundComponent.Builder builder() {
    return new Builder();
  }

  // Makes a fresh DevicePresenceMonitor on every call, so each SignalingClient gets its own
  // monitor. All of them share the one mediator. Calling this before `initialize` would fail,
  // because the mediator provider field would still be null.
  public final DevicePresenceMonitor createDevicePresenceMonitor() {
    return new DevicePresenceMonitor(dataStreamMediatorProvider.get());
  }

  // Order matters: each create call receives the current value of the provider fields it depends
  // on. Moving a line above the assignment of its dependency would pass null into that factory.
  // For example, the mediator line must follow both stream lines, and the doorbell services line
  // must follow the mediator.
  @SuppressWarnings("unchecked")
  public final void initialize(final BackgroundComponent backgroundComponentParam,
      final BrandedUrlCreator brandedUrlCreatorParam) {
    // Plain adapter with no caching; its get() is reached only when the observer below is first
    // built.
    this.applicationProvider = new ApplicationProvider(backgroundComponentParam);
    // DoubleCheck caches the first result, so the application context is read at most once for
    // this observer.
    this.networkObserverProvider = DoubleCheck.provider(NetworkConnectivityObserverModule_ProvideNetworkObserverFactory.create(applicationProvider));
    this.pubnubDataStreamProvider = DoubleCheck.provider(RxDataStreamModule_ProvidePubnubDataStreamFactory.create(networkObserverProvider));
    this.mqttDataStreamProvider = DoubleCheck.provider(RxDataStreamModule_ProvideMqttDataStreamFactory.create(networkObserverProvider));
    // Both streams are passed as providers, so neither stream is built until the mediator itself
    // is first requested.
    this.dataStreamMediatorProvider = DoubleCheck.provider(RxDataStreamMediator_Factory.create(pubnubDataStreamProvider, mqttDataStreamProvider));
    this.doorbellStreamServicesProvider = DoubleCheck.provider(DoorbellStreamServices_Factory.create(dataStreamMediatorProvider));
    // Left unscoped so that every use sees whatever the background component currently returns.
    this.deviceCapabilityDaoProvider = new DeviceCapabilityDaoProvider(backgroundComponentParam);
    this.remoteConfigProvider = new RemoteConfigProvider(backgroundComponentParam);
    // Scoped prompt manager wired to the two unscoped background-backed providers assigned just
    // above. It must come after them.
    this.userPromptManagerProvider = DoubleCheck.provider(UserPromptManager_Factory.create(deviceCapabilityDaoProvider, remoteConfigProvider));
    // Reuses the scoped mediator provider, so monitors made through this factory share the same
    // mediator as everything else.
    this.devicePresenceMonitorFactory = DevicePresenceMonitor_Factory.create(dataStreamMediatorProvider);
  }

  // Returns the reference stored at construction, the same one passed to the Builder.
  @Override
  public BrandedUrlCreator brandedUrlCreator() {
    return brandedUrlCreator;
  }

  // Each create call builds a new view model with its own AccessControlManager, DeviceDataProvider
  // and DeviceConnectionService. The lambda argument is passed through unchanged, and no scoped
  // provider of this component is used.
  @Override
  public com.bradalia.luna.ui.accessControl.createEntryCode.AccessControlCreateEntryCodeViewModel.AssistedFactory accessControlCreateEntryCodeViewModelFactory() {
    return userItem -> new com.bradalia.luna.ui.accessControl.createEntryCode.AccessControlCreateEntryCodeViewModel(userItem,
        new com.bradalia.luna.accessControl.AccessControlManager(), new com.bradalia.luna.accessControl.DeviceDataProvider(),
        new com.bradalia.luna.accessControl.DeviceConnectionService());
  }

  // Every view model gets a newly constructed HouseRepository and helper objects, so two view
  // models for the same houseId share none of them.
  @Override
  public com.bradalia.luna.ui.accessControl.AccessControlViewModel.AssistedFactory accessControlViewModelFactory() {
    return houseId -> new com.bradalia.luna.ui.accessControl.AccessControlViewModel(houseId, new com.bradalia.luna.repository.HouseRepository(),
        new com.bradalia.luna.accessControl.AccessControlManager(), new com.bradalia.luna.accessControl.UserStateProvider(),
        new com.bradalia.luna.accessControl.AppStateProvider(), new com.bradalia.luna.accessControl.Formatters());
  }

  // Same pattern as the factories above: houseId is passed through, and five collaborators are
  // constructed new for each view model.
  @Override
  public com.bradalia.luna.ui.accessControl.OwnerAccessControlViewModel.AssistedFactory ownerAccessControlViewModelFactory() {
    return houseId -> new com.bradalia.luna.ui.accessControl.OwnerAccessControlViewModel(houseId, new com.bradalia.luna.accessControl.AccessControlManager(),
        new com.bradalia.luna.accessControl.DeviceDataProvider(), new com.bradalia.luna.accessControl.DeviceConnectionService(),
        new com.bradalia.luna.accessControl.UserStateProvider(), new com.bradalia.luna.accessControl.Formatters());
  }

  // Builds a BasicAccessControlViewModel with fresh collaborators per call. Nothing from the
  // component's scoped graph is used.
  @Override
  public com.bradalia.luna.ui.accessControl.BasicAccessControlViewModel.AssistedFactory basicAccessControlFactory() {
    return houseId -> new com.bradalia.luna.ui.accessControl.BasicAccessControlViewModel(houseId, new com.bradalia.luna.accessControl.AccessControlManager(),
        new com.bradalia.luna.accessControl.UserStateProvider(), new com.bradalia.luna.accessControl.DeviceDataProvider(),
        new com.bradalia.luna.accessControl.Formatters());
  }

  // The first call after construction triggers creation of both streams and the network observer;
  // later calls return the cached mediator.
  @Override
  public RxDataStreamMediator dataStreamBroker() {
    return dataStreamMediatorProvider.get();
  }

  // Fetched from the background component on every call. A null result throws NullPointerException
  // with the message shown.
  @Override
  public DeviceCapabilityDao deviceCapabilityDao() {
    return Preconditions.checkNotNull(backgroundComponent.deviceCapabilityDao(), "Cannot return null from a non-@Nullable component method");
  }

  // Returns the scoped instance. Its first use also builds the mediator if nothing else has.
  @Override
  public DoorbellStreamServices doorbellStreamServices() {
    return doorbellStreamServicesProvider.get();
  }

  @Override
  public NetworkConnectivityObserver networkObserver() {
    return networkObserverProvider.get();
  }

  // Each interface inject overload below fills fields and returns nothing; the matching injectX
  // helper does the work and returns the instance.
  @Override
  public void inject(EntryCodeSequenceDriver entryCodeSequenceDriver) {
    injectEntryCodeSequenceDriver(entryCodeSequenceDriver);
  }

  @Override
  public void inject(MarsWifiProvisionFragment marsWifiProvisionFragment) {
    injectMarsWifiProvisionFragment(marsWifiProvisionFragment);
  }

  @Override
  public void inject(VideoStreamControlFragment videoStreamControlFragment) {
    injectVideoStreamControlFragment(videoStreamControlFragment);
  }

  @Override
  public void inject(VenusSetupActivity venusSetupActivity) {
    injectVenusSetupActivity(venusSetupActivity);
  }

  @Override
  public void inject(DoorbellStreamActivity doorbellStreamActivity) {
    injectDoorbellStreamActivity(doorbellStreamActivity);
  }

  @Override
  public void inject(LockManagerFragment lockManagerFragment) {
    injectLockManagerFragment(lockManagerFragment);
  }

  // A new IncomingSMSRetriever is made per injection, so this activity and
  // IdentifierValidationFragment never share one.
  @Override
  public void inject(CredentialValidateActivity credentialValidateActivity) {
    CredentialValidateActivity_MembersInjector.injectSmsRetriever(credentialValidateActivity, new IncomingSMSRetriever());
  }

  @Override
  public void inject(IdentifierValidationFragment identifierValidationFragment) {
    IdentifierValidationFragment_MembersInjector.injectSmsRetriever(identifierValidationFragment, new IncomingSMSRetriever());
  }

  // LoginActivity receives only the shared branded URL creator; no provider is touched.
  @Override
  public void inject(LoginActivity loginActivity) {
    LoginActivity_MembersInjector.injectBrandedUrlCreator(loginActivity, brandedUrlCreator);
  }

  @Override
  public void inject(OnboardNewDeviceFragment onboardNewDeviceFragment) {
    injectOnboardNewDeviceFragment(onboardNewDeviceFragment);
  }

  @Override
  public void inject(UnityModuleRegistrationActivity unityModuleRegistrationActivity) {
    injectUnityModuleRegistrationActivity(unityModuleRegistrationActivity);
  }

  @Override
  public void inject(UnityLostKeyActivity unityLostKeyActivity) {
    injectUnityLostKeyActivity(unityLostKeyActivity);
  }

  // PromoHelper and PromoHelperImpl receive the same two fields through the same members injector,
  // handled by separate helpers.
  @Override
  public void inject(PromoHelper promoHelper) {
    injectPromoHelper(promoHelper);
  }

  @Override
  public void inject(PromoHelperImpl promoHelper) {
    injectPromoHelperImpl(promoHelper);
  }

  @Override
  public void inject(BasePromptHelper basePromptHelper) {
    injectBasePromptHelper(basePromptHelper);
  }

  @Override
  public void inject(Promo promo) {
    injectPromo(promo);
  }

  @Override
  public void inject(SeamlessController seamlessController) {
    injectSeamlessController(seamlessController);
  }

  @Override
  public void inject(DeviceOnlineHelper deviceOnlineHelper) {
    injectDeviceOnlineHelper(deviceOnlineHelper);
  }

  @Override
  public void inject(AbstractWifiProvisionFragment abstractWifiProvisionFragment) {
    injectAbstractWifiProvisionFragment(abstractWifiProvisionFragment);
  }

  @Override
  public void inject(MarsSetupActivity marsSetupActivity) {
    injectMarsSetupActivity(marsSetupActivity);
  }

  @Override
  public void inject(RepairConnectionActivity repairConnectionActivity) {
    injectRepairConnectionActivity(repairConnectionActivity);
  }

  @Override
  public void inject(VenusSettingsActivity venusSettingsActivity) {
    injectVenusSettingsActivity(venusSettingsActivity);
  }

  @Override
  public void inject(AbstractNavigationActivity abstractNavigationActivity) {
    injectAbstractNavigationActivity(abstractNavigationActivity);
  }

  @Override
  public void inject(LunaBridgeController lunaBridgeController) {
    injectLunaBridgeController(lunaBridgeController);
  }

  // IVStreamController gets the mediator and a Lazy monitor, while SignalingClient gets its
  // monitor built eagerly.
  @Override
  public void inject(IVStreamController controller) {
    injectIVStreamController(controller);
  }

  @Override
  public void inject(SignalingClient signalingClient) {
    injectSignalingClient(signalingClient);
  }

  @Override
  public void inject(VideoStreamCallRecord videoStreamCallRecord) {
    injectVideoStreamCallRecord(videoStreamCallRecord);
  }

  @Override
  public void inject(Event event) {
    injectEvent(event);
  }

  // The mediator and the background component's date format are passed in; no local helper exists
  // for this type.
  @Override
  public void inject(com.bradalia.luna.system.VideoDownloadService videoDownloadService) {
    com.bradalia.luna.system.VideoDownloadService_MembersInjector.injectDataStream(videoDownloadService, dataStreamMediatorProvider.get());
    com.bradalia.luna.system.VideoDownloadService_MembersInjector.injectAugustDateFormat(videoDownloadService, backgroundComponent.provideDateFormat());
  }

  // Injects the shared mediator and a null-checked DAO. It returns the instance so callers can
  // chain; the interface overload ignores the result.
  @CanIgnoreReturnValue
  public final EntryCodeSequenceDriver injectEntryCodeSequenceDriver(
      EntryCodeSequenceDriver instance) {
    EntryCodeSequenceDriver_MembersInjector.injectDataStream(instance, dataStreamMediatorProvider.get());
    EntryCodeSequenceDriver_MembersInjector.injectDeviceCapabilityDao(instance, Preconditions.checkNotNull(backgroundComponent.deviceCapabilityDao(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  // The fragment receives both its own fields and those declared for
  // AbstractWifiProvisionFragment.
  @CanIgnoreReturnValue
  public final MarsWifiProvisionFragment injectMarsWifiProvisionFragment(
      MarsWifiProvisionFragment instance) {
    // Sets the parent-level data stream first, then the subclass's own. Both calls resolve to the
    // same scoped mediator.
    AbstractWifiProvisionFragment_MembersInjector.injectDataStream(instance, dataStreamMediatorProvider.get());
    MarsWifiProvisionFragment_MembersInjector.injectDataStream(instance, dataStreamMediatorProvider.get());
    // Shares the component's single branded URL creator.
    MarsWifiProvisionFragment_MembersInjector.injectBrandedUrlCreator(instance, brandedUrlCreator);
    return instance;
  }

  @CanIgnoreReturnValue
  public final VideoStreamControlFragment injectVideoStreamControlFragment(
      VideoStreamControlFragment instance) {
    // Hands over the scoped doorbell stream services, the same instance that
    // doorbellStreamServices() returns.
    VideoStreamControlFragment_MembersInjector.injectDoorbellStreamServices(instance, doorbellStreamServicesProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  public final VenusSetupActivity injectVenusSetupActivity(VenusSetupActivity instance) {
    // The shared network observer, the same instance the data streams were built on.
    VenusSetupActivity_MembersInjector.injectConnectivityObserver(instance, networkObserverProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  public final DoorbellStreamActivity injectDoorbellStreamActivity(DoorbellStreamActivity instance) {
    // Injects the scoped stream services and a DAO fetched fresh from the background component,
    // null-checked.
    DoorbellStreamActivity_MembersInjector.injectDoorbellStreamServices(instance, doorbellStreamServicesProvider.get());
    DoorbellStreamActivity_MembersInjector.injectDeviceCapabilityDao(instance, Preconditions.checkNotNull(backgroundComponent.deviceCapabilityDao(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  @CanIgnoreReturnValue
  public final LockManagerFragment injectLockManagerFragment(LockManagerFragment instance) {
    LockManagerFragment_MembersInjector.injectDeviceCapabilityDao(instance, Preconditions.checkNotNull(backgroundComponent.deviceCapabilityDao(), "Cannot return null from a non-@Nullable component method"));
    // The scoped prompt manager. Its first request here may construct it, reading the DAO and
    // remote-config providers.
    LockManagerFragment_MembersInjector.injectUserPromptManager(instance, userPromptManagerProvider.get());
    LockManagerFragment_MembersInjector.injectBrandedUrlCreator(instance, brandedUrlCreator);
    return instance;
  }

  @CanIgnoreReturnValue
  public final OnboardNewDeviceFragment injectOnboardNewDeviceFragment(
      OnboardNewDeviceFragment instance) {
    OnboardNewDeviceFragment_MembersInjector.injectDeviceCapabilityDao(instance, Preconditions.checkNotNull(backgroundComponent.deviceCapabilityDao(), "Cannot return null from a non-@Nullable component method"));
    // Remote config comes straight from the background component on each injection, not through
    // remoteConfigProvider, and a null result throws.
    OnboardNewDeviceFragment_MembersInjector.injectRemoteConfig(instance, Preconditions.checkNotNull(backgroundComponent.provRemoteConfig(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  @CanIgnoreReturnValue
  public final UnityModuleRegistrationActivity injectUnityModuleRegistrationActivity(
      UnityModuleRegistrationActivity instance) {
    UnityModuleRegistrationActivity_MembersInjector.injectBrandedUrlCreator(instance, brandedUrlCreator);
    return instance;
  }

  @CanIgnoreReturnValue
  public final UnityLostKeyActivity injectUnityLostKeyActivity(UnityLostKeyActivity instance) {
    // The only field for this activity; a null DAO from the background component aborts the
    // injection with NullPointerException.
    UnityLostKeyActivity_MembersInjector.injectDeviceCapabilityDao(instance, Preconditions.checkNotNull(backgroundComponent.deviceCapabilityDao(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  @CanIgnoreReturnValue
  public final PromoHelper injectPromoHelper(PromoHelper instance) {
    PromoHelper_MembersInjector.injectRemoteConfig(instance, Preconditions.checkNotNull(backgroundComponent.provRemoteConfig(), "Cannot return null from a non-@Nullable component method"));
    PromoHelper_MembersInjector.injectBrandedUrlCreator(instance, brandedUrlCreator);
    return instance;
  }

  @CanIgnoreReturnValue
  public final PromoHelperImpl injectPromoHelperImpl(PromoHelperImpl instance) {
    // PromoHelperImpl uses PromoHelper_MembersInjector for both fields, so it gets exactly what
    // PromoHelper gets.
    PromoHelper_MembersInjector.injectRemoteConfig(instance, Preconditions.checkNotNull(backgroundComponent.provRemoteConfig(), "Cannot return null from a non-@Nullable component method"));
    PromoHelper_MembersInjector.injectBrandedUrlCreator(instance, brandedUrlCreator);
    return instance;
  }

  @CanIgnoreReturnValue
  public final BasePromptHelper injectBasePromptHelper(BasePromptHelper instance) {
    // Only remote config is set here; a null result throws before the instance is returned.
    BasePromptHelper_MembersInjector.injectRemoteConfig(instance, Preconditions.checkNotNull(backgroundComponent.provRemoteConfig(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  @CanIgnoreReturnValue
  public final Promo injectPromo(Promo instance) {
    Promo_MembersInjector.injectRemoteConfig(instance, Preconditions.checkNotNull(backgroundComponent.provRemoteConfig(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  @CanIgnoreReturnValue
  public final SeamlessController injectSeamlessController(SeamlessController instance) {
    SeamlessController_MembersInjector.injectUserPromptManager(instance, userPromptManagerProvider.get());
    // The three fields come from the shared prompt manager and from two background-component
    // calls, each null-checked.
    SeamlessController_MembersInjector.injectAugustDateFormat(instance, Preconditions.checkNotNull(backgroundComponent.provideDateFormat(), "Cannot return null from a non-@Nullable component method"));
    SeamlessController_MembersInjector.injectCapabilityDao(instance, Preconditions.checkNotNull(backgroundComponent.deviceCapabilityDao(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  @CanIgnoreReturnValue
  public final DeviceOnlineHelper injectDeviceOnlineHelper(DeviceOnlineHelper instance) {
    // Mediator first, then the DAO. If the DAO call throws, the mediator field is already set on
    // the instance.
    DeviceOnlineHelper_MembersInjector.injectDataStream(instance, dataStreamMediatorProvider.get());
    DeviceOnlineHelper_MembersInjector.injectCapabilityDao(instance, Preconditions.checkNotNull(backgroundComponent.deviceCapabilityDao(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  @CanIgnoreReturnValue
  public final AbstractWifiProvisionFragment injectAbstractWifiProvisionFragment(
      AbstractWifiProvisionFragment instance) {
    // Only the data stream is set, matching the parent-level call made for
    // MarsWifiProvisionFragment.
    AbstractWifiProvisionFragment_MembersInjector.injectDataStream(instance, dataStreamMediatorProvider.get());
    return instance;
  }


  @CanIgnoreReturnValue
  public final MarsSetupActivity injectMarsSetupActivity(MarsSetupActivity instance) {
    // MarsSetupActivity receives only the shared branded URL creator.
    MarsSetupActivity_MembersInjector.injectBrandedUrlCreator(instance, brandedUrlCreator);
    return instance;
  }

  @CanIgnoreReturnValue
  public final RepairConnectionActivity injectRepairConnectionActivity(
      RepairConnectionActivity instance) {
    RepairConnectionActivity_MembersInjector.injectBrandedUrlCreator(instance, brandedUrlCreator);
    // The DAO is fetched from the background component on each injection and null-checked.
    RepairConnectionActivity_MembersInjector.injectCapabilityDao(instance, Preconditions.checkNotNull(backgroundComponent.deviceCapabilityDao(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  @CanIgnoreReturnValue
  public final VenusSettingsActivity injectVenusSettingsActivity(VenusSettingsActivity instance) {
    VenusSettingsActivity_MembersInjector.injectBrandedUrlCreator(instance, brandedUrlCreator);
    return instance;
  }

  @CanIgnoreReturnValue
  public final AbstractNavigationActivity injectAbstractNavigationActivity(
      AbstractNavigationActivity instance) {
    // The helper comes from a background-component provider method and is null-checked like the
    // DAO; the branded URL creator is shared.
    AbstractNavigationActivity_MembersInjector.injectUjetHelper(instance, Preconditions.checkNotNull(backgroundComponent.provideUjet(), "Cannot return null from a non-@Nullable component method"));
    AbstractNavigationActivity_MembersInjector.injectBrandedUrlCreator(instance, brandedUrlCreator);
    return instance;
  }


  @CanIgnoreReturnValue
  public final LunaBridgeController injectLunaBridgeController(LunaBridgeController instance) {
    // Three fields: the shared mediator, the shared network observer, and a freshly fetched DAO.
    LunaBridgeController_MembersInjector.injectDataStream(instance, dataStreamMediatorProvider.get());
    LunaBridgeController_MembersInjector.injectConnectivityObserver(instance, networkObserverProvider.get());
    LunaBridgeController_MembersInjector.injectDeviceCapabilityDao(instance, Preconditions.checkNotNull(backgroundComponent.deviceCapabilityDao(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  @CanIgnoreReturnValue
  public final IVStreamController injectIVStreamController(IVStreamController instance) {
    IVStreamController_MembersInjector.injectDataStream(instance, dataStreamMediatorProvider.get());
    // DoubleCheck.lazy defers the factory call until the controller first calls get(), then
    // returns that same monitor on later calls. Each injection wraps a new Lazy, so two
    // controllers get separate monitors.
    IVStreamController_MembersInjector.injectPresenceMonitor(instance, DoubleCheck.lazy(devicePresenceMonitorFactory));
    return instance;
  }

  @CanIgnoreReturnValue
  public final SignalingClient injectSignalingClient(SignalingClient instance) {
    SignalingClient_MembersInjector.injectDataStream(instance, dataStreamMediatorProvider.get());
    // Wrapping the scoped provider in a Lazy delays building doorbell services until first use;
    // every get() still yields the component-wide instance.
    SignalingClient_MembersInjector.injectDoorbellStreamServices(instance, DoubleCheck.lazy(doorbellStreamServicesProvider));
    // Built eagerly through createDevicePresenceMonitor, so each injected client holds its own
    // monitor from the start.
    SignalingClient_MembersInjector.injectPresenceMonitor(instance, createDevicePresenceMonitor());
    return instance;
  }

  @CanIgnoreReturnValue
  public final VideoStreamCallRecord injectVideoStreamCallRecord(VideoStreamCallRecord instance) {
    // The shared mediator, set under the field name broker.
    VideoStreamCallRecord_MembersInjector.injectBroker(instance, dataStreamMediatorProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  public final Event injectEvent(Event instance) {
    // Each Event gets the background component's date format. A null result throws
    // NullPointerException and leaves the Event without it.
    Event_MembersInjector.injectAugustDateFormat(instance, Preconditions.checkNotNull(backgroundComponent.provideDateFormat(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  // The repositories hold no state, so each factory gets new ones.
  @Override
  public void inject(PrimaryDualLockRegisterViewModelFactory factory) {
    // Each setter receives its own new object; no repository instance is shared between two
    // factories or between two calls.
    factory.setLockRepository(new LockRepository());
    factory.setDeviceResourceRepository(new DeviceResourceRepository());
  }

  @Override
  public void inject(ChooseDualLockViewModelFactory factory) {
    // Three separate repositories are created per injection; HouseRepository here is not the one
    // used by the access-control view models.
    factory.setHouseRepository(new HouseRepository());
    factory.setLockRepository(new LockRepository());
    factory.setDualLockRepository(new DualLockRepository());
  }

  @Override
  public void inject(SecondaryDualLockRegisterViewModelFactory factory) {
    factory.setLockRepository(new LockRepository());
    factory.setDeviceResourceRepository(new DeviceResourceRepository());
  }

  @Override
  public void inject(RegisterDualLockSettingsViewModelFactory factory) {
    // Only the lock repository is set for this factory.
    factory.setLockRepository(new LockRepository());
  }

  @Override
  public void inject(RegisterDualLockFragmentViewModelFactory factory) {
    factory.setDualLockRepository(new DualLockRepository());
    factory.setLockRepository(new LockRepository());
  }

  @Override
  public void inject(DualLockSettingsFragmentViewModelFactory factory) {
    factory.setLockRepository(new LockRepository());
    factory.setDualLockRepository(new DualLockRepository());
  }

  @Override
  public void inject(TryOutDualLockRegisterViewModelFactory factory) {
    factory.setLockRepository(new LockRepository());
  }

  @Override
  public void inject(AlarmAccessLevelViewModelFactory factory) {
    // House and alarm repositories are both created new on each injection.
    factory.setHouseRepository(new HouseRepository());
    factory.setAlarmRepository(new AlarmRepository());
  }

  @Override
  public void inject(AlarmAccessScheduleViewModelFactory factory) {
    factory.setHouseRepository(new HouseRepository());
    factory.setAlarmRepository(new AlarmRepository());
    // The API client wraps whatever the adapter's static getter returns at injection time. A new
    // ApiClient is made per factory.
    factory.setAugustAPIClient(new ApiClient(AugustAPIRestAdapter.getAugustAPI()));
  }

  @Override
  public void inject(com.bradalia.luna.cameras.onboarding.CameraOnboardActivity activity) {
    // A new ViewModelFactory is built for every activity injection and set through the activity's
    // setter.
    activity.setViewModelFactory(new com.bradalia.luna.dagger.viewmodel.ViewModelFactory());
  }

  @Override
  public void inject(com.bradalia.luna.ui.setup.reskin.AddDeviceActivityReskinned activity) {
    activity.mLockRepository = new unnamed.NavigationHelper();
    // Direct field assignment of the shared branded URL creator.
    activity.brandedUrlCreator = brandedUrlCreator;
  }

  @Override
  public void inject(com.bradalia.luna.ui.setup.reskin.BarcodeScannerActivity activity) {
    // Only the branded URL creator is set, by direct field assignment.
    activity.brandedUrlCreator = brandedUrlCreator;
  }

  @Override
  public void inject(com.bradalia.luna.ui.setup.reskin.ManualSerialNumberEntryActivity activity) {
    activity.brandedUrlCreator = brandedUrlCreator;
  }

  @Override
  public void inject(com.bradalia.luna.ui.main.house.lock.integrationMode.LockIntegrationModeViewModelFactory factory) {
    // Two repositories and the reset use case are constructed per injection; only the branded URL
    // creator is shared with the rest of the component.
    factory.setLockRepository(new LockRepository());
    factory.setHouseRepository(new HouseRepository());
    factory.setBrandedUrlCreator(brandedUrlCreator);
    factory.setLockFactoryResetUseCase(new com.bradalia.luna.usecase.LockFactoryResetUseCase());
  }

  // Collects the two required collaborators. Each setter rejects null at once, and build() rejects
  // a missing one. Setters return this for chaining.
  public static final class Builder implements ForegroundComponent.Builder {
    public BackgroundComponent backgroundComponent;

    public BrandedUrlCreator brandedUrlCreator;

    public Builder() {}

    @Override
    public Builder background(BackgroundComponent backgroundComponent) {
      // Null here throws NullPointerException straight away, before build is reached.
      this.backgroundComponent = Preconditions.checkNotNull(backgroundComponent);
      return this;
    }

    @Override
    public Builder brandedUrl(BrandedUrlCreator brandedUrlCreator) {
      // Same immediate null check as background(). Calling it twice keeps the last value.
      this.brandedUrlCreator = Preconditions.checkNotNull(brandedUrlCreator);
      return this;
    }

    @Override
    public ForegroundComponent build() {
      // Example: builder().background(bg).build() without brandedUrl passes this line, then fails
      // on the next with IllegalStateException naming BrandedUrlCreator.
      Preconditions.checkBuilderRequirement(backgroundComponent, BackgroundComponent.class);
      Preconditions.checkBuilderRequirement(brandedUrlCreator, BrandedUrlCreator.class);
      // Both values are known non-null at this point, so the constructor and `initialize` can rely
      // on them.
      return new DaggerForegroundComponent(backgroundComponent, brandedUrlCreator);
    }
  }

  // Adapts the background component's context accessor to a Provider without caching; every get()
  // calls context() again.
  public static class ApplicationProvider implements Provider<Application> {
    public final BackgroundComponent backgroundComponent;

    public ApplicationProvider(BackgroundComponent backgroundComponent) {
      this.backgroundComponent = backgroundComponent;
    }

    @Override
    public Application get() {
      // A null context throws NullPointerException here, which surfaces when the network observer
      // is first built.
      return Preconditions.checkNotNull(backgroundComponent.context(), "Cannot return null from a non-@Nullable component method");
    }
  }

  // Provider view of the background component's DAO. It is left unscoped, so each get() delegates
  // and null-checks again.
  public static class DeviceCapabilityDaoProvider implements Provider<DeviceCapabilityDao> {
    public final BackgroundComponent backgroundComponent;

    public DeviceCapabilityDaoProvider(BackgroundComponent backgroundComponent) {
      this.backgroundComponent = backgroundComponent;
    }

    @Override
    public DeviceCapabilityDao get() {
      return Preconditions.checkNotNull(backgroundComponent.deviceCapabilityDao(), "Cannot return null from a non-@Nullable component method");
    }
  }

  // Provider view of the background component's remote config, used by the prompt manager factory.
  // Each get() delegates anew.
  public static class RemoteConfigProvider implements Provider<RemoteConfig> {
    public final BackgroundComponent backgroundComponent;

    public RemoteConfigProvider(BackgroundComponent backgroundComponent) {
      this.backgroundComponent = backgroundComponent;
    }

    @Override
    public RemoteConfig get() {
      // Throws NullPointerException with the shown message if the background component returns
      // null.
      return Preconditions.checkNotNull(backgroundComponent.provRemoteConfig(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
