/*
 * Shows one lock of a house as a tappable circle with a status label, and drives it through a
 * SeamlessController that onCreate builds for the selected lock and adds as a lifecycle observer.
 * The controller reports back through the LockOperationListener callbacks, which redraw the circle
 * and label, switch the transport icon, and open the repair, force-unlock, key-exchange, Nest and
 * battery dialogs. Entering the screen (onResume while visible, or the tab becoming visible)
 * restarts the controller and cancels any pending disconnect. Leaving on pause submits usage
 * metrics and disconnects at once; leaving by tab switch defers both by five seconds. While
 * resumed, the fragment is registered on the bus, and firmware-update events drive a progress bar
 * and a wake lock held for the length of the update.
 */
package com.bradalia.luna.ui.main.house;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.collection.ArraySet;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.StackingBehavior;
import com.bradalia.ble2.LockAction;
import com.bradalia.ble2.proto.DoorState;
import com.bradalia.luna.Injector;
import com.bradalia.luna.R;
import com.bradalia.luna.analytics.FireAnalytics;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.constants.Urls;
import com.bradalia.luna.dagger.BrandedUrlCreator;
import com.bradalia.luna.database.DeviceLocation;
import com.bradalia.luna.database.dao.DeviceCapabilityDao;
import com.bradalia.luna.model.House;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.LockUsageMetricViewModel;
import com.bradalia.luna.model.User;
import com.bradalia.luna.model.capability.LockCapability;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.promt.UserPromptManager;
import com.bradalia.luna.scheduled.WorkRequestSubmitter;
import com.bradalia.luna.system.SeamlessController;
import com.bradalia.luna.system.lock.LockUsageMetrics;
import com.bradalia.luna.ui.BaseFragment;
import com.bradalia.luna.ui.adapters.LockNameListAdapter;
import com.bradalia.luna.ui.animation.LockViewStateProvider;
import com.bradalia.luna.ui.animation.LottieLockView;
import com.bradalia.luna.ui.settings.KeypadFirmwareUpdateActivity;
import com.bradalia.luna.ui.settings.lock.RepairConnectionActivity;
import com.bradalia.luna.ui.settings.lock.unity.UnityLostKeyActivity;
import com.bradalia.luna.ui.setup.lock.MandatoryLockUpdateActivity;
import com.bradalia.luna.utils.AugustUtils;
import com.bradalia.luna.utils.LocationUtils;
import com.bradalia.luna.utils.RxLocationManager;
import com.bradalia.luna.utils.busEvents.AutoUnlockEvent;
import com.bradalia.luna.utils.busEvents.FirmwareUpdateEvent;
import com.bradalia.luna.utils.busEvents.HouseTabExitEvent;
import com.bradalia.luna.utils.libextensions.LunaBus;
import com.bradalia.luna.utils.libextensions.Lunabar;
import com.bradalia.luna.utils.logging.battery.LowBatteryLog;
import com.bradalia.luna.utils.rx.Rx;
import com.bradalia.luna.utils.rx.rxmaterialdialog.RxMaterialDialogBuilder;
import com.balysv.materialripple.MaterialRippleLayout;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.joda.time.Instant;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment to control a lock. It does different things depending
 * on if it is in the bluetooth or remote state.
 */
public class LockManagerFragment extends BaseFragment implements SeamlessController.LockOperationListener {

  /**
   * Shared by the delayed tab disconnect and the force-unlock prompt: 5 seconds, so both fire 5000
   * ms after being scheduled unless cancelled first.
   */
  public static final long DISCONNECT_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(5);
  public static final Logger LOG = LoggerFactory.getLogger(LockManagerFragment.class);

  public static final LunaBus BUS = LunaBus.getInstance();

  @Inject
  public DeviceCapabilityDao deviceCapabilityDao;
  @Inject
  public UserPromptManager userPromptManager;
  @Inject
  public BrandedUrlCreator brandedUrlCreator;
  /**
   * applyLockState adds each lock it finds not authorized; the contains check keeps a single entry
   * per lock.
   */
  public ArraySet<Lock> unauthorizedLocks = new ArraySet<>(1);

  /**
   * Created in onCreate for the selected lock. Re-added as a lifecycle observer in enterLockScreen
   * and removed whenever a disconnect is carried out.
   */
  public SeamlessController seamlessController;
  /**
   * True only after the user switches to bridge-only operation in toggleVenus; onCreateView and
   * onResume reset it to false.
   */
  public boolean bridgeModeOn;
  /**
   * Non-null exactly while a firmware update is in progress: acquired on the first progress event,
   * released when the update is done or on pause. showForceUnlockIfNeeded reads it to keep the
   * force-unlock prompt away during an update.
   */
  public PowerManager.WakeLock firmwareWakeLock; // wake lock to keep CPU running when firmware updating
  // Disposables
  public Disposable disconnectDisposable;
  /**
   * Timer for the force-unlock prompt. While it is set and not disposed, a prompt is counted as
   * pending or showing.
   */
  public Disposable forceUnlockDisposable;
  /**
   * Subscription of the repair dialog chain, captured in doOnSubscribe; non-null means that chain
   * may still be on screen.
   */
  public Disposable bleDialogDisposable;
  // Butterknife Unbinder
  public Unbinder unbinder;
  // Current access status as last applied to the UI
  public boolean accessAllowed = true;
  /**
   * Shown in place of the lock status by displayLockStatus while access is denied.
   */
  public String nextAccessTimeText;
  // NoAccess dialog
  public MaterialDialog accessExpiredDialog;
  // The current status as displayed by the circle.
  public Lock.LockStatus displayedStatus;
  public DoorState displayedDoorState;
  /**
   * Limits the firmware announce dialog, and the Nest prompt below, to one per resume; onPause
   * clears both flags.
   */
  public boolean announceShown;
  /**
   * Set once the keypad update dialog has been considered; nothing here clears it, so it applies
   * for the life of this fragment instance.
   */
  public boolean keypadUpdateDialogShown;
  public boolean nestPromptShown;
  // Metrics
  public LockUsageMetrics usageMetrics;
  /**
   * Supplies usageMetrics through LiveData; init is called again whenever the shown lock changes.
   */
  public LockUsageMetricViewModel usageMetricViewModel;
  // Battery Alert
  public boolean batteryAlertDismissed = false;
  public MaterialDialog batteryDialog;
  // dialog class variable to let us dismiss it without asking user if pick another lock fast
  public MaterialDialog firmwareAnnounceDialog;
  // dialog interface variable so we can dismiss popup on tab switch and reshow it when returning
  public DialogInterface forceUnlockPopup;
  //*Bind View Stuff*
  //Buttons
  @BindView(R.id.lockman_lock_button_lottie)
  public LottieLockView lockView;
  // Lock variables
  public Lock currentLock;
  public List<Lock> locks;
  public LockCapability lockCapability;
  // Butter Knife Injection
  @BindView(R.id.lockman_lock_name_textview)
  public TextView lockName;
  @BindView(R.id.lockman_lock_status_textview)
  public TextSwitcher lockViewText;
  @BindView(R.id.lockman_choose_lock_button_container)
  public MaterialRippleLayout chooseLockButton;
  @BindView(R.id.lockman_lock_name_button)
  public MaterialRippleLayout lockNameButton;
  //Keypad info
  @BindView(R.id.lockman_keypad_update_available_container)
  public ViewGroup keypadUpdateAvailableButton;
  // Firmware update
  @BindView(R.id.lockman_firmware_progress_layout)
  public ViewGroup firmwareProgressLayout;
  @BindView(R.id.lockman_firmware_progress_bar)
  public ProgressBar firmwareProgressBar;
  @BindView(R.id.lockman_firmware_progress_help_button)
  public ImageButton firmwareProgressHelpButton;
  @BindView(R.id.lockman_firmware_progress_text)
  public TextView firmwareProgressText;
  @BindView(R.id.coordinatorLayout_f)
  public CoordinatorLayout coordinatorLayout;
  @BindView(R.id.lockman_battery)
  public ImageView batteryIcon;
  @BindView(R.id.lockman_wifi_indicator)
  public ImageView wifiIndicator;

  /**
   * Built lazily by getLockClickListener so the same instance can be detached and reattached by
   * applyLockState and showKeyExchangeDialog.
   */
  public View.OnClickListener lockClickListener;

  public LockManagerFragment() {
    //Requires empty public constructor
  }

  /**
   * Stores every lock id of the house plus the selected id in the arguments; onCreate reads them
   * back under the same two keys. For a house with locks A and B and lockId "B", the arguments
   * hold ["A", "B"] and "B".
   */
  public static LockManagerFragment newInstance(House house, String lockId) {
    LockManagerFragment f = new LockManagerFragment();
    List<Lock> houseLocks = house.houseLocks();

    Bundle args = new Bundle(2);
    String[] lockIds = new String[houseLocks.size()];
    for (int i = 0, len = houseLocks.size(); i < len; i++) {
      lockIds[i] = houseLocks.get(i).getID();
    }
    args.putStringArray("com.bradalia.lock_extras_key", lockIds);
    args.putString("lockmanager.selected.lockid", lockId);
    f.setArguments(args);
    return f;
  }

  /**
   * Shows the icon when the level is known and at most 0.2. A level of 0.15 shows the icon and
   * opens the alert unless it was dismissed during this visit or the lock's snooze time is still
   * in the future; 0.5 or the unknown value -1 hides it. INVISIBLE keeps the icon's layout space.
   */
  public final void updateBatteryIcon() {
    if (currentLock == null || batteryIcon == null) {
      return;
    }
    float lockBattery = currentLock.getBattery();
    // -1 means the battery level is not known yet
    if (lockBattery != -1.0F && lockBattery <= 0.2F) {
      batteryIcon.setVisibility(View.VISIBLE);

      if (!batteryAlertDismissed && System.currentTimeMillis() >= Prefs.getBatteryAlertSnoozeForLock(currentLock)) {
        showLowBatteryAlert(lockBattery);
      }
    } else {
      batteryIcon.setVisibility(View.INVISIBLE);
    }
  }

  public final View.OnClickListener getLockClickListener() {
    if (lockClickListener == null) {
      // Checks for detachment first because the listener can outlive the fragment's attachment.
      lockClickListener = view -> {
        if (isDetached()) {
          return;
        }
        LOG.info("User clicked on the Lock circle.  Current displayed status = {}", displayedStatus);
        // The operation is always requested; the status read below only decides whether a warning
        // is logged.
        seamlessController.operateLock();

        Lock.LockStatus currentStatus = seamlessController.getCurrentStatus().first;
        if (currentStatus != Lock.LockStatus.LOCKED && currentStatus != Lock.LockStatus.UNLOCKED) {
          LOG.warn("User attempted to operate lock in state {}. Ignoring this request", currentLock.getLockStatus());
        }
      };
    }

    return lockClickListener;
  }

  /**
   * Can be called when nothing is pending. Clearing the field lets a later scheduleDisconnect
   * start fresh.
   */
  public final void cancelDisconnect() {
    AugustUtils.safeUnsubscribe(disconnectDisposable);
    disconnectDisposable = null;
  }

  public final void dismissForceUnlockPopup() {
    // forceUnlockPopup is set only once the dialog has actually been shown, so the dismissal
    // metric is recorded only for a popup the user saw.
    if (forceUnlockPopup != null) {
      usageMetrics.setForceUnlockPopupUserAction(null, true);
      forceUnlockPopup.dismiss();
      forceUnlockPopup = null;
    }
    // Also cancels a timer that has not shown its popup yet, so a prompt scheduled but not yet
    // shown never appears.
    AugustUtils.safeUnsubscribe(forceUnlockDisposable);
    forceUnlockDisposable = null;
  }

  public final void dismissRepairDialog() {
    // Does nothing unless the repair chain is still active. Disposing it tears down its dialogs,
    // and the metric labels this as a dismissal caused by a successful status.
    if (bleDialogDisposable != null) {
      AugustUtils.safeUnsubscribe(bleDialogDisposable);
      bleDialogDisposable = null;

      //Set metrics
      if (usageMetrics != null) {
        usageMetrics.setShownBleDialog("longLockPopUpDismissedByStatusSuccess");
      }
    }
  }

  public final void showFirmwareAnnounceDialog() {
    //If the dialog is already showing, return
    if (firmwareAnnounceDialog != null) {
      return;
    }

    //Start building the material dialog
    firmwareAnnounceDialog = new MaterialDialog.Builder(getActivity())
      .title(R.string.FIRMWARE_UPDATE_announce_title)
      .content(R.string.FIRMWARE_UPDATE_announce_message)
      .positiveText(R.string.FIRMWARE_UPDATE_announce_accept)
      .neutralText(R.string.FIRMWARE_UPDATE_announce_help)
      .dismissListener(dialog -> firmwareAnnounceDialog = null)
      .callback(new MaterialDialog.ButtonCallback() {
        @Override
        public void onNeutral(MaterialDialog dialog) {
          LOG.debug("User clicked the LEARN MORE button in the 'Announce Firmware Update' dialog");
          super.onNeutral(dialog);
          //Launch the help article in the browser
          Intent i = brandedUrlCreator.getBrandedIntent(Urls.LOCK_FIRMWARE_UPDATE);
          startActivity(i);
        }

        @Override
        public void onPositive(MaterialDialog dialog) {
          LOG.debug("User clicked the OK button in the 'Announce Firmware Update' dialog");
          super.onPositive(dialog);
        }
      })
      .show();
  }

  /**
   * Starts the repair flow, which may lead to the repair screen or to general help.
   */
  public final void startRepairFlow() {
    LOG.debug("Showing repair flow prompt.");
    final String lockName = currentLock.getName();
    final LockUsageMetrics metrics = this.usageMetrics;
    new RxMaterialDialogBuilder(getActivity())
      .title(getString(R.string.connecting_to, lockName))
      .content(getString(R.string.are_you_trying_to_connect_to, lockName))
      .positiveText(R.string.yes)
      .negativeText(R.string.no)
      .observeButtonAction(buttonAction -> DialogAction.POSITIVE == buttonAction)
      .doOnSubscribe(disposable -> {
        // Storing the disposable lets dismissRepairDialog and onDestroyView cancel the whole
        // chain, whichever dialog is showing.
        bleDialogDisposable = disposable;
        FireAnalytics.repairConnectingPopupShown(currentLock);
        metrics.setShownBleDialog("ShowedTryingToConnectPopup");
      })
      .flatMap(earlyResponse -> {
        metrics.setBLEDialogResponse("TryingToConnectResponse", earlyResponse.second);

        return new RxMaterialDialogBuilder(getActivity())
          .title(getString(R.string.standing_next_to_lock, lockName))
          .content(getString(R.string.are_you_standing_next_to_lock, lockName))
          .positiveText(R.string.yes)
          .negativeText(R.string.no)
          .observeButtonAction()
          .doOnSubscribe(disposable ->
          {
            FireAnalytics.repairNextToDoorPopupShown(currentLock);
            metrics.setShownBleDialog("ShowedNextToLockPopup");
          });
      })
      .flatMap(pair -> {
        metrics.setBLEDialogResponse("NextToLockResponse", pair.second);

        final RxMaterialDialogBuilder builder = new RxMaterialDialogBuilder(getActivity())
          .negativeText(R.string.all_cancel);

        if (pair.second == DialogAction.POSITIVE) {
          // Returns true when the promo itself opened the connect screen; the empty observable
          // then ends the flow without another dialog.
          if (userPromptManager.notNearLockconnectPromo(getActivity(), currentLock)) {
            //Just return an empty observable.  This has launched the connect view.
            LOG.debug("connect promo");
            return Observable.empty();
          } else {
            return builder.title(R.string.lockfragment_repair_your_connection)
              .content(R.string.lockfragment_repair_connection_content)
              .positiveText(R.string.lockfragment_repair_connection_postext)
              .observeButtonAction(buttonAction -> {
                // The response is recorded inside the predicate, so it is logged whether or not
                // the press satisfies it.
                metrics.setBLEDialogResponse("GetConnectionHelpResponse", buttonAction);
                return buttonAction == DialogAction.POSITIVE;
              })
              .doOnSubscribe(disposable ->
              {
                FireAnalytics.repairPopupShown(currentLock);
                metrics.setShownBleDialog("ShowedGetConnectionHelpPopup");
              })
              .doOnNext(action -> {

                metrics.setHasUsedRepairFlow();
                //Start help activity
                LOG.debug("Launching repair flow.");
                startActivity(RepairConnectionActivity.createIntent(getActivity(), currentLock));
              });
          }
        } else {
          //Show Out of range dialog
          if (currentLock != null && currentLock.hasBridge()) {
            // Switches the mode toggle and points the user to the Wi-Fi corner icon; no further
            // dialog follows.
            AugustUtils.runOnUiThread(getActivity(), () -> {
              metrics.setShownBleDialog("ShowedRemoteConnectTooltip");
              toggleVenus();
              Lunabar.with(coordinatorLayout).message(R.string.lockfragment_tap_right_corner_to_access_lock_over_wifi).duration(0).show();
            });
            return Observable.empty();
          } else if (currentLock != null && currentLock.hasOwner(User.currentUser())) {
            //Add the wifi module?
            return builder.title(R.string.access_your_lock_from_anywhere)
              .content(R.string.enable_access_anywhere_by_adding_wifi)
              .positiveText(R.string.myapps_learn_more)
              .negativeText(R.string.exit)
              .observeButtonAction()
              .doOnSubscribe(disposable -> metrics.setShownBleDialog("ShowedConnectPromoPopup"))
              .doOnNext(buttonAction -> {
                if (buttonAction.second == DialogAction.POSITIVE) {
                  Intent intent = brandedUrlCreator.getBrandedIntent(Urls.PRODUCT_BRIDGE);
                  startActivity(intent);
                }
                metrics.setBLEDialogResponse("ConnectPromoPopupResponse", buttonAction.second);
              });
          } else {
            return builder.title(R.string.out_of_bleutooth_range)
              .content(R.string.need_to_be_30feet_to_access_lock)
              .positiveText(R.string.all_ok)
              .observeButtonAction(buttonAction -> buttonAction == DialogAction.POSITIVE)
              .doOnSubscribe(disposable -> metrics.setShownBleDialog("ShowedBluetoothRangePopup"));
          }
        }
      })
      .as(Rx.autoDispose(this, Lifecycle.Event.ON_DESTROY))
      .subscribe(
        // Do nothing.
        Functions.emptyConsumer(),
        e -> LOG.error("There was an error helping the user - ", e),
        () -> LOG.debug("User exited flow")
      );
  }

  @Subscribe
  public void onAutoUnlockEvent(AutoUnlockEvent autoUnlockEvent) {
    // Drops this screen's lock connection whenever an AutoUnlockEvent is posted while the fragment
    // is registered.
    seamlessController.forcefulDisconnect();
  }

  @Override
  public void onBluetoothConnectionFailure(String result, String errorCode) {
    // Only "FAILED" and "SUCCESS_NO_ISSUES" produce feedback, and "FAILED" only while the
    // Bluetooth connection is still open. A null code shows the calibration reminder. "VBAT_LOW"
    // swaps in the low-battery text, while "MECH_POSITION" shows the jam dialog and returns before
    // any snackbar. Any other code keeps the calibration reminder.
    switch (result) {
      case "FAILED":
        if (currentLock.hasOpenBLConnection()) {
          int status = R.string.lock_action_failed_calibration_reminder;
          if (errorCode == null) {
            Lunabar.with(coordinatorLayout).message(getString(R.string.lock_action_failed_calibration_reminder, currentLock.getName())).duration(0).show();
          } else {
            switch (errorCode) {
              case "VBAT_LOW":
                status = R.string.lock_action_failed_low_battery;
                break;
              case "MECH_POSITION":
                new RxMaterialDialogBuilder(getContext())
                  .title(R.string.lock_jammed_title)
                  .content(R.string.lock_jammed_message)
                  .positiveText(R.string.all_ok)
                  .show();
                return;
              default:
                //Leave calibration message if no explicit error code
                break;
            }
            Lunabar.with(coordinatorLayout).message(getString(status, currentLock.getName())).duration(0).show();
          }
        }
        break;
      case "SUCCESS_NO_ISSUES":
        Lunabar.with(coordinatorLayout).message(R.string.lock_action_success_calibration_reminder).duration(0).show();
        break;
      default:
        break;
    }
  }

  @Override
  public void onBluetoothOperationSuccess(Lock lock) {
    //Check for prompts
    userPromptManager.onLockOperationSuccess(getActivity(), lock);
  }

  @Override
  public void onBridgeOperationSuccess() {
    userPromptManager.onBridgeOperationSuccess(getActivity());
  }


  @Override
  public void onCheckNestStatus(LockAction action) {
    // The prompt appears at most once per resume and only for an owner of the lock whose house has
    // Nest enabled and who is that house's defined owner.
    if (!nestPromptShown && User.currentUser().owns(currentLock)) {
      final House house = User.currentUser().getHouse(currentLock.getHouseID());
      if (house == null) {
        return;
      }

      if (!house.hasNestEnabled()
        || !User.currentUser().isDefinedOwnerOf(house)) {
        return;
      }

      house.fetchHomeAwayStatus()
        .observeOn(AndroidSchedulers.mainThread())
        .as(Rx.autoDispose(this, Lifecycle.Event.ON_STOP))
        .subscribe(
          status -> {
            String message = null;
            String newStatus = null;
            // Locking while "home" suggests switching to away. Unlocking while "away" or "auto
            // away" suggests switching to home. Every other pairing leaves message null and shows
            // nothing.
            if (status.equals("home") && action == LockAction.LOCK) {
              LOG.info(getString(R.string.prompt_to_setaway_status));
              message = getString(R.string.query_to_set_nest_away);
              newStatus = getString(R.string.away);
            } else if ((status.equals("away")
              || status.equals("auto away"))
              && action == LockAction.UNLOCK) {
              LOG.info(getString(R.string.prompt_tp_sethome_status));
              message = getString(R.string.query_to_set_nest_home);
              newStatus = getString(R.string.home);
            }
            if (message != null) {
              //shown on activity resume only once
              nestPromptShown = true;

              //don't show if activity has been destroyed
              final FragmentActivity activity = getActivity();
              if (activity == null) {
                return;
              }

              final String finalNewStatus = newStatus;
              new MaterialDialog.Builder(activity)
                .title(R.string.update_nest)
                .content(message)
                .positiveText(R.string.yes)
                .negativeText(R.string.do_nothing)
                .onPositive((dialog, which) -> {
                  LOG.debug("User decided to update their Nest Status. Setting status to {}", finalNewStatus);
                  // Writes the new status on the io scheduler, returns to the main thread for the
                  // snackbar, and is disposed at ON_STOP.
                  house.setHomeAwayStatus(finalNewStatus)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(Rx.autoDispose(this, Lifecycle.Event.ON_STOP))
                    .subscribe(done -> {
                        LOG.debug("Updated Nest Status");
                        Lunabar.with(coordinatorLayout).message(getString(R.string.update_nest_status_to,
                          finalNewStatus)).show();
                      },
                      throwable -> LOG.debug("Failed to set Nest Status", throwable));
                })
                .show();
            }
          },
          throwable -> LOG.error("Error fetching Nest status", throwable));
    }
  }

  @Override
  public void onCheckPendingKeypad() {
    showKeypadUpdateIfAvailable(currentLock);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Injection has to come first, since deviceCapabilityDao and userPromptManager are used below
    // and by the callbacks.
    Injector.get().inject(this);
    final Bundle args = getArguments();

    //Get the lock extras
    locks = Lock.getAll(Arrays.asList(args.getStringArray("com.bradalia.lock_extras_key")));
    String key = args.getString("lockmanager.selected.lockid");
    // With no selected id, the first lock in the argument list is used, so that list must not be
    // empty in that case.
    if (!TextUtils.isEmpty(key)) {
      currentLock = Lock.getFromDB(key);
    } else {
      currentLock = locks.get(0);
    }

    //Retrieve the LockCapability for the current Lock
    lockCapability = deviceCapabilityDao.get(currentLock).getLockCapability();
    // Create lock usage metric view model to observe setup metrics when created
    usageMetricViewModel = ViewModelProviders.of(this).get(LockUsageMetricViewModel.class);

    //Create a new Seamless Controller and add it to the lifecycle
    seamlessController = new SeamlessController(currentLock, this);
    getLifecycle().addObserver(seamlessController);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    LOG.debug("LockManagerFragment - onCreateView");
    long start = Instant.now().getMillis();

    final View view = inflater.inflate(R.layout.fragment_lock_manager, container, false);
    // Binding must happen before any @BindView field, starting with lockViewText below, is
    // touched.
    unbinder = ButterKnife.bind(this, view);

    // Shorten the transition for text switcher
    Animation in = lockViewText.getInAnimation();
    // 150 ms for both the in and out animations keeps rapid status changes readable.
    in.setDuration(150);
    lockViewText.setInAnimation(in);
    Animation out = lockViewText.getOutAnimation();
    out.setDuration(150);
    lockViewText.setOutAnimation(out);

    bridgeModeOn = false;

    //Null Check the locks?
    if (locks == null) {
      LOG.warn("LockManagerFragment initialized without Locks. This is unexpected behavior.");
      locks = new ArrayList<>();
    }

    //Set the battery icon
    updateBatteryIcon();

    /***Set onClickListeners***/
    lockView.setOnClickListener(getLockClickListener());
    //If there is more than one lock, enable the choose lock button. If there is exactly one
    //lock, hide it.
    if (locks.size() > 1) {
      // One listener serves both the chooser arrow and the name button.
      View.OnClickListener chooseLockListener = view1 -> {
        if (AugustUtils.isFragmentDetached(LockManagerFragment.this)) {
          return;
        }

        new MaterialDialog.Builder(getActivity())
          .title(R.string.available_locks)
          .adapter(new LockNameListAdapter(locks, (dialog, itemView, which, text) -> {
            Lock chosenLock = locks.get(which);
            // Picking a different lock ends bridge mode through toggleVenus, closes the current
            // metrics as "OtherLock" without invalidating them, and points the view model at the
            // new lock. Picking the same lock skips all of that but still resyncs the controller
            // below.
            if (!chosenLock.equals(currentLock)) {
              if (bridgeModeOn) {
                toggleVenus();
              }
              finishMetrics("OtherLock", false);
              LOG.debug("usage metrics :{}", usageMetrics.getJson());

              usageMetricViewModel.init(chosenLock);
            }

            //Finally choose the lock
            if (chosenLock == null) {
              LOG.warn("chosen lock is null : INVESTIGATE");
              return;
            }
            currentLock = chosenLock;
            // Called even when the lock is unchanged, so every confirmed pick re-syncs the
            // controller and the battery icon.
            seamlessController.updateWithChosenLock(chosenLock);
            updateBatteryIcon();
            dialog.dismiss();
          }), null)
          .positiveText(R.string.all_cancel)
          .show();
      };
      chooseLockButton.setOnClickListener(chooseLockListener);
      lockNameButton.setOnClickListener(chooseLockListener);
    } else {
      // With zero or one lock, the chooser arrow is hidden and no chooser listener is attached.
      chooseLockButton.setVisibility(View.INVISIBLE);
    }


    // firmware progress tool help button
    firmwareProgressHelpButton.setOnClickListener(v -> showFirmwareAnnounceDialog());

    long end = Instant.now().getMillis();
    LOG.debug("onCreateView finish Time: {}", end - start);

    return view;
  }

  @Override
  public void onDestroyView() {
    // Cancels the repair chain, the force-unlock timer and the delayed disconnect before the views
    // are unbound, so none of them fires against unbound views.
    AugustUtils.safeUnsubscribe(bleDialogDisposable, forceUnlockDisposable, disconnectDisposable);
    AugustUtils.safeUnbind(unbinder);

    super.onDestroyView();
  }

  @Override
  public void onDisplayText(String s) {
    lockViewText.setText(s);
  }

  @Override
  public void onEvent(Lock.LockStatus status, DoorState doorState) {
    displayLockStatus(status, doorState);
  }

  @Subscribe
  @SuppressWarnings("unused")
  public void onFirmwareUpdateEvent(FirmwareUpdateEvent firmwareUpdateEvent) {
    if (currentLock == null) {
      return;
    }
    //If we're showing the update, make sure we don't show the popup
    dismissForceUnlockPopup();
    cancelDisconnect();
    if (!firmwareUpdateEvent.lockId.equalsIgnoreCase(currentLock.getID())) {
      return;
    }

    if (AugustUtils.isFragmentDetached(LockManagerFragment.this)) {
      return;
    }

    // Three outcomes for the selected lock. When the update is done, the announce dialog and
    // progress bar are hidden, the wake lock is released and the result is reported. When it is
    // still running and the update is mandatory, the mandatory-update screen is opened. Otherwise
    // the progress bar is shown and the wake lock is held.
    if (firmwareUpdateEvent.progressEvent.isDone()) {
      //Update is finished! set the view to gone
      if (firmwareAnnounceDialog != null) {
        firmwareAnnounceDialog.dismiss();
      }
      if(firmwareProgressLayout == null){
        return;
      }
      firmwareProgressLayout.setVisibility(View.GONE);

      //Release wake lock (if it exists)
      if (firmwareWakeLock != null) {
        LOG.debug("Releasing wake lock for firmware update");
        firmwareWakeLock.release();
        firmwareWakeLock = null;
      }

      //Show the result of the event
      switch (firmwareUpdateEvent.result) {
        case Success:
          //Show the update success dialog
          LOG.info("Showing the firmware update success dialog");
          String currentVersion = currentLock.getFirmwareVersion();
          // A missing firmware version gives the unknown-version text; otherwise the Z-Wave
          // success text is used, so content is never null.
          String content = currentVersion == null ? getString(R.string.FIRMWARE_UPDATE_unknown_version) : null;
          if (content == null) {
            content = getString(R.string.FIRMWARE_UPDATE_success_message_zwave);
          }
          new MaterialDialog.Builder(getActivity())
            .title(R.string.FIRMWARE_UPDATE_success_title)
            .content(content)
            .positiveText(R.string.FIRMWARE_UPDATE_success_accept)
            .show();
          break;
        case Failed:
          //Show the update failed dialog
          LOG.info("Showing the firmware update failed dialog");
          new MaterialDialog.Builder(getActivity()).title(R.string.FIRMWARE_UPDATE_failed_title)
            .content(R.string.FIRMWARE_UPDATE_failed_message)
            .positiveText(R.string.FIRMWARE_UPDATE_failed_accept)
            .show();
          break;
        case NoUpdateNeeded:
          //We don't have to show anything
          break;
        case NotFinished:
          LOG.warn("Inside onFirmwareUpdateEvent, FirmwareUpdateEvent.isDone() = true BUT result = NotFinished. Something is fishy. Perhaps we forgot to set the result? Or maybe the progress.Calculator is malfunctioning");
          break;
        default:
          LOG.error("LockManagerFragment doesn't know how to handle firmware update result '{}'",
            firmwareUpdateEvent.result);
          break;
      }
    } else if (Prefs.isFirmwareUpdateMandatory(currentLock.getID())) {
      startActivity(MandatoryLockUpdateActivity.createIntent(getActivity(),
        currentLock.getID(),
        /* fromEvent = */false));
    } else {
      //Mark the the announce shown
      if (!announceShown) {

        showFirmwareAnnounceDialog();
        announceShown = true;
      }

      //Update is in progress. Show the progress bar
      firmwareProgressLayout.setVisibility(View.VISIBLE);
      // The fraction is turned into whole percent, rounding down: 0.437 becomes floor(43.7) = 43.
      int progress = (int) Math.floor(firmwareUpdateEvent.progressEvent.getProgress() * 100.0F);
      LOG.info("Setting firmware update progress bar to {}%", progress);
      firmwareProgressBar.setMax(100);
      firmwareProgressBar.setProgress(progress);
      // curUpdateIndex is zero-based, so the first of two updates reads as 1 of 2.
      firmwareProgressText.setText(
        getString(R.string.FIRMWARE_UPDATE_progress_message,
          firmwareUpdateEvent.curUpdateIndex + 1,
          firmwareUpdateEvent.numUpdates
        )
      );

      //If we don't have a wake lock yet, let's acquire one
      PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
      // Acquired once per update. FULL_WAKE_LOCK keeps the screen and CPU on until the done branch
      // or onPause releases it.
      if (firmwareWakeLock == null) {
        LOG.debug("Acquiring wake lock for firmware update");
        firmwareWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "August Firmware Update");
        firmwareWakeLock.acquire();
      }
    }
  }

  @OnClick(R.id.lockman_battery)
  public void onLowBatteryIconClicked() {
    // Opens the alert even if it was dismissed or snoozed; only the automatic path in
    // updateBatteryIcon checks those.
    showLowBatteryAlert(currentLock.getBattery());
  }

  @Override
  public void onManageBatteryNotification() {
    updateBatteryIcon();
  }

  @Override
  public void onPause() {
    // Unregistering first stops bus events from arriving while the rest of the teardown runs.
    BUS.unregister(this);
    if (firmwareWakeLock != null) {
      LOG.debug("Releasing wake lock for firmware update");
      firmwareWakeLock.release();
      firmwareWakeLock = null;
    }
    // Clearing these flags lets the announce dialog and the Nest prompt appear once more after the
    // next resume.
    announceShown = false;
    nestPromptShown = false;
    // true means a pause: metrics are sent and the lock disconnected right away instead of after
    // the tab delay.
    leaveLockScreen(true);
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();

    // Create LockUsageMetrics when context is ready locks (from status cache) may not be ready during onCreate
    if (usageMetricViewModel == null) {
      usageMetricViewModel = ViewModelProviders.of(this).get(LockUsageMetricViewModel.class);
    }
    // Re-initialised on every resume because leaving the screen may have invalidated the previous
    // metrics.
    usageMetricViewModel.init(currentLock);
    long start = Instant.now().getMillis();
    BUS.register(this);
    // always reset bridge for LockOperationMode on resume
    bridgeModeOn = false;

    // When the tab is not visible, setUserVisibleHint(true) enters the lock screen later; entering
    // here as well would run the setup twice.
    if (getUserVisibleHint()) {
      enterLockScreen(true);
    } //else this might be part of setUserVisibleHint and will be called during that sequence

    long end = Instant.now().getMillis();
    LOG.debug("onResume Finish Time: {}", end - start);
    LOG.warn("LockManagerFragment getUserVisible/OnRes: {}", getUserVisibleHint());
  }

  @Override
  public void onSaveDeviceLocation(Lock lock, Boolean lockCameHome) {
    DeviceLocation loc = DeviceLocation.ofDevice(lock.getID());
    // The first save for a lock creates its record.
    if (loc == null) {
      LOG.debug("Saving location of {} for the first time.", lock);
      loc = new DeviceLocation(lock);
    }
    // "cameHome" is recorded only when the lock reported coming home and auto unlock is on for it.
    if (lockCameHome && loc.hasAutoUnlockEnabled()) {
      loc.setPreviousAction("cameHome");
    }

    //Save it
    loc.save();

    //Do the pop-up dialog
    checkLocationServices(loc);

    final DeviceLocation finalLoc = loc;
    //Update the location if the Lock doesn't have auto unlock enabled (get current location)
    if (!loc.hasAutoUnlockEnabled()) {
      RxLocationManager.getInstance().getCurrentLocation(101, true)
        .as(Rx.autoDispose(this))
        .subscribe(location -> {
          LOG.debug("Saving location of {}", lock);
          finalLoc.update();
          finalLoc.setLocation(location.getLatitude(), location.getLongitude());
          finalLoc.save();
        }, throwable -> LOG.error("Error determining the location of {}.", lock, throwable));
    }
  }

  @Override
  public void onStop() {
    // Lets the low-battery alert open again automatically after the fragment next starts.
    batteryAlertDismissed = false;
    super.onStop();
  }

  @Subscribe
  @SuppressWarnings("unused")
  public void onTabExitEvent(HouseTabExitEvent tabExitEvent) {
    if (usageMetrics == null) {
      LOG.error("Error - metrics are null!");
      return;
    }
    // Maps the destination fragment name to a metric label, for example "GuestListFragment" to
    // "GuestListTab"; unknown destinations are recorded as-is.
    switch (tabExitEvent.getDestination()) {
      case "DoorbellTabFragment":
        usageMetrics.setExitMethod("DoorbellTab");
        break;
      case "GuestListFragment":
        usageMetrics.setExitMethod("GuestListTab");
        break;
      case "AccessControlFragment":
        usageMetrics.setExitMethod("MyAccessTab");
        break;
      case "SettingsTabFragment":
        usageMetrics.setExitMethod("SettingsTab");
        break;
      case "ActivityFeedFragment":
        usageMetrics.setExitMethod("ActivityFeedTab");
        break;
      default: {
        LOG.warn("We don't know about a mapping for {}", tabExitEvent.getDestination());
        usageMetrics.setExitMethod(tabExitEvent.getDestination());
      }
    }
  }

  @Override
  public void onTransportTypeChange(boolean isBridgeConnected) {
    // Owners of a bridged lock see the transport state. In seamless mode the icon shows
    // disconnected while CONNECTING, otherwise bridge or Bluetooth by the flag given. In other
    // modes it shows whether remote operation is switched on. Locks eligible for the connect promo
    // show the "off" icon; all others hide it.
    if (currentLock.hasBridge() && User.currentUser().owns(currentLock)) {
      wifiIndicator.setVisibility(View.VISIBLE);
      if (seamlessController.getMode() == SeamlessController.OperationMode.Seamless) {
        if (displayedStatus == Lock.LockStatus.CONNECTING) {
          wifiIndicator.setImageResource(R.drawable.icon_seamless_disconnected);
        } else if (isBridgeConnected) {
          wifiIndicator.setImageResource(R.drawable.icon_seamless_bridge_connected);
        } else {
          wifiIndicator.setImageResource(R.drawable.icon_seamless_bluetooth_connected);
        }
      } else {
        //Show whether the remote operations are enabled
        if (bridgeModeOn) {
          wifiIndicator.setImageResource(R.drawable.ic_remote_connect_on);
        } else {
          wifiIndicator.setImageResource(R.drawable.ic_remote_connect_off);
        }
      }
    } else if (isEligibleForConnect()) {
      wifiIndicator.setVisibility(View.VISIBLE);
      wifiIndicator.setImageResource(R.drawable.ic_remote_connect_off);
    } else {
      wifiIndicator.setVisibility(View.GONE);
    }
  }

  @Override
  public void onUpdateUIWithLock(boolean lockAccessAllowed, String nextAccessTime) {
    applyLockState(lockAccessAllowed, nextAccessTime);
  }


  @Override
  public void scheduleForceUnlockPopup(boolean enqueue, Lock.LockStatus currentStatus) {
    // true asks for the prompt, which showForceUnlockIfNeeded may still refuse; false removes any
    // prompt or pending timer.
    if (enqueue) {
      showForceUnlockIfNeeded(currentStatus);
    } else {
      dismissForceUnlockPopup();
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {

    //Every transition that causes the user visible hint will be here
    if (seamlessController != null) {
      seamlessController.resetConnection();
    }
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser) {
      LOG.debug("LockManagerFragment is visible");
      // Called with false because this is a tab change and not a resume: entering needs a view,
      // and leaving schedules a delayed disconnect instead of an immediate one.
      enterLockScreen(false);
    } else {
      LOG.debug("LockManagerFragment is not visible");
      leaveLockScreen(false);
    }
  }

  @Override
  public void showKeyExchangeDialog() {
    //Set this first. We need this to launch the help intent
    lockView.setOnClickListener(v -> showKeyExchangeDialog());

    // Owners can start the lost-key flow or read the help article; guests can only read the
    // article or acknowledge. Neither dialog can be cancelled, so a button must be pressed.
    if (User.currentUser().isOwnerForLock(currentLock)) {
      new MaterialDialog.Builder(getActivity())
        .title(R.string.module_communication_error)
        .content(R.string.module_needs_key_exchange_owner)
        .positiveText(R.string.fix_this_now)
        .negativeText(R.string.more_info)
        .neutralText(R.string.do_nothing)
        .cancelable(false)
        .onPositive((dialog, which) -> {
          //Launch Unity lost key flow
          startActivity(UnityLostKeyActivity.createIntent(getActivity(), currentLock));
        }).onNegative((dialog, which) -> {
        Intent i = brandedUrlCreator.getBrandedIntent(Urls.MODULE_NEEDS_KEY);
        startActivity(i);
      }).show();
    } else {
      new MaterialDialog.Builder(getActivity())
        .title(R.string.module_communication_error)
        .content(R.string.module_needs_key_exchange_guest)
        .cancelable(false)
        .positiveText(R.string.all_ok)
        .negativeText(R.string.more_info)
        .onNegative((dialog, which) -> {
          Intent i = brandedUrlCreator.getBrandedIntent(Urls.MODULE_NEEDS_KEY);
          startActivity(i);
        }).show();
    }
  }

  @Override
  public void showRepairFlow(boolean shouldShow) {
    // Repair prompts are shown or dismissed only while the fragment is attached and its tab is
    // visible.
    if (AugustUtils.isFragmentDetached(LockManagerFragment.this) || !getUserVisibleHint()) {
      return;
    }

    if (shouldShow) {
      startRepairFlow();
    } else {
      dismissRepairDialog();
    }
  }

  /**
   * In seamless mode, explain the automatic connection.
   * If the lock is eligible for connect, show the connect promo.
   * Otherwise toggle back and forth between bridge and bluetooth.
   */
  @OnClick(R.id.lockman_wifi_indicator)
  public void toggleVenus() {
    // Three behaviours. Seamless mode only explains the automatic connection. A lock eligible for
    // the connect promo shows that promo. Otherwise the tap flips between bridge-only and
    // Bluetooth-only operation and updates the icon to match.
    if (seamlessController.getMode() == SeamlessController.OperationMode.Seamless) {
      new MaterialDialog.Builder(getContext())
        .title(R.string.automatic_connection)
        .content(R.string.seamless_education_message)
        .positiveText(R.string.learn_more)
        .negativeText(R.string.au_wizard_7_button)
        .onPositive((dialog, which) -> {
          Intent i = brandedUrlCreator.getBrandedIntent(Urls.SEAMLESS_INFO);
          startActivity(i);
        }).show();
    } else if (isEligibleForConnect()) {
      userPromptManager.noBridgeConnectPromo(getActivity(), currentLock);
    } else {
      bridgeModeOn = !bridgeModeOn;
      if (bridgeModeOn) {
        wifiIndicator.setImageResource(R.drawable.ic_remote_connect_on);
      } else {
        wifiIndicator.setImageResource(R.drawable.ic_remote_connect_off);
      }
      wifiIndicator.setClickable(true);
      wifiIndicator.setVisibility(View.VISIBLE);

      FireAnalytics.trackBridgeSwitch(bridgeModeOn);
      LOG.debug("User toggled Bridge mode. Now {}", bridgeModeOn ? "using bridge" : "using bluetooth");

      // Switching to the bridge closes and resets the metrics as "ToRemoteOperation". Switching
      // back only changes the label to "searching" while Bluetooth reconnects.
      if (bridgeModeOn && currentLock != null) {
        //We're switching to bridge
        seamlessController.setMode(SeamlessController.OperationMode.OnlyBridge);
        finishMetrics("ToRemoteOperation", true);
      } else {
        //Set the mode to Bluetooth only
        seamlessController.setMode(SeamlessController.OperationMode.OnlyBluetooth);
        LOG.debug("Opening bluetooth connection to {} because the user no longer wants to use the bridge");
        lockViewText.setText(getString(R.string.lockstatus_searching));
      }
    }
  }

  /***Helper Methods***/

  /**
   * @return true if the currentLock is eligible for connect promo.
   */
  public final boolean isEligibleForConnect() {
    return userPromptManager.isEligibleForConnect(currentLock);
  }

  public final void leaveLockScreen(boolean isActivityPause) {
    JsonObject json = null;
    //post activity feed usage metrics
    if (usageMetrics != null && usageMetrics.isValid()) {
      usageMetrics.userNavigatedAway();

      // On pause, a lit screen means the user left for the keychain or another app; a dark screen
      // means the phone slept.
      if (isActivityPause) {
        // if activity is paused we either went to keychain or left the app. look if the screen is off or on to see
        final String exitMethod = (AugustUtils.isScreenOn(getActivity())) ? "KeychainOrLeftApp" :
          "PhoneSlept";
        usageMetrics.setExitMethod(exitMethod);
      }

      json = usageMetrics.getJson();
    } else {
      LOG.debug("Not sharing metric results because user has left before.");
    }

    // A pause submits, invalidates and disconnects at once. A tab switch hands the same work to
    // DisconnectRunnable after 5000 ms, so returning within that time keeps the connection and
    // nothing is sent.
    if (isActivityPause) {
      //If the activity is paused, immediately disconnect
      if (json != null) {
        WorkRequestSubmitter.submit(json);
      }
      if (usageMetrics != null) {
        usageMetrics.invalidate();
      }
      seamlessController.forcefulDisconnect();
      getLifecycle().removeObserver(seamlessController);
    } else {
      LOG.debug("enqueuing lock disconnect to Handler!");
      scheduleDisconnect(json);
    }

    // Runs on both paths, so no force-unlock popup stays up after the screen is left.
    dismissForceUnlockPopup();
  }

  public final void enterLockScreen(boolean isActivityResume) {
    // setUserVisibleHint(true) may arrive before the view exists. The setup is skipped then, but a
    // pending disconnect is still cancelled below.
    if (isActivityResume || getView() != null) {
      //Start observing usage metrics
      usageMetricViewModel.init(currentLock);
      usageMetricViewModel.getUsageMetricsLiveData().observe(this, lockUsageMetrics -> {
        this.usageMetrics = lockUsageMetrics;
      });

      if (seamlessController != null) {
        //Add the observer and restart the state
        getLifecycle().addObserver(seamlessController);
        seamlessController.updateWithChosenLock(currentLock);
      } else {
        LOG.error("Error - SeamlessController is null");
      }
    }

    LOG.debug("removing enqueued lock disconnect");
    cancelDisconnect();
  }

  public final void scheduleDisconnect(JsonObject json) {
    // Cancels any earlier timer, so at most one delayed disconnect is pending.
    cancelDisconnect();

    // The timer fires on the io scheduler; DisconnectRunnable moves the actual work to the UI
    // thread.
    disconnectDisposable = Schedulers.io()
      .scheduleDirect(new DisconnectRunnable(json), DISCONNECT_DELAY_MILLIS,
        TimeUnit.MILLISECONDS);
  }

  /**
   * Shows a dialog notifying the owner that they can force and unlock if they find themselves in the
   * unfortunate position where the lock couldn't send status correctly and was either not able
   * to connect or is mechanically stuck
   *
   * @param currentStatus the current lock status
   */
  public final void showForceUnlockIfNeeded(final Lock.LockStatus currentStatus) {
    // Counts a prompt as pending from the moment its timer is scheduled until it is disposed.
    final boolean waitingForForceUnlockResponse = forceUnlockDisposable != null && !forceUnlockDisposable.isDisposed();

    //Schedule the Force unlock Prompt if the lock has been connected and no firmware update is running
    if (currentStatus == Lock.LockStatus.CONNECTED && !waitingForForceUnlockResponse && firmwareWakeLock == null) {
      forceUnlockDisposable = Schedulers.io().scheduleDirect(
        new ForceUnlockRunnable(), DISCONNECT_DELAY_MILLIS, TimeUnit.MILLISECONDS);
    } else if (waitingForForceUnlockResponse && currentStatus != Lock.LockStatus.CONNECTED) {
      dismissForceUnlockPopup();
    }
  }

  public final void applyLockState(boolean lockAccessAllowed, String nextAccessTime) {
    LOG.debug("Updating the UI for lock {}", currentLock);
    if (getActivity() == null || currentLock == null) {
      return;
    }
    //Show no Access if user is only authorized temporarily AND current time is past allowed weekly access
    accessAllowed = lockAccessAllowed;
    nextAccessTimeText = nextAccessTime;

    if (lockAccessAllowed) {
      //If the lock can be operated, set the ClickListener with the ClickListener
      lockView.setOnClickListener(getLockClickListener());
    } else {
      //Not authorized!
      lockView.setOnClickListener(null);
      if (usageMetrics != null) {
        // Closes the metrics session as "NotAuthorized" but keeps the object valid.
        finishMetrics("NotAuthorized", false);//Finish Usage Metrics
      }

      if (!unauthorizedLocks.contains(currentLock)) {
        unauthorizedLocks.add(currentLock);
      }
      // No next access time means access has ended, and the expired dialog is shown; a time means
      // access resumes later, and that time replaces the status text. The isShowing check keeps to
      // one expired dialog at a time.
      if (nextAccessTime == null) {
        if (accessExpiredDialog == null || !accessExpiredDialog.isShowing()) {
          accessExpiredDialog =
            new MaterialDialog.Builder(getActivity())
              .title(R.string.lockfragment_access_expired)
              .content(R.string.lockfragment_access_expired_description)
              .positiveText(R.string.lockfragment_ok)
              .build();
          accessExpiredDialog.show();
        }
      } else {
        LOG.debug("NextAccessTIme text : {}", nextAccessTime);
        lockViewText.setText(nextAccessTime);
      }
    }

    // The name and keypad button are updated whether or not access is allowed.
    lockName.setText(currentLock.getName());
    if (!currentLock.hasKeypad()) {
      keypadUpdateAvailableButton.setVisibility(View.GONE);
    }
  }

  /**
   * Displays the lock status to the UI
   *
   * @param status    lock status
   * @param doorState door state
   */
  public final void displayLockStatus(Lock.LockStatus status, DoorState doorState) {
    if (AugustUtils.isActivityFinishing(getActivity())) {
      return;
    }

    // While access is denied, every status is replaced by the UNKNOWN circle and the next-access
    // text.
    if (!accessAllowed) {
      lockView.setLockState(LockViewStateProvider.LockViewState.UNKNOWN);
      lockViewText.setText(nextAccessTimeText);
      return;
    }

    //Store the current status
    Lock.LockStatus oldStatus = displayedStatus;
    DoorState oldDoorState = displayedDoorState;

    //invalidate currently displayed states
    displayedStatus = null;
    displayedDoorState = null;

    LOG.info("Displaying lock status {} in the circle for lock {}", status, currentLock);
    if (lockView == null) {
      LOG.debug("Cannot display lock status because lockImageView has been deallocated");
      return;
    }
    boolean shouldUpdateLabelText = false;
    //Track doorState and update circle
    if (lockCapability.supportsDoorSense()) {
      if (doorState != oldDoorState) {
        lockView.setDoorState(doorState);
        shouldUpdateLabelText = true;
      }
    } else {
      lockView.setDoorState(DoorState.UNKNOWN);
    }

    if (usageMetrics != null) {
      // Every status reaches the metrics, including repeats that do not redraw the circle.
      usageMetrics.gotStatus(status);
    }
    //Only update the image and label if the status is different
    if (status != oldStatus) {
      lockView.setLockState(status);
      shouldUpdateLabelText = true;
    }

    // The label changes when either the lock status or the door state changed, and always from the
    // lock's string for the current status.
    if (shouldUpdateLabelText) {
      lockViewText.setText(lockView.getStateString(status));
    }

    //Update our local vars
    displayedStatus = status;
    displayedDoorState = doorState;
  }

  public final void showLowBatteryAlert(final float batteryLevel) {
    // Only one battery dialog is open at a time.
    if (batteryDialog != null && batteryDialog.isShowing()) {
      return;
    }

    batteryDialog = new MaterialDialog.Builder(getActivity())
      .title(R.string.low_battery_alert)
      .iconRes(R.drawable.ic_battery_25)
      .content(R.string.battery_low_message_content)
      .positiveText(R.string.all_ok)
      .stackingBehavior(StackingBehavior.ALWAYS)
      .btnStackedGravity(GravityEnum.START)
      .negativeText(R.string.user_changed_batteries)
      .onNegative((dialog, which) -> {
        // The "batteries changed" button snoozes the automatic alert for 72 hours, that is,
        // 259,200,000 ms after now.
        Prefs.setBatteryAlertSnoozedForLock(currentLock, System.currentTimeMillis() + TimeUnit.HOURS.toMillis(72));
        WorkRequestSubmitter.submit(LowBatteryLog.lowBatterySnooze(batteryLevel));
      })
      .dismissListener(dialog -> {
        // Any dismissal marks the alert as dismissed for this visit, so updateBatteryIcon stops
        // reopening it.
        batteryAlertDismissed = true;
        WorkRequestSubmitter.submit(LowBatteryLog.lowBatteryOk(batteryLevel));
      })
      .show();

    // The "shown" log is submitted as soon as the dialog is opened, before any button is pressed.
    WorkRequestSubmitter.submit(LowBatteryLog.lowBatteryShown(batteryLevel));
  }

  public final void checkLocationServices(DeviceLocation loc) {
    // Should prompt user to turn the location services on, so GPS data is there in case it's needed.
    if (loc.hasAutoUnlockEnabled() && LocationUtils.isLocationDisabled(getActivity())) {
      new MaterialDialog.Builder(getActivity())
        .content(R.string.au_location_services_disabled_warning)
        .title(R.string.location_services_disabled)
        .positiveText(R.string.location_settings)
        .negativeText(R.string.all_cancel)
        .stackingBehavior(StackingBehavior.ALWAYS)
        .cancelable(false)
        .onPositive((dialog, which) -> {
          Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
          startActivityForResult(intent, 0);
        })
        .build().show();
    }
  }

  public void finishMetrics(String value, boolean invalidate) {
    // Does nothing when no metrics have arrived yet. The exit label is set even for an invalid
    // session, but only a valid one is submitted, and it is reset only when invalidate is true.
    if (usageMetrics != null) {
      //Set the exit method
      usageMetrics.setExitMethod(value);

      if (usageMetrics.isValid()) {
        WorkRequestSubmitter.submit(usageMetrics.getJson());
      }

      if (invalidate) {
        //Reset our usage metrics
        usageMetrics.invalidate();
      }
    }
  }

  /**
   * Checks if there is an update available for the attached keypad.
   * If there is, show the keypad update button.
   */
  public void showKeypadUpdateIfAvailable(final Lock lock) {
    // The button is null until the view is bound, and then the check is skipped.
    if (keypadUpdateAvailableButton == null) {
      return;
    }
    //Show the update button if there there are pending updates for the keypad on the currently selected lock
    if (User.currentUser().getPendingUpdates().containsKey(lock.getKeypad().getID())) {
      LOG.debug("There is an update available for {}'s keypad, {}. Displaying button", lock, lock.getKeypad());
      keypadUpdateAvailableButton.setVisibility(View.VISIBLE);
      keypadUpdateAvailableButton.setOnClickListener(v -> {
        startActivity(KeypadFirmwareUpdateActivity.createIntent(getActivity(), lock.getKeypad()));
      });

      // The dialog is considered at most once per fragment instance and appears only if "later"
      // was not chosen before. Choosing "update" drops the lock connection before opening the
      // update screen; choosing "later" stores the preference that hides it afterwards.
      if (!keypadUpdateDialogShown) {
        keypadUpdateDialogShown = true;
        if (!Prefs.getShownUpdateDialogFor(lock.getKeypad())) {
          LOG.debug("Have not shown dialog for this update, showing dialog");
          new MaterialDialog.Builder(getActivity())
            .title(R.string.important_keypad_update)
            .content(R.string.install_keypad_update)
            .positiveText(R.string.all_update_button)
            .negativeText(R.string.all_later_button)
            .callback(new MaterialDialog.ButtonCallback() {
              @Override
              public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                //The user wants to ignore this. Don't show the dialog again.
                Prefs.setShownUpdateDialogFor(lock.getKeypad(), true);
              }

              @Override
              public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                seamlessController.forcefulDisconnect();
                //Launch the update activity
                startActivity(KeypadFirmwareUpdateActivity.createIntent(getActivity(), lock.getKeypad()));
              }
            })
            .build()
            .show();
        }
      }
    } else {

      //If there is no update, don't show the button
      LOG.debug("There is no update available for {}", lock.getKeypad());
      keypadUpdateAvailableButton.setVisibility(View.GONE);
    }
  }

  /**
   * Runs on the io scheduler once the force-unlock delay ends and moves to the UI thread. The
   * dialog offers to unlock, contact support or do nothing; showListener stores the dialog so
   * dismissForceUnlockPopup can close it.
   */
  public class ForceUnlockRunnable implements Runnable {
    public ForceUnlockRunnable() {
    }

    @Override
    public void run() {
      AugustUtils.runOnUiThread(getActivity(), () -> {

        if (AugustUtils.isFragmentDetached(LockManagerFragment.this)) {
          return;
        }
        LOG.debug("showing the Force Operation UX");
        new RxMaterialDialogBuilder(getActivity())
          .title(R.string.ulock_your_door_title)
          .content(R.string.issue_in_knowing_state_of_lock)
          .positiveText(getString(R.string.unlock_lock, currentLock.getName()))
          .neutralText(R.string.contact_support)
          .negativeText(R.string.dont_do_anything)
          .showListener(dialogInterface -> {
            forceUnlockPopup = dialogInterface;

            if (usageMetrics != null) {
              usageMetrics.setShownForceUnlockPopup();
            }
          })
          .observeButtonAction()
          .flatMapMaybe(dialogActionPair -> {
            if (dialogActionPair.second == DialogAction.NEUTRAL) {
              startActivity(brandedUrlCreator.getBrandedIntent(Urls.SUPPORT_CONTACT));
            } else if (dialogActionPair.second == DialogAction.POSITIVE) {
              // Sends UNLOCK only on the positive button and only while the Bluetooth connection
              // is open; every other path completes empty.
              if (currentLock != null && currentLock.hasOpenBLConnection()) {
                if (usageMetrics != null) {
                  usageMetrics.setForceUnlockPopupUserAction(LockAction.UNLOCK, false);
                }
                return currentLock.sendLockActionRx(LockAction.UNLOCK).toMaybe();
              }
            }

            // Logged on every path that did not send the command, including the support and
            // do-nothing buttons.
            LOG.warn("No BLE connection");
            return Maybe.empty();
          })
          .doOnEach(notification -> {
            //Disconnect after one bluetooth command
            currentLock.closeBLConnection(1000);

            //Metrics!
            if (usageMetrics != null && notification.isOnNext()) {
              // An unlock result of "SUCCESS_NO_ISSUES" counts as a successful force unlock; any
              // other result counts as a failure.
              usageMetrics.setForceUnlockSuccess(Objects.equals("SUCCESS_NO_ISSUES", notification.getValue().result));
            }
          })
          .subscribe(AugustAPIClient.getDefaultObserver());
      });
    }
  }

  /**
   * Deferred half of leaveLockScreen(false). When no enterLockScreen cancels it first, it submits
   * the collected metrics, invalidates them and disconnects the controller.
   */
  public class DisconnectRunnable implements Runnable {
    /**
     * The metrics JSON captured when the tab was left; null when there was nothing valid to send.
     */
    public JsonObject json;

    public DisconnectRunnable(JsonObject json) {
      this.json = json;
    }

    @Override
    public void run() {
      // Hops to the UI thread because the timer fires on the io scheduler and the controller and
      // lifecycle are changed here.
      AugustUtils.runOnUiThread(getActivity(), () -> {
        LOG.debug("Disconnecting from lock because this tab has been invisible for {}ms.", DISCONNECT_DELAY_MILLIS);
        if (json != null) {
          WorkRequestSubmitter.submit(json);
        }
        if (usageMetrics != null) {
          usageMetrics.invalidate();
        }
        seamlessController.forcefulDisconnect();
        getLifecycle().removeObserver(seamlessController);
      });
    }
  }
}
