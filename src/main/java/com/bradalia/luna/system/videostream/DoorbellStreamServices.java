/*
 * Keeps one DoorbellStreamController per known doorbell while the app process is in the
 * foreground, and routes commands and call-notification actions for those doorbells. The
 * constructor builds the shared request payloads, starts a TURN credential fetch, sizes the
 * controller map from the database, and hooks up three inputs: a database model listener, a
 * broadcast receiver for respond and decline actions, and a process lifecycle observer. On
 * foreground start the observer fills in missing controllers and subscribes to database changes
 * and the event bus. On stop it schedules a teardown ten seconds later, which a new start cancels.
 * Commands reach the doorbell through the injected mediator, after publish stamps an origin field
 * on them.
 */
package com.bradalia.luna.system.videostream;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bradalia.luna.Luna;
import com.bradalia.luna.commons.annotation.ForegroundScope;
import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.model.intermediary.DoorbellData;
import com.bradalia.luna.model.intermediary.DoorbellData_Table;
import com.bradalia.luna.network.dataStream.RxDataStreamMediator;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.system.notifications.LunaGcmListenerService;
import com.bradalia.luna.system.videostream.vulcan.VulcanAux;
import com.bradalia.luna.ui.main.doorbell.DoorbellStreamActivity;
import com.bradalia.luna.utils.AugustUtils;
import com.bradalia.luna.utils.busEvents.DatabaseEvent;
import com.bradalia.luna.utils.libextensions.LunaBus;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.raizlabs.android.dbflow.runtime.DirectModelNotifier;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ForegroundScope
public class DoorbellStreamServices {
    private static final Logger logger = LoggerFactory.getLogger(DoorbellStreamServices.class);
    private static final LunaBus bus = LunaBus.getInstance();
    /**
     * Shared by every instance; the constructor sets their fields, and publish adds an origin
     * field to them before each send.
     */
    private static final JsonObject telemetryRequest = new JsonObject();
    private static final JsonObject restartRequest = new JsonObject();

    public static int VIDEO_STREAM_REQUEST_CODE = 8876;

    /**
     * Commands that can be published to a doorbell
     */
    public @interface DoorbellCommand {
        String TELEMETRY = "get_telemetry";
        String RESTART_BRIDGE = "service_restart";
        String RECONNECT = "reconnect";
        String PING = "doorbell_ping";
        String TEST_CHIME = "ring_chime";
        String WAKEUP = "wakeup";
    }

    /**
     * Constants relevant to interpreting data streams
     */
    public @interface DoorbellStatus {
        String TELEMETRY = "telemetry";
        String ONLINE = "doorbell_call_status_online";
        String STANDBY = "camera_standby";
        String PONG = "doorbell_pong";
        String IMAGE_CAPTURED = "imagecapture";
        String BUTTON_PUSH = "buttonpush";
        String MOTION_PIR = "doorbell_motion_detected";
        String AWAKE = "awake";
        String AWAKE_NO_PROXY = "awake_no_proxy";
        String ASLEEP = "sleep";
        String OFFLINE = "doorbell_offline";
        String BACK_ONLINE = "doorbell_back_online";
        String LOW_BATTERY = "doorbell_low_battery";
        String ALIVE = "alive";
        String OTA_INITIATE = "ota_update_initiate";
        String OTA_PROGRESS = "ota_update_progress";
        String FIRMWARE_UPDATED = "firmware_updated";
    }

    /**
     * Map of per-Doorbell {@link DoorbellStreamController}
     */
    private Map<Doorbell, DoorbellStreamController> controllers;

    private RxDataStreamMediator mediator;

    @Inject
    public DoorbellStreamServices(RxDataStreamMediator mediator) {
        this.mediator = mediator;
        // Each construction adds these keys again, which replaces the earlier values on the shared
        // static objects instead of duplicating them.
        telemetryRequest.addProperty("status", DoorbellCommand.TELEMETRY);
        restartRequest.addProperty("status", DoorbellCommand.RESTART_BRIDGE);
        restartRequest.addProperty("service", "bridge");
        // Fire-and-forget: a success only updates VulcanAux, and a failure is only logged.
        refreshTurnCredentials();
        // Initial capacity is the count of distinct doorbell IDs in DoorbellData; for example,
        // three rows covering two doorbells give a capacity of 2.
        controllers = Collections.synchronizedMap(new HashMap<>((int) SQLite.selectCountOf(DoorbellData_Table.doorbellID).distinct().from(DoorbellData.class).count()));
        DirectModelNotifier.OnModelStateChangedListener<DoorbellData> modelStateListener = (d, action) -> {
            // Updates and plain saves leave the existing controller in place.
            if (action != BaseModel.Action.INSERT &&
                    action != BaseModel.Action.DELETE) {
                return;
            }
            logger.debug("DB Observer found an update for Doorbell: {} - adding to our pool!", d.getDoorbellID());
            Doorbell doorbell = new Doorbell(d);
            // Removing first means an insert for a doorbell that is already tracked swaps in a
            // fresh controller, and a delete leaves no entry behind.
            DoorbellStreamController oldController = controllers.remove(doorbell);
            if (oldController != null) {
                oldController.tearDown();
            }
            if (action == BaseModel.Action.INSERT) {
                controllers.put(doorbell, new DoorbellStreamController(doorbell));
            }
        };
        IntentFilter filter = new IntentFilter(VideoStreamCallRecord.CallRecordAction.DECLINE);
        filter.addAction(VideoStreamCallRecord.CallRecordAction.RESPOND);
        BroadcastReceiver callReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                logger.debug("Received a broadcast intent {}", intent);
                // The doorbell ID comes from this extra; Doorbell.getFromDB resolves it, and an ID
                // it cannot find is handled just below.
                String id = intent.getStringExtra("com.bradalia.luna.extras.doorbell");
                logger.debug("Intent was for doorbell with ID:{}", id);
                Doorbell doorbell = Doorbell.getFromDB(id);
                if (doorbell == null) {
                    logger.warn("Could not find doorbell for ID {}", id);
                    // The notification is still dismissed for an unknown ID, so it does not stay
                    // on screen.
                    LunaGcmListenerService.dismissNotification(context);
                    return;
                }
                String action = intent.getAction();
                // A null action returns before the dismissal at the end, so the notification
                // stays.
                if (action == null) {
                    return;
                }
                switch (action) {
                    case VideoStreamCallRecord.CallRecordAction.RESPOND:
                        logger.debug("User answered the doorbell call for {}", doorbell);
                        // Opens the stream screen as a button-push stream; NEW_TASK lets it start
                        // from a receiver context, and SINGLE_TOP with CLEAR_TOP reuse an existing
                        // instance.
                        Intent i = DoorbellStreamActivity.createIntent(context, DoorbellStreamController.StreamType.BUTTON_PUSH, doorbell, true)
                                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(i);
                        break;
                    case VideoStreamCallRecord.CallRecordAction.DECLINE:
                        logger.debug("User declined the doorbell call for {}", doorbell);
                        // Sends the same intent again through LocalBroadcastManager so listeners
                        // inside the process can react to the decline; this receiver does nothing
                        // else with it.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        break;
                }
                LunaGcmListenerService.dismissNotification(context);
            }
        };
        // Registered once on the application context, separately from the lifecycle observer
        // below; RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps.
        ContextCompat.registerReceiver(Luna.getApp(), callReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new DefaultLifecycleObserver() {
            // Handle for the delayed teardown from onStop; onStart cancels it, so a quick return
            // to the foreground keeps the controllers.
            public Disposable scheduledStop = null;

            @Override
            public void onStart(@NonNull LifecycleOwner owner) {
                // Cancels any teardown still pending from a stop in the last ten seconds.
                AugustUtils.safeUnsubscribe(scheduledStop);
                //Ensure every doorbell has a controller
                List<Doorbell> doorbells = Doorbell.getAll();
                for (Doorbell fromManager : doorbells) {
                    if (controllers.containsKey(fromManager)) {
                        continue;
                    }
                    controllers.put(fromManager, new DoorbellStreamController(fromManager));
                }
                // These registrations are undone only by the delayed stopper in onStop.
                DirectModelNotifier.get().registerForModelStateChanges(DoorbellData.class, modelStateListener);
                bus.register(DoorbellStreamServices.this);
            }

            @Override
            public void onStop(@NonNull LifecycleOwner owner) {
                Runnable stopper = () -> {
                    // The lock stays held across iteration and clear, so no other thread changes
                    // the map in between.
                    synchronized (controllers) {
                        for (DoorbellStreamController controller : controllers.values()) {
                            controller.tearDown();
                        }
                        controllers.clear();
                    }
                    DirectModelNotifier.get().unregisterForModelStateChanges(DoorbellData.class, modelStateListener);
                    bus.unregister(DoorbellStreamServices.this);
                };
                // Runs on the main thread after ten seconds; for example, a stop followed by a
                // start four seconds later cancels it and nothing is torn down.
                scheduledStop = AndroidSchedulers.mainThread().scheduleDirect(stopper, 10, TimeUnit.SECONDS);
            }
        });
    }

    /**
     * Created lazily, shared across instances and not reference-counted, so a single release
     * undoes any number of acquires.
     */
    private static PowerManager.WakeLock wakeLock;

    /**
     * Never returns null: a missing entry, for example after the foreground teardown, gets a new
     * controller that is stored and logged as an error.
     */
    public DoorbellStreamController getController(Doorbell doorbell) {
        DoorbellStreamController controller = controllers.get(doorbell);
        if (controller == null) {
            logger.error("Error - we don't have an active controller object for {}!", doorbell);
            controller = new DoorbellStreamController(doorbell);
            controllers.put(doorbell, controller);
        }
        return controller;
    }

    /**
     * Otto delivers this only while the instance is registered, from onStart until the delayed
     * teardown runs.
     */
    @Subscribe
    public void onDatabaseSyncEvent(DatabaseEvent e) {
        Set<Doorbell> doorbells = new HashSet<>(Doorbell.getAll());
        //Sync up controllers
        controllers.keySet().retainAll(doorbells);
        for (Doorbell doorbell : doorbells) {
            if (!controllers.containsKey(doorbell)) {
                controllers.put(doorbell, new DoorbellStreamController(doorbell));
            }
        }
    }

    public static void releaseWakelock() {
        // Does nothing before the first request has created the lock.
        if (wakeLock != null) wakeLock.release();
    }

    public static void requestBrightWakelock() {
        Application application = Luna.getApp();
        int currentMode = ((AudioManager) application.getSystemService(Context.AUDIO_SERVICE)).getMode();
        // No wake lock is taken while audio is in call or communication mode.
        if (currentMode == AudioManager.MODE_IN_COMMUNICATION || currentMode == AudioManager.MODE_IN_CALL) {
            return;
        }
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) application.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Luna::DoorbellCallManager");
            wakeLock.setReferenceCounted(false);
        }
        // Timed acquire: the screen stays bright for at most 30,000 ms unless releaseWakelock is
        // called sooner.
        wakeLock.acquire(30_000);
    }

    public void publish(Doorbell doorbell, JsonObject object) {
        // Changes the given object itself, including the shared static request objects, before the
        // mediator sends it.
        object.addProperty("origin", "luna");
        mediator.publish(doorbell, object);
    }

    /**
     * Maps a command name to a payload; for example, RECONNECT sends
     * {"status":"reconnect","origin":"luna"}.
     */
    public void publish(Doorbell doorbell, @DoorbellCommand String command) {
        switch (command) {
            case DoorbellCommand.TELEMETRY:
                publish(doorbell, telemetryRequest);
                break;
            case DoorbellCommand.RESTART_BRIDGE:
                publish(doorbell, restartRequest);
                break;
            case DoorbellCommand.RECONNECT:
                JsonObject object = new JsonObject();
                object.addProperty("status", command);
                publish(doorbell, object);
                break;
            case DoorbellCommand.PING:
            case DoorbellCommand.TEST_CHIME:
                // These throw rather than send a message with only a status.
                throw new UnsupportedOperationException("use publish(Doorbell, JsonObject)");
            default:
                //NOOP, other commands are not published.
        }
    }

    @SuppressLint("CheckResult")
    private void refreshTurnCredentials() {
        AugustAPIClient.getCredentials().subscribe(
                credentialObject -> {
                    if (credentialObject.has("turn")) {
                        JsonElement turn = credentialObject.get("turn");
                        JsonObject turnObj = turn.getAsJsonObject();
                        if (turnObj.isJsonObject()) {
                            VulcanAux.updateNATCredentials(turnObj);
                        }
                    }
                }, error ->
                        logger.error("Error obtaining TURN credentials."));
    }
}
