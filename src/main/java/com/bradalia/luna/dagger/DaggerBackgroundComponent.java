/*
 * Implements BackgroundComponent. initialize builds one provider per binding, and each module
 * binding is wrapped in DoubleCheck so its object is created on the first get() and reused for the
 * life of this component. The inject methods read those providers and pass the values to
 * MembersInjector helpers, which set fields on the target. The nested Builder enforces that an
 * Application is supplied and creates the UjetModule itself.
 */
package com.bradalia.luna.dagger;

import android.app.Application;

import com.bradalia.luna.Luna;
import com.bradalia.luna.Luna_MembersInjector;
import com.bradalia.luna.ble2.CheckAndInstallFirmwareUpdates;
import com.bradalia.luna.ble2.CheckAndInstallFirmwareUpdates_MembersInjector;
import com.bradalia.luna.database.DatabaseSyncService;
import com.bradalia.luna.database.DatabaseSyncService_MembersInjector;
import com.bradalia.luna.database.DeviceCapabilityDatabase;
import com.bradalia.luna.database.dao.DeviceCapabilityDao;
import com.bradalia.luna.promt.promo.Promo;
import com.bradalia.luna.promt.promo.Promo_MembersInjector;
import com.bradalia.luna.promt.review.BasePromptHelper;
import com.bradalia.luna.promt.review.BasePromptHelper_MembersInjector;
import com.bradalia.luna.scheduled.KibanaWorker;
import com.bradalia.luna.scheduled.KibanaWorker_MembersInjector;
import com.bradalia.luna.scheduled.RemoteLoggingApiClient;
import com.bradalia.luna.scheduled.RemoteLoggingApiClient_Factory;
import com.bradalia.luna.utils.AugustDateFormat;
import com.bradalia.luna.utils.RemoteConfig;
import com.bradalia.luna.utils.RemoteConfig_Factory;
import com.bradalia.luna.utils.UjetHelper;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerBackgroundComponent implements BackgroundComponent {
  /**
   * Always returns the same Application passed to the builder; the database and UJET factories
   * read from it.
   */
  public Provider<Application> applicationProvider;

  public Provider<DeviceCapabilityDatabase> capabilityDatabaseProvider;

  public Provider<DeviceCapabilityDao> deviceCapabilityDaoProvider;

  public Provider<UjetHelper> ujetHelperProvider;

  public Provider<FirebaseRemoteConfig> firebaseRemoteConfigProvider;

  public Provider<RemoteConfig> remoteConfigProvider;

  public Provider<RemoteLoggingApiClient.RemoteLoggingApi> remoteLoggingApiProvider;

  public Provider<RemoteLoggingApiClient> remoteLoggingApiClientProvider;

  /**
   * Kept so context() can return the Application directly without going through a provider.
   */
  public final Application application;

  public DaggerBackgroundComponent(UjetModule ujetModule, Application application) {
    this.application = application;
    initialize(ujetModule, application);
  }

  public static BackgroundComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each factory captures the provider fields assigned above it. Assigning the DAO
   * provider before the database provider would hand it a null provider.
   */
  public final void initialize(UjetModule ujetModule, Application application) {
    this.applicationProvider = InstanceFactory.create(application);
    // The Room database is built on first demand, not here, and once per component.
    this.capabilityDatabaseProvider =
        DoubleCheck.provider(
            DatabaseModule_ProvideCapabilityDatabaseFactory.create(applicationProvider));
    this.deviceCapabilityDaoProvider =
        DoubleCheck.provider(
            DatabaseModule_ProvideDeviceCapabilityDaoFactory.create(capabilityDatabaseProvider));
    this.ujetHelperProvider =
        DoubleCheck.provider(UjetModule_ProvideUjetFactory.create(ujetModule, applicationProvider));
    // This factory takes no inputs, so the same static factory instance is shared and only the
    // DoubleCheck holds the cached object.
    this.firebaseRemoteConfigProvider =
        DoubleCheck.provider(MetricsModule_ProvideFirebaseRemoteConfigFactory.create());
    this.remoteConfigProvider =
        DoubleCheck.provider(RemoteConfig_Factory.create(firebaseRemoteConfigProvider));
    // The OkHttp factory is not cached itself. It is only asked for a client when this API
    // provider first resolves, which DoubleCheck limits to once.
    this.remoteLoggingApiProvider =
        DoubleCheck.provider(
            RemoteLoggingAPIModule_ProvideRemoteLoggingClientFactory.create(
                RemoteLoggingAPIModule_ProvideRemoteOkHttpClientFactory.create()));
    this.remoteLoggingApiClientProvider =
        DoubleCheck.provider(
            RemoteLoggingApiClient_Factory.create(remoteLoggingApiProvider));
  }

  @Override
  public void inject(DatabaseSyncService syncService) {
    injectDatabaseSyncService(syncService);
  }

  @Override
  public void inject(CheckAndInstallFirmwareUpdates dragonFlyFixer) {
    injectCheckAndInstallFirmwareUpdates(dragonFlyFixer);
  }

  @Override
  public void inject(Luna app) {
    injectLuna(app);
  }

  @Override
  public void inject(Promo promo) {
    injectPromo(promo);
  }

  @Override
  public void inject(BasePromptHelper basePromptHelper) {
    injectBasePromptHelper(basePromptHelper);
  }

  @Override
  public void inject(KibanaWorker worker) {
    injectKibanaWorker(worker);
  }

  @Override
  public void inject(com.bradalia.luna.system.notifications.TokenRegistrationWorker worker) {
    // Unlike the other targets, this one is filled inline with only the UJET helper.
    com.bradalia.luna.system.notifications.TokenRegistrationWorker_MembersInjector.injectUjetHelper(worker, ujetHelperProvider.get());
  }

  @Override
  public Application context() {
    return application;
  }

  @Override
  public DeviceCapabilityDao deviceCapabilityDao() {
    // The first call here builds the database and runs the DAO's initCache. Later calls return
    // that same DAO.
    return deviceCapabilityDaoProvider.get();
  }

  @Override
  public UjetHelper provideUjet() {
    return ujetHelperProvider.get();
  }

  @Override
  public RemoteConfig provRemoteConfig() {
    return remoteConfigProvider.get();
  }

  @Override
  public AugustDateFormat provideDateFormat() {
    // Not cached: two calls yield two separate instances.
    return new AugustDateFormat();
  }

  @CanIgnoreReturnValue
  public final DatabaseSyncService injectDatabaseSyncService(DatabaseSyncService instance) {
    // Shares the same DAO singleton given to the firmware updater and exposed through
    // deviceCapabilityDao().
    DatabaseSyncService_MembersInjector.injectDeviceCapabilityDao(
        instance, deviceCapabilityDaoProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  public final CheckAndInstallFirmwareUpdates injectCheckAndInstallFirmwareUpdates(
      CheckAndInstallFirmwareUpdates instance) {
    CheckAndInstallFirmwareUpdates_MembersInjector.injectDeviceCapabilityDao(
        instance, deviceCapabilityDaoProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  public final Luna injectLuna(Luna instance) {
    // Both values are component singletons, so the application holds the same UJET helper and
    // RemoteConfig that Promo and BasePromptHelper receive.
    Luna_MembersInjector.injectUJet(instance, ujetHelperProvider.get());
    Luna_MembersInjector.injectRemoteConfig(instance, remoteConfigProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  public final Promo injectPromo(Promo instance) {
    Promo_MembersInjector.injectRemoteConfig(instance, remoteConfigProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  public final BasePromptHelper injectBasePromptHelper(BasePromptHelper instance) {
    BasePromptHelper_MembersInjector.injectRemoteConfig(instance, remoteConfigProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  public final KibanaWorker injectKibanaWorker(KibanaWorker instance) {
    // The first worker injected triggers creation of the HTTP client, the API and the client
    // wrapper. Later workers reuse them.
    KibanaWorker_MembersInjector.injectApiClient(instance, remoteLoggingApiClientProvider.get());
    return instance;
  }

  /**
   * Holds the Application until build(). Only one value is settable, so calling application()
   * again replaces the earlier one.
   */
  public static final class Builder implements BackgroundComponent.Builder {
    public Application application;

    public Builder() {
    }

    @Override
    public Builder application(Application application) {
      // A null Application is rejected here with a NullPointerException, not later during
      // injection.
      this.application = Preconditions.checkNotNull(application);
      return this;
    }

    @Override
    public BackgroundComponent build() {
      // Throws IllegalStateException if application() was never called.
      Preconditions.checkBuilderRequirement(application, Application.class);
      // UjetModule is always created with its no-argument constructor, because the builder offers
      // no way to pass one in.
      return new DaggerBackgroundComponent(new UjetModule(), application);
    }
  }
}
