/*
 * Declares the foreground-scoped dependency graph for screens, view-model factories and streaming
 * controllers. It builds on BackgroundComponent but sees only what that component exposes through
 * its provision methods, plus its own Rx data stream and network observer modules. The builder
 * takes a BrandedUrlCreator instance and the background component. The provision methods at the
 * end hand selected objects and assisted factories to callers that are not injected through the
 * inject methods.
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
import com.bradalia.luna.commons.annotation.ForegroundScope;
import com.bradalia.luna.database.dao.DeviceCapabilityDao;
import com.bradalia.luna.model.utility.Event;
import com.bradalia.luna.network.dataStream.RxDataStreamMediator;
import com.bradalia.luna.promt.promo.Promo;
import com.bradalia.luna.promt.promo.PromoHelper;
import com.bradalia.luna.promt.promo.PromoHelperImpl;
import com.bradalia.luna.promt.review.BasePromptHelper;
import com.bradalia.luna.system.SeamlessController;
import com.bradalia.luna.system.bridge.LunaBridgeController;
import com.bradalia.luna.system.lock.EntryCodeSequenceDriver;
import com.bradalia.luna.system.videostream.DoorbellStreamServices;
import com.bradalia.luna.system.videostream.VideoStreamCallRecord;
import com.bradalia.luna.system.videostream.welriro.IVStreamController;
import com.bradalia.luna.system.videostream.vulcan.SignalingClient;
import com.bradalia.luna.ui.firstRun.CredentialValidateActivity;
import com.bradalia.luna.ui.firstRun.forgotPasswordFlow.IdentifierValidationFragment;
import com.bradalia.luna.ui.firstRun.LoginActivity;
import com.bradalia.luna.ui.firstRun.onboarding.OnboardNewDeviceFragment;
import com.bradalia.luna.ui.main.AbstractNavigationActivity;
import com.bradalia.luna.ui.main.bridge.VenusSettingsActivity;
import com.bradalia.luna.ui.main.doorbell.DoorbellStreamActivity;
import com.bradalia.luna.ui.main.doorbell.VideoStreamControlFragment;
import com.bradalia.luna.ui.main.house.LockManagerFragment;
import com.bradalia.luna.ui.settings.lock.RepairConnectionActivity;
import com.bradalia.luna.ui.settings.lock.unity.UnityLostKeyActivity;
import com.bradalia.luna.ui.setup.bridge.VenusSetupActivity;
import com.bradalia.luna.ui.setup.common.AbstractWifiProvisionFragment;
import com.bradalia.luna.ui.setup.common.DeviceOnlineHelper;
import com.bradalia.luna.ui.setup.doorbell.MarsSetupActivity;
import com.bradalia.luna.ui.setup.doorbell.MarsWifiProvisionFragment;
import com.bradalia.luna.ui.setup.lock.unity.UnityModuleRegistrationActivity;
import com.bradalia.luna.utils.rx.NetworkConnectivityObserver;

import dagger.BindsInstance;
import dagger.Component;

/**
 * As a dependency, BackgroundComponent contributes only its provision methods (RemoteConfig,
 * DeviceCapabilityDao, UjetHelper, Application, AugustDateFormat), not its inject methods or
 * internal bindings.
 */
@Component(
    dependencies = {
        BackgroundComponent.class,
    },
    modules = {
        RxDataStreamModule.class,
        NetworkConnectivityObserverModule.class
    }
)
@ForegroundScope
public interface ForegroundComponent {

    void inject(Event event);

    void inject(com.bradalia.luna.system.VideoDownloadService videoDownloadService);

    // Promo and BasePromptHelper also have inject methods on BackgroundComponent, so either
    // component can fill them.
    void inject(Promo promo);

    void inject(PromoHelper promoHelper);

    void inject(PromoHelperImpl promoHelperImpl);

    void inject(BasePromptHelper basePromptHelper);

    void inject(SeamlessController seamlessController);

    void inject(LunaBridgeController lunaBridgeController);

    void inject(EntryCodeSequenceDriver entryCodeSequenceDriver);

    void inject(VideoStreamCallRecord videoStreamCallRecord);

    void inject(IVStreamController ivStreamController);

    void inject(SignalingClient signalingClient);

    void inject(CredentialValidateActivity activity);

    void inject(LoginActivity activity);

    void inject(IdentifierValidationFragment identifierValidationFragment);

    // This is the firstRun.onboarding fragment. A different class with the same simple name
    // follows in the newDevicePicker package.
    void inject(OnboardNewDeviceFragment onboardNewDeviceFragment);

    // The server-listed device picker and its generation chooser have no injected fields.
    default void injectOnboardNewDeviceFragment(com.bradalia.luna.ui.firstRun.onboarding.newDevicePicker.OnboardNewDeviceFragment fragment) {}

    default void injectOnboardChooseGenerationFragment(com.bradalia.luna.ui.firstRun.onboarding.OnboardChooseGenerationFragment fragment) {}

    // Dagger injects only the fields visible on the declared type and its supertypes. Fields added
    // by a subclass of this abstract activity are not filled through this method.
    void inject(AbstractNavigationActivity activity);

    void inject(VenusSettingsActivity venusSettingsActivity);

    void inject(DoorbellStreamActivity doorbellStreamActivity);

    void inject(VideoStreamControlFragment videoStreamControlFragment);

    void inject(LockManagerFragment lockManagerFragment);

    void inject(RepairConnectionActivity repairConnectionActivity);

    void inject(UnityLostKeyActivity unityLostKeyActivity);

    void inject(VenusSetupActivity venusSetupActivity);

    // As with the abstract activity above, only fields declared on this abstract fragment and its
    // supertypes are injected.
    void inject(AbstractWifiProvisionFragment abstractWifiProvisionFragment);

    void inject(DeviceOnlineHelper deviceOnlineHelper);

    void inject(MarsSetupActivity marsSetupActivity);

    void inject(MarsWifiProvisionFragment marsWifiProvisionFragment);

    void inject(UnityModuleRegistrationActivity unityModuleRegistrationActivity);

    // Dual-lock view model factories: their repositories
    void inject(PrimaryDualLockRegisterViewModelFactory factory);

    void inject(ChooseDualLockViewModelFactory factory);

    void inject(SecondaryDualLockRegisterViewModelFactory factory);

    void inject(RegisterDualLockSettingsViewModelFactory factory);

    void inject(RegisterDualLockFragmentViewModelFactory factory);

    void inject(DualLockSettingsFragmentViewModelFactory factory);

    void inject(TryOutDualLockRegisterViewModelFactory factory);
    // Alarm hub access level: its repositories
    void inject(AlarmAccessLevelViewModelFactory factory);

    void inject(AlarmAccessScheduleViewModelFactory factory);

    void inject(com.bradalia.luna.cameras.onboarding.CameraOnboardActivity activity);

    void inject(com.bradalia.luna.ui.setup.reskin.AddDeviceActivityReskinned activity);

    void inject(com.bradalia.luna.ui.setup.reskin.BarcodeScannerActivity activity);

    void inject(com.bradalia.luna.ui.setup.reskin.ManualSerialNumberEntryActivity activity);

    void inject(com.bradalia.luna.ui.main.house.lock.integrationMode.LockIntegrationModeViewModelFactory factory);


    // Mars flood light modal

    BrandedUrlCreator brandedUrlCreator();

    // Passed through from BackgroundComponent, so this is the same DAO singleton the background
    // tasks use.
    DeviceCapabilityDao deviceCapabilityDao();

    DoorbellStreamServices doorbellStreamServices();

    RxDataStreamMediator dataStreamBroker();

    com.bradalia.luna.ui.accessControl.createEntryCode.AccessControlCreateEntryCodeViewModel.AssistedFactory accessControlCreateEntryCodeViewModelFactory();

    com.bradalia.luna.ui.accessControl.AccessControlViewModel.AssistedFactory accessControlViewModelFactory();

    com.bradalia.luna.ui.accessControl.OwnerAccessControlViewModel.AssistedFactory ownerAccessControlViewModelFactory();

    com.bradalia.luna.ui.accessControl.BasicAccessControlViewModel.AssistedFactory basicAccessControlFactory();

    // Returns the scoped observer, so repeated calls on one component give the same object.
    NetworkConnectivityObserver networkObserver();

    @Component.Builder
    interface Builder {
        @BindsInstance
        Builder brandedUrl(BrandedUrlCreator brandedUrl);

        /**
         * Required: build() throws IllegalStateException if no background component was supplied.
         */
        Builder background(BackgroundComponent backComponent);

        ForegroundComponent build();
    }
}
