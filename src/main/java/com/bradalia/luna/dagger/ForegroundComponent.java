package com.bradalia.luna.dagger;

import com.bradalia.luna.commons.annotation.ForegroundScope;
import com.bradalia.luna.database.dao.DeviceCapabilityDao;
import com.bradalia.luna.model.utility.Event;
import com.bradalia.luna.network.dataStream.RxDataStreamMediator;
import com.bradalia.luna.promt.promo.Promo;
import com.bradalia.luna.promt.promo.PromoHelper;
import com.bradalia.luna.promt.promo.PromoHelperImpl;
import com.bradalia.luna.promt.review.BasePromptHelper;
import com.bradalia.luna.system.SeamlessController;
import com.bradalia.luna.system.VideoDownloadService;
import com.bradalia.luna.system.bridge.LunaBridgeController;
import com.bradalia.luna.system.lock.EntryCodeSequenceDriver;
import com.bradalia.luna.system.videostream.DoorbellStreamServices;
import com.bradalia.luna.system.videostream.VideoStreamCallRecord;
import com.bradalia.luna.system.videostream.welriro.IVStreamController;
import com.bradalia.luna.system.videostream.vulcan.SignalingClient;
import com.bradalia.luna.ui.firstRun.CredentialValidateActivity;
import com.bradalia.luna.ui.firstRun.LoginActivity;
import com.bradalia.luna.ui.firstRun.forgotPasswordFlow.IdentifierValidationFragment;
import com.bradalia.luna.ui.firstRun.onboarding.OnboardNewDeviceFragment;
import com.bradalia.luna.ui.firstRun.signUpFlow.EulaFragment;
import com.bradalia.luna.ui.firstRun.signUpFlow.SignupUserInfoFragment;
import com.bradalia.luna.ui.firstRun.signUpFlow.TwoFactorVerifyFragment;
import com.bradalia.luna.ui.main.AbstractNavigationActivity;
import com.bradalia.luna.ui.main.bridge.VenusSettingsActivity;
import com.bradalia.luna.ui.main.doorbell.DoorbellStreamActivity;
import com.bradalia.luna.ui.main.doorbell.VideoStreamControlFragment;
import com.bradalia.luna.ui.main.house.ActivityFeedFragment;
import com.bradalia.luna.ui.main.house.DoorbellTabFragment;
import com.bradalia.luna.ui.main.house.LockManagerFragment;
import com.bradalia.luna.ui.premium.AugustPremiumActivity;
import com.bradalia.luna.ui.settings.AccessControlFragment;
import com.bradalia.luna.ui.settings.AccessManagementActivity;
import com.bradalia.luna.ui.settings.KeypadSettingsActivity;
import com.bradalia.luna.ui.settings.LockSettingsActivity;
import com.bradalia.luna.ui.settings.MercurySetupActivity;
import com.bradalia.luna.ui.settings.calibration.LockCalibrationActivity;
import com.bradalia.luna.ui.settings.doorbell.DoorbellDeviceInfoFragment;
import com.bradalia.luna.ui.settings.doorbell.DoorbellSettingsActivity;
import com.bradalia.luna.ui.settings.doorbell.DoorbellSettingsFragment;
import com.bradalia.luna.ui.settings.doorbell.DoorbellSpeedTestFragment;
import com.bradalia.luna.ui.settings.lock.AutoLockSettingsActivity;
import com.bradalia.luna.ui.settings.lock.LockInformationDialogFragment;
import com.bradalia.luna.ui.settings.lock.RepairConnectionActivity;
import com.bradalia.luna.ui.settings.lock.autounlock.AUReportThankYouActivity;
import com.bradalia.luna.ui.settings.lock.autounlock.AutoUnlockSettingsActivity;
import com.bradalia.luna.ui.settings.lock.unity.UnityLostKeyActivity;
import com.bradalia.luna.ui.settings.lock.unity.UnitySettingsActivity;
import com.bradalia.luna.ui.setup.DeviceInstallationWebviewActivity;
import com.bradalia.luna.ui.setup.augustAccess.AugustAccessActivity;
import com.bradalia.luna.ui.setup.augustWorksWith.Airbnb.AirbnbDialogFragment;
import com.bradalia.luna.ui.setup.augustWorksWith.WorksWithIntegrationFragment;
import com.bradalia.luna.ui.setup.bridge.VenusSetupActivity;
import com.bradalia.luna.ui.setup.common.AbstractWifiProvisionFragment;
import com.bradalia.luna.ui.setup.common.DeviceOnlineHelper;
import com.bradalia.luna.ui.setup.doorbell.ChimeSetupActivity;
import com.bradalia.luna.ui.setup.doorbell.MarsSetupActivity;
import com.bradalia.luna.ui.setup.doorbell.MarsWifiProvisionFragment;
import com.bradalia.luna.ui.setup.doorbell.SyncLockAndDoorbellActivity;
import com.bradalia.luna.ui.setup.lock.IncompatiblePhoneForSetupActivity;
import com.bradalia.luna.ui.setup.lock.SmartLockSetupActivity;
import com.bradalia.luna.ui.setup.lock.unity.UnityModuleRegistrationActivity;
import com.bradalia.luna.ui.smartAlerts.activity.NewSmartAlertActivity;
import com.bradalia.luna.ui.smartAlerts.activity.SmartAlertsActivity;
import com.bradalia.luna.ui.widgets.ChooseFlagshipDeviceView;
import com.bradalia.luna.ui.widgets.Mars2FloodlightModal;
import com.bradalia.luna.utils.rx.NetworkConnectivityObserver;

import dagger.BindsInstance;
import dagger.Component;

/**
 * Only provision methods of BackgroundComponent can be injected here: RemoteConfig,
 * DeviceCapabilityDao, UjetHelper, Application and AugustDateFormat. Those singletons are shared
 * with the background graph, not recreated.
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

    // Promo and BasePromptHelper can also be injected through BackgroundComponent. Each @Inject
    // field of these classes must therefore be satisfiable from both graphs.
    void inject(Promo promo);

    void inject(PromoHelper promoHelper);

    void inject(PromoHelperImpl promoHelperImpl);

    void inject(BasePromptHelper basePromptHelper);

    void inject(SeamlessController seamlessController);

    void inject(VideoDownloadService videoDownloadService);

    void inject(LunaBridgeController lunaBridgeController);

    void inject(EntryCodeSequenceDriver entryCodeSequenceDriver);

    void inject(VideoStreamCallRecord videoStreamCallRecord);

    void inject(IVStreamController ivStreamController);

    void inject(SignalingClient signalingClient);

    void inject(CredentialValidateActivity activity);

    void inject(LoginActivity activity);

    void inject(IdentifierValidationFragment identifierValidationFragment);

    void inject(OnboardNewDeviceFragment onboardNewDeviceFragment);

    void inject(EulaFragment eulaFragment);

    void inject(SignupUserInfoFragment signupUserInfoFragment);

    void inject(TwoFactorVerifyFragment twoFactorVerifyFragment);

    // Members injection fills fields of the declared type and its supertypes only. Fields added in
    // a subclass of this abstract activity stay null unless that subclass gets its own inject
    // method.
    void inject(AbstractNavigationActivity activity);

    void inject(VenusSettingsActivity venusSettingsActivity);

    void inject(DoorbellStreamActivity doorbellStreamActivity);

    void inject(VideoStreamControlFragment videoStreamControlFragment);

    void inject(ActivityFeedFragment activityFeedFragment);

    void inject(DoorbellTabFragment doorbellTabFragment);

    void inject(LockManagerFragment lockManagerFragment);

    void inject(AugustPremiumActivity augustPremiumActivity);

    void inject(AccessControlFragment accessControlFragment);

    void inject(AccessManagementActivity accessManagementActivity);

    void inject(KeypadSettingsActivity keypadSettingsActivity);

    void inject(LockSettingsActivity lockSettingsActivity);

    void inject(MercurySetupActivity mercurySetupActivity);

    void inject(LockCalibrationActivity lockCalibrationActivity);

    void inject(DoorbellDeviceInfoFragment doorbellDeviceInfoFragment);

    void inject(DoorbellSettingsActivity doorbellSettingsActivity);

    void inject(DoorbellSettingsFragment doorbellSettingsFragment);

    void inject(DoorbellSpeedTestFragment doorbellSpeedTestFragment);

    void inject(AutoLockSettingsActivity autoLockSettingsActivity);

    void inject(LockInformationDialogFragment lockInformationDialogFragment);

    void inject(RepairConnectionActivity repairConnectionActivity);

    void inject(AUReportThankYouActivity autoUnlockThankyouActivity);

    void inject(AutoUnlockSettingsActivity autoUnlockSettingsActivity);

    void inject(UnityLostKeyActivity unityLostKeyActivity);

    void inject(UnitySettingsActivity unitySettingsActivity);

    void inject(DeviceInstallationWebviewActivity deviceInstallationWebviewActivity);

    void inject(AugustAccessActivity augustAccessActivity);

    void inject(AirbnbDialogFragment airbnbDialogFragment);

    void inject(WorksWithIntegrationFragment worksWithIntegrationFragment);

    void inject(VenusSetupActivity venusSetupActivity);

    // The same supertype-only rule applies: subclass fields are not injected through this method.
    void inject(AbstractWifiProvisionFragment abstractWifiProvisionFragment);

    void inject(DeviceOnlineHelper deviceOnlineHelper);

    void inject(ChimeSetupActivity chimeSetupActivity);

    void inject(MarsSetupActivity marsSetupActivity);

    void inject(MarsWifiProvisionFragment marsWifiProvisionFragment);

    void inject(SyncLockAndDoorbellActivity syncLockAndDoorbellActivity);

    void inject(IncompatiblePhoneForSetupActivity incompatiblePhoneForSetupActivity);

    void inject(SmartLockSetupActivity smartLockSetupActivity);

    void inject(UnityModuleRegistrationActivity unityModuleRegistrationActivity);

    void inject(NewSmartAlertActivity smartAlertActivity);

    void inject(SmartAlertsActivity smartAlertsActivity);

    void inject(ChooseFlagshipDeviceView flagshipDeviceView);

    // Mars flood light modal
    void inject(Mars2FloodlightModal mars2FloodlightModal);

    // This is the instance passed to brandedUrl(); it is never constructed by the graph.
    BrandedUrlCreator brandedUrlCreator();

    // Delegates to BackgroundComponent, so it is the same DAO, with the same initialized cache, as
    // background workers use.
    DeviceCapabilityDao deviceCapabilityDao();

    DoorbellStreamServices doorbellStreamServices();

    RxDataStreamMediator dataStreamBroker();

    // There is one observer per ForegroundComponent instance; building a new component yields a
    // new observer.
    NetworkConnectivityObserver networkObserver();


    // build() throws IllegalStateException unless both brandedUrl() and background() have been
    // set.
    @Component.Builder
    interface Builder {
        @BindsInstance
        Builder brandedUrl(BrandedUrlCreator brandedUrl);

        Builder background(BackgroundComponent backComponent);

        ForegroundComponent build();
    }
}
