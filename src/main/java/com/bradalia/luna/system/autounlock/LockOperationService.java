/*
 * Runs one Bluetooth auto-unlock of a stored lock as a foreground IntentService and reports the
 * outcome. operateLock must run first: it builds the ongoing notification with a Cancel action and
 * starts the service with the lock ID. onCreate marks the service running, takes a wake lock,
 * pauses background sync and registers the Cancel receiver. onHandleIntent, on the worker thread,
 * connects and unlocks with retries, then posts notifications, metrics, analytics and a bus event.
 * onDestroy undoes onCreate. The static running flag and notification, and the volatile cancelled
 * flag, are shared by the entry point, the cancel receiver and the worker.
 */
package com.bradalia.luna.system.autounlock;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bradalia.ble2.AugustBluetoothManager;
import com.bradalia.ble2.LockAction;
import com.bradalia.ble2.LockInfo;
import com.bradalia.ble2.proto.DoorState;
import com.bradalia.luna.Luna;
import com.bradalia.luna.R;
import com.bradalia.luna.analytics.LunaEvent;
import com.bradalia.luna.ble2.BackgroundSyncTask;
import com.bradalia.luna.database.DeviceLocation;
import com.bradalia.luna.database.UserLocation;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.scheduled.WorkRequestSubmitter;
import com.bradalia.luna.system.notifications.ChannelManager;
import com.bradalia.luna.utils.busEvents.AutoUnlockEvent;
import com.bradalia.luna.utils.libextensions.LunaBus;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LockOperationService extends IntentService {

	public static final Logger logger = LoggerFactory.getLogger(LockOperationService.class);
	public static final LunaBus bus = LunaBus.getInstance();

	/**
	 * Set in onCreate and cleared on cancel, success, failure and destroy. operateLock reads it to
	 * drop a request while one is already in progress.
	 */
	public static boolean running;
	/**
	 * Written by the static operateLock and read by onHandleIntent for startForeground, so
	 * operateLock has to run before the service handles its intent.
	 */
	public static Notification notification;
	/**
	 * Incremented for every Cancel action, so each PendingIntent gets its own request code.
	 * FLAG_CANCEL_CURRENT then replaces any earlier one with the same code.
	 */
	public static int nextRequestCode = 9421;
	public Lock lock;
	public BroadcastReceiver cancelReceiver;
	/**
	 * Written by the cancel receiver on the main thread and read by the retry predicates on the
	 * worker thread, hence volatile. It is also set after a successful unlock so that a later
	 * exception skips failure reporting.
	 */
	public volatile boolean cancelled;
	public PowerManager.WakeLock wakeLock;

	public LockOperationService(String name) {
		super(name);
	}

	public LockOperationService() {
		super("LockOperationService");
	}

	public static boolean isRunning() {
		return running;
	}

	/**
	 * Returns without doing anything while an operation is running. The body switches to the
	 * alternate wording when the trimmed house name equals the localized "home" string ignoring
	 * case; for example, " Home " uses the alternate text.
	 */
	public static void operateLock(Context context, Lock lock) {
		if (isRunning()) {
			return;
		}
		Luna.getApp().initToLevel(1);
		String body = context.getString(R.string.autounlock_lock_operation_welcome, lock.getHouseName());
		String trim = lock.getHouseName().trim();
		if (trim.equalsIgnoreCase(context.getString(R.string.home))) {
			body = context.getString(R.string.autounlock_lock_operation_welcome_alternate, lock.getHouseName());
		}
		AuAux.createNotificationChannels(context);
		notification = new NotificationCompat.Builder(context, ChannelManager.getChannelId(ChannelManager.ChannelType.AU_OPERATION))
					.setCategory(NotificationCompat.CATEGORY_SERVICE)
					.setSmallIcon(R.drawable.ic_notification_icon)
					.setContentTitle(context.getString(R.string.autounlock_lock_operation_notification_title, lock.getName()))
					.setContentText(body)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(body))
					.addAction(R.drawable.close_copy_2,
							context.getString(R.string.all_cancel),
							PendingIntent.getBroadcast(context, nextRequestCode++, new Intent("com.bradalia.luna.LockOperation.Cancel"),
									PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE))
					.setProgress(0, 0, true)
					.setOngoing(true)
					.setPriority(NotificationCompat.PRIORITY_MAX).build();

		Intent lockIntent = new Intent(context, LockOperationService.class);
		lockIntent.putExtra("com.bradalia.lock_extras_key", lock.getID());
		// From Android O a background start must go through startForegroundService, after which
		// the service has to call startForeground promptly. onHandleIntent does this as its first
		// step.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(lockIntent);
		} else {
			context.startService(lockIntent);
		}
	}
	
	/**
	 * Blocks the worker thread until a connection succeeds or retries give up, in which case
	 * blockingGet throws into onHandleIntent's catch. Retry resubscribes through
	 * delaySubscription, so each attempt waits 300 ms. The attempt number starts at 1, so at most
	 * 360 attempts are made, at least 108 s of delays in total. The 20-minute deadline or a user
	 * cancel can stop it sooner.
	 */
	@SuppressLint("CheckResult") public final void waitForConnection() {
		AugustBluetoothManager.getInstance().cancelScan();
		// Allow Max 20 minutes to wait for connection retry
		DateTime maxExpirationTime = DateTime.now().plusMinutes(20);
		lock.getBluetoothConnectionOnce(null)
				.delaySubscription(300L, TimeUnit.MILLISECONDS)
				.retry((integer, e) -> {
					logger.debug("Connection to {} failed due to {}. This was attempt #{}", lock, e.getLocalizedMessage(), integer);
					return integer < 360 && !cancelled && maxExpirationTime.isAfterNow();
				})
				.blockingGet();
	}
	
	/**
	 * Same pattern as waitForConnection but for the unlock command: at most 60 attempts, each
	 * delayed 300 ms, within a 5-minute deadline. A final failure or a cancel makes blockingGet
	 * throw.
	 */
	@SuppressLint("CheckResult") public final void unlockWithRetry() {
		DateTime maxExpirationTime = DateTime.now().plusMinutes(5);
		lock.sendLockActionRx(LockAction.UNLOCK).delaySubscription(300L, TimeUnit.MILLISECONDS).retry((integer, e) -> {
			logger.debug("Lock Operation failed due to {}. This was attempt #{}", e.getLocalizedMessage(), integer);
			return integer < 60 && !cancelled && maxExpirationTime.isAfterNow();
		}).blockingGet();
	}
	
	/**
	 * The isHeld check skips release when the lock was never created or its acquire timeout has
	 * already expired.
	 */
	public final void releaseWakeLock() {
		PowerManager.WakeLock heldWakeLock = wakeLock;
		if (heldWakeLock != null && heldWakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	/**
	 * Records the lock's stored location as a user-location entry tagged as auto-unlocked. It does
	 * nothing when no location is stored for the device.
	 */
	public final void saveUnlockLocation() {
		DeviceLocation deviceLocation = DeviceLocation.ofDevice(lock.getID());
		if (deviceLocation == null) {
			return;
		}

		UserLocation unlockLocation = new UserLocation();
		unlockLocation.latitude = deviceLocation.getLatitude();
		unlockLocation.longitude = deviceLocation.getLongitude();
		unlockLocation.actionTaken = new UserLocation.EventString(UserLocation.EventString.Action.AUTOUNLOCKED, lock.getName());
		unlockLocation.deviceID = lock.getID();
		unlockLocation.save();
	}

	/**
	 * Make sure the wakelock stays on a maximum of 25 minutes, no matter what
	 */
	public final void acquireWakeLock() {
		// Created lazily, once per service instance.
		if (wakeLock == null) {
			PowerManager powerManager = getSystemService(PowerManager.class);
			if (powerManager != null) {
				wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, AutoUnlockForegroundService.class.getSimpleName());
			}
		}

		//noinspection ConstantConditions
		if (!wakeLock.isHeld()) {
			// The timeout (1,500,000 ms) frees the lock by itself even if onDestroy never runs.
			// With reference counting off, the single release in releaseWakeLock frees it whatever
			// the number of acquires.
			wakeLock.acquire(1500000L);
			wakeLock.setReferenceCounted(false);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		running = true;
		AuAux.prepareLockOperation(this);
		acquireWakeLock();

		// Re-enabled in onDestroy, so sync stays off for exactly the service's lifetime.
		BackgroundSyncTask.setEnabled(false);

		// Runs on the main thread while the worker may be inside a retry loop. Setting cancelled
		// makes the next retry predicate return false, and the worker's catch then skips its own
		// reporting because cancelled is true. A null ID in the bus event marks an operation that
		// did not unlock.
		cancelReceiver = new BroadcastReceiver() {

			@Override public void onReceive(Context context, Intent intent) {
				cancelled = true;
				running = false;
				AutoUnlockMetrics builder = AutoUnlockMetrics
						.with("AutoUnlockUnlockAttemptCompleted").setSuccess(false).setCancelType("UserCancelled");
				if (lock != null) {
					LockInfo.LockType lockType = lock.getType();
					if (lockType != null) {
						builder.setLockType(lockType.name());
					}
				}
				WorkRequestSubmitter.submit(builder.build());

				new LunaEvent("Auto-Unlock").putCustomAttribute("Lock Operation", "User Cancelled").logThis();

				if (lock != null) {
					lock.closeBLConnection(0);
				}
				bus.post(new AutoUnlockEvent(null));
				stopSelf();
			}
		};
		// Uses the same action string as the Cancel button's PendingIntent built in operateLock.
		registerReceiver(cancelReceiver, new IntentFilter("com.bradalia.luna.LockOperation.Cancel"));
	}

	@Override
	public void onDestroy() {
		running = false;

		BackgroundSyncTask.setEnabled(true);

		releaseWakeLock();
		if (cancelReceiver != null) {
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered; it is logged so teardown still reaches super.onDestroy.
			try {
				unregisterReceiver(cancelReceiver);
			} catch (IllegalArgumentException e) {
				logger.error("Unregister BroadcastReceiver", e);
			}
		}
		super.onDestroy();
	}

	@Override
	public void onHandleIntent(Intent intent) {
		// Called before any check so the foreground requirement is met even on the early-exit
		// paths. ID 3883 is separate from 3884, which the result notifications use.
		startForeground(3883, notification);
		logger.debug("Lock Operation Intent received. {}", intent);

		if (!intent.hasExtra("com.bradalia.lock_extras_key")) {
			logger.error("Intent did not contain a LockID, this is a fatal error!");
			stopSelf();
			return;
		}

		// Stored in the field so the cancel receiver can read the lock's type and close its
		// connection.
		lock = Lock.getFromDB(intent.getStringExtra("com.bradalia.lock_extras_key"));
		if (lock == null) {
			logger.error("The lock {} does not exist in our database, cannot unlock", intent.getStringExtra("com.bradalia.lock_extras_key"));
			stopSelf();
			return;
		}
		// Stays false if waitForConnection throws, which the catch reports as a timeout.
		boolean hadOpenBLConnection = false;
		try {
			waitForConnection();
			hadOpenBLConnection = lock.hasOpenBLConnection();
			unlockWithRetry();
			// A cancel that arrives after the unlock succeeded ends here without success
			// reporting, since the receiver already reported the cancel.
			if (cancelled) {
				return;
			}
			cancelled = true;
			showSuccessNotification();

			AutoUnlockMetrics builder = AutoUnlockMetrics
					.with("AutoUnlockUnlockAttemptCompleted").setSuccess(true);
			LockInfo.LockType lockType = lock.getType();
			if (lockType != null) {
				builder.setLockType(lockType.name());
				new LunaEvent("Auto-Unlock").putCustomAttribute("Lock Operation", "Success - LockType: " +  lockType.name()).logThis();
			}

			WorkRequestSubmitter.submit(builder.build());

			new LunaEvent("Auto-Unlock").putCustomAttribute("Process", "AutoUnlocked").logThis();

			new LunaEvent("Auto-Unlock").putCustomAttribute("Lock Operation", "Success").logThis();
			saveUnlockLocation();
			running = false;
			lock.closeBLConnection(0);
			// Carrying the lock ID, unlike the null sent on cancel or failure, marks a successful
			// unlock.
			bus.post(new AutoUnlockEvent(lock.getID()));
			stopSelf();
		} catch (Exception e) {
			logger.error("AU BLE lock operation error", e);
			AuAux.showDebugNotification(this, "LockOp Exception: " + e.getMessage(), ++AuAux.debugNotifId);
			
			// Skipped after a user cancel, which the receiver already reported, and after success,
			// where cancelled was set, so an error after unlocking is not shown as a failure.
			if (!cancelled) {
				showNotification(getString(R.string.autounlock_lock_operation_failed_title), getString(R.string.autounlock_lock_operation_failed_body, lock.getName()), false);

				AutoUnlockMetrics builder = AutoUnlockMetrics
						.with("AutoUnlockUnlockAttemptCompleted").setSuccess(false);
				LockInfo.LockType lockType = lock.getType();
				if (lockType != null) {
					builder.setLockType(lockType.name());
					new LunaEvent("Auto-Unlock").putCustomAttribute("Lock Operation", "Failed - LockType: " +  lockType.name()).logThis();
				}
				if(hadOpenBLConnection) {
					// The lock was already connected, so the unlock command itself failed
					builder.setCancelType("BLEOperationError");
				} else {
					// No connection to the lock could be established in time
					builder.setCancelType("TimedOut");
				}
				WorkRequestSubmitter.submit(builder.build());

				new LunaEvent("Auto-Unlock").putCustomAttribute("Lock Operation", "Failed").logThis();
				running = false;
				lock.closeBLConnection(0);
				bus.post(new AutoUnlockEvent(null));
			}
		}
	}

	/**
	 * Builds the same welcome body as operateLock. If the connection is still open, it reads the
	 * auto-lock duration, the second value of the pair, and may add a reminder. Any error in that
	 * lookup makes blockingGet throw, and the catch still shows the plain success notification.
	 */
	@SuppressLint("CheckResult") public final void showSuccessNotification() {
		String body = getString(R.string.autounlock_lock_operation_welcome, lock.getHouseName());
		String trim = lock.getHouseName().trim();
		if (trim.equalsIgnoreCase(getString(R.string.home))) {
			body = getString(R.string.autounlock_lock_operation_welcome_alternate, lock.getHouseName());
		}
		
		if (!lock.hasOpenBLConnection()) {
			showNotification(getString(R.string.autounlock_lock_operation_success, lock.getName()), body, true);
			return;
		}
		
		try {
			String autoLockBody = body;
			lock.getAutoLockDurationRx().map(pair -> pair.second).doOnSuccess(duration -> {
				StringBuilder builder = new StringBuilder(autoLockBody);

				// Append an AutoLock reminder when AutoLock is enabled and the door state is not known
				if (duration != 0) {

					if ((lock.getDoorState() == DoorState.INIT || lock.getDoorState() == DoorState.UNKNOWN)) {
						
						Resources res = getResources();
						
						// Worked examples: 45 gives the seconds plural for 45. 60 gives the
						// minutes plural for 1. 90 gives minutes for 1 followed directly by
						// seconds for 30. 150 gives minutes for 2 then seconds for 30. 120 gives
						// minutes for 2 alone.
						if (duration < 60) {
							builder.append(getString(R.string.autounlock_lock_operation_autolock_reminder, lock.getName(),
									res.getQuantityString(R.plurals.duration_seconds, duration, duration)));
						} else if ((duration / 60) == 1) {
							if ((duration % 60) == 0) {
								builder.append(getString(R.string.autounlock_lock_operation_autolock_reminder, lock.getName(),
										res.getQuantityString(R.plurals.duration_minutes, 1, 1)));
							} else {
								int second = duration % 60;
								builder.append(getString(R.string.autounlock_lock_operation_autolock_reminder, lock.getName(),
										res.getQuantityString(R.plurals.duration_minutes, 1, 1) + res.getQuantityString(R.plurals.duration_seconds, second, second)));
							}
						} else {
							int minute = (duration / 60);
							if ((duration % 60) == 0) {
								builder.append(getString(R.string.autounlock_lock_operation_autolock_reminder, lock.getName(),
										res.getQuantityString(R.plurals.duration_minutes, minute, minute)));
							} else {
								int second = duration % 60;
								builder.append(getString(R.string.autounlock_lock_operation_autolock_reminder, lock.getName(),
										res.getQuantityString(R.plurals.duration_minutes, minute, minute) + res.getQuantityString(R.plurals.duration_seconds, second, second)));
							}
						}
					}
				}
				showNotification(getString(R.string.autounlock_lock_operation_success, lock.getName()), builder.toString(), true);
			}).doOnError(throwable -> logger.error("Error getting AutoLock data", throwable)).blockingGet();
		} catch (Exception e) {
			logger.error("Error determining DoorSense and AutoLock state", e);
			showNotification(getString(R.string.autounlock_lock_operation_success, lock.getName()), body, true);
		}
	}

	/**
	 * Every result uses fixed ID 3884, so a new result replaces the previous one. The vibration
	 * pattern alternates off and on durations in milliseconds, starting with a 15 ms delay.
	 */
	public final void showNotification(String title, String body, boolean sound) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, ChannelManager.getChannelId(ChannelManager.ChannelType.AU_NOTIFICATION))
				.setCategory(NotificationCompat.CATEGORY_MESSAGE)
				.setSmallIcon(R.drawable.ic_notification_icon)
				.setContentTitle(title)
				.setContentText(body)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(body))
				.setPriority(NotificationCompat.PRIORITY_HIGH);
		if (sound) {
			builder.setSound(Uri.parse("android.resource://com.bradalia.luna/" + R.raw.unlock_success_notification))
					.setVibrate(new long[] {15, 205, 32, 220});
		}
		NotificationManagerCompat.from(getApplicationContext()).notify(3884, builder.build());
	}
}
