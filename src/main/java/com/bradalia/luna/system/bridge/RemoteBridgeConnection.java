package com.bradalia.luna.system.bridge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.bradalia.ble2.proto.DoorState;
import com.bradalia.luna.commons.libextensions.Opt;
import com.bradalia.luna.model.Bridge;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.bridge.RemoteLockStatus;
import com.bradalia.luna.model.capability.LockCapability;
import com.bradalia.luna.model.intermediary.AppFeaturesModel;
import com.bradalia.luna.network.dataStream.RxDataStream;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.network.http.JsonHelper;
import com.bradalia.luna.network.http.RemoteBridgeException;
import com.bradalia.luna.scheduled.WorkRequestSubmitter;
import com.bradalia.luna.utils.AugustUtils;
import com.bradalia.luna.utils.LunaObjectPool;
import com.bradalia.luna.utils.rx.NetworkConnectivityObserver;
import com.bradalia.luna.utils.rx.RetryWithDelay;
import com.bradalia.luna.utils.rx.Rx;
import com.google.gson.JsonObject;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

public class RemoteBridgeConnection {

    public final Logger logger = LoggerFactory.getLogger(RemoteBridgeConnection.class);
    /**
     * Shared by status fetches, commands and keep-alives, so changing it changes the retry
     * behaviour of all three.
     */
    public final RetryWithDelay.RetryNetworkWithDelay retryPolicy = new RetryWithDelay.RetryNetworkWithDelay(10, 333, TimeUnit.MILLISECONDS);

    public final RxDataStream dataStream;
    public final LockCapability capability;


    public PublishProcessor<RemoteLockStatus> statusProcessor;
    public RemoteLockStatus lastStatus = null;

    public CompositeDisposable disposables = new CompositeDisposable();
    public long operationStartMillis;
    public long operationEndMillis;
    public Disposable keepAliveTimer = null;
    public LifecycleOwner lifecycleOwner;

    public Lock lock;
    public BridgeMode mode;

    public RemoteBridgeConnection(@NonNull Lock lock, LifecycleOwner lifecycleOwner, NetworkConnectivityObserver connectivityObserver, RxDataStream dataStream, LockCapability capability) {
        this.lifecycleOwner = lifecycleOwner;
        this.dataStream = dataStream;
        this.capability = capability;
        logger.debug("creating a new connection for {}", lock.getID());
        this.statusProcessor = PublishProcessor.create();

        this.lock = lock;

        Bridge bridge = lock.getBridge();
        // HYPER needs two things: the capability must allow more than one concurrent BLE
        // connection, and the bridge must report hyperbridge enabled. A lock without a bridge
        // falls through to FAST or SLOW based on its lock type alone.
        if (capability.getNumConcurrentBLE() > 1 && bridge != null && bridge.isHyperbridgeEnabled()) {
            this.mode = BridgeMode.HYPER;
        } else if (isFastBridgeEnabled()) {
            this.mode = BridgeMode.FAST;
        } else {
            this.mode = BridgeMode.SLOW;
        }
        logger.debug("BridgeMode for {} is {}", lock.getID(), this.mode);


        // In fast or hyper mode, fetch the remote status now and again whenever connectivity returns,
        // until the first remote event arrives over the data stream.
        if (mode.isAtLeast(BridgeMode.FAST)) {
            logger.debug("Fetching fastbridge status for {}", lock.getID());
            // The filter only lets "network available" events through. throttleLast collapses
            // flapping into at most one fetch per second. startWith(true) forces one fetch right
            // away. Registering in doOnSubscribe lets disconnect() stop this chain as well as the
            // lifecycle.
            connectivityObserver.observe()
                    .filter(Rx.IDENTITY_PREDICATE)
                    .throttleLast(1, TimeUnit.SECONDS)
                    .doOnSubscribe(disposables::add)
                    .startWith(true)
                    .flatMapSingle((networkAvailable) -> AugustAPIClient.getRemoteLockStatus(lock).retryWhen(retryPolicy))
                    .takeUntil(observeChannel().filter(object -> object.has("remoteEvent")).take(1).toObservable())
                    .doOnNext(this::emitStatus)
                    .as(Rx.autoDispose(lifecycleOwner))
                    .subscribe(AugustAPIClient.getDefaultObserver());
        }
        if (mode == BridgeMode.HYPER) {
            // Send a wake-up status request to the hyperbridge whenever connectivity returns.
            connectivityObserver.observe()
                    .filter(Rx.IDENTITY_PREDICATE)
                    .throttleLast(1, TimeUnit.SECONDS)
                    .doOnSubscribe(disposables::add)
                    .startWith(true)
                    .flatMapCompletable((networkAvailable) -> sendCommandCompletable(Bridge.BridgeOperation.STATUS, false, true))
                    .as(Rx.autoDispose(lifecycleOwner))
                    .subscribe(AugustAPIClient.getDefaultCompletableObserver());
        }

        // Always parse and emit every update received on the lock's channel
        disposables.add(observeChannel()
                .doOnNext(o -> logger.debug("general listener received update; lock {} -\n{}", lock, o))
                .map(object -> {
                    // Only remoteEvent messages clear the pending state and can carry errors.
                    // Plain status or doorState pushes are parsed without touching pending state.
                    // A remoteEvent that answers a command is processed both here and in
                    // executeCommand.
                    if (object.has("remoteEvent")) {
                        return handleStatusUpdate(object);
                    } else {
                        return parseStatus(object, false);
                    }
                })
                .filter(Opt::isPresent)
                .subscribe(statusOpt -> emitStatus(statusOpt.get()), AugustAPIClient.DEFAULT_SUBSCRIBE_ERROR)
        );

    }

    /**
     * Cancels the keep-alive and every subscription collected in disposables, including inner
     * command subscriptions that disposing their Completable does not reach.
     */
    public void disconnect() {
        stopKeepAliveTimer();
        AugustUtils.safeUnsubscribe(disposables);
    }

    @NonNull
    public final Opt<RemoteLockStatus> handleStatusUpdate(JsonObject object) {
        // Error events do not clear the pending state. The end time is not stamped and no
        // keep-alive is started, and the error is still emitted as a status.
        if (object.has("error")) {
            stopKeepAliveTimer();
            logger.error("Lock: {} \t Error from pubnub: {}", lock.getID(), object);
            return Opt.of(new RemoteLockStatus(lock.getID(), parseRemoteError(object)));
        } else {
            setOperationPending(false, null);
            RemoteLockStatus ret = new RemoteLockStatus(lock.getID(), object, true);
            logger.debug("received an updated remote status {}", ret);
            Lock.LockStatus state = ret.getLockState();

            // Only LOCKED or UNLOCKED is emitted. Any other state is remembered in lastStatus
            // without emitting, so getLastStatus can return it while observeStatus will not replay
            // it unless it has a known state.
            if (state == Lock.LockStatus.LOCKED || state == Lock.LockStatus.UNLOCKED) {
                copyKnownState(lock, capability, ret, lastStatus);
                return Opt.of(ret);
            } else {
                logger.error("Error for {} - unknown value in status: {}", lock.getID(), state);
                lastStatus = ret;
                return Opt.empty();
            }
        }
    }

    /**
     * Messages without remoteEvent, status or doorState are dropped before any listener sees them.
     */
    public final Flowable<JsonObject> observeChannel() {
        return dataStream.getChannel(lock)
                .subscribeOn(Schedulers.io())
                .filter(o -> o.has("remoteEvent")
                        || o.has("status")
                        || o.has("doorState"));
    }

    public final boolean isFastBridgeEnabled() {
        return AppFeaturesModel.isLockFastBridgeEnabled(lock.getType());
    }

    public BridgeMode getMode() {
        return mode;
    }

    /**
     * Returns the stream of remote statuses for this lock, starting with the last known status if there is one.
     *
     * @return Flowable with the updated remote status.
     */
    public Flowable<RemoteLockStatus> observeStatus() {
        // statusProcessor does not replay, so a late subscriber only gets the last status through
        // this startWith.
        if (lastStatus != null && lastStatus.hasKnownState()) {
            return statusProcessor
                    // Hide the processor so callers can't push into it
                    .hide()
                    // start with the last status which we remember
                    .startWith(lastStatus);
        } else {
            return statusProcessor.hide();
        }
    }

    /**
     * Cancelling first guarantees only one timer runs. The timer fires once. In hyper mode it is
     * re-armed each time a successful remoteEvent clears the pending state. retryWhen resubscribes
     * the whole chain, so a failed send waits another 25 s before the next attempt.
     */
    public final void startKeepAliveTimer() {
        AugustUtils.safeUnsubscribe(keepAliveTimer);
        final long startTime = System.currentTimeMillis();
        keepAliveTimer = Completable.timer(25, TimeUnit.SECONDS)
                .doOnSubscribe((disposable) -> logger.debug("starting persistent timer for {}", lock.getID()))
                .doOnComplete(() -> logger.debug("timer fired after {}ms", (System.currentTimeMillis() - startTime)))
                .andThen(Completable.defer(() -> AugustAPIClient.sendRemoteCommandAsync(lock, Bridge.BridgeOperation.STATUS, true, "keepalive", false)))
                .retryWhen(retryPolicy)
                .as(Rx.autoDispose(lifecycleOwner))
                .subscribe(
                        () -> {
                            logger.debug("Sent timer keep-alive request for {}", lock);
                        },
                        error -> {
                            logger.error("Error while sending keep-alive request", error);
                        }
                );
    }

    public final void stopKeepAliveTimer() {
        logger.debug("stopping persistent timer for {}", lock.getID());
        AugustUtils.safeUnsubscribe(keepAliveTimer);
    }

    @NonNull
    public final RemoteBridgeException parseRemoteError(JsonObject object) {
        JsonObject error = object.getAsJsonObject("error");
        int statusCode = 417;
        if (error.has("statusCode"))
            statusCode = error.get("statusCode").getAsInt();
        String errorString = "unknown error";
        if (error.has("message"))
            errorString = error.get("message").getAsString();
        return new RemoteBridgeException(Response.error(statusCode, ResponseBody.create(null, errorString)));
    }

    /**
     * Sends a command to the remote lock. Subscribing to the returned Completable executes the command;
     * onComplete is called once the request has been accepted, and request metrics are submitted when the response arrives.
     *
     * @param op             The operation to be executed
     * @param skipGoalUpdate Passed on to the outgoing HTTP request.
     * @return A Completable that completes once the command has been sent.
     */
    public Completable sendCommand(Bridge.BridgeOperation op, boolean skipGoalUpdate) {
        return sendCommandCompletable(op, skipGoalUpdate, false);
    }

    public final Completable sendCommandCompletable(Bridge.BridgeOperation op, boolean skipGoalUpdate, boolean terminateUponFirstResponse) {
        // Completes when the HTTP request is accepted, not when the lock answers; the answer
        // arrives later through emitStatus. The inner subscription lives in disposables, so
        // disposing the returned Completable does not cancel it.
        return Completable.create(emitter -> disposables.add(executeCommand(
                op,
                terminateUponFirstResponse ? "wakeup" : "keepalive",
                skipGoalUpdate,
                emitter::onComplete)
                .doOnError(emitter::tryOnError)
                .subscribe(this::emitStatus, AugustAPIClient.DEFAULT_SUBSCRIBE_ERROR)));
    }

    /**
     * Sends a remote command and waits for the first remote event on the lock's channel.
     *
     * @param op             The operation we're requesting
     * @param statusIntent   The intent of this call ("wakeup" or "keepalive")
     * @param skipGoalUpdate Passed on to the outgoing HTTP request.
     * @param extraAction    An action run once the HTTP request completes.
     * @return A cold flowable of type RemoteLockStatus which will, upon subscription, execute the request. A timeout is reported as a synthetic 402 error.
     */
    public final Flowable<RemoteLockStatus> executeCommand(Bridge.BridgeOperation op, @Nullable @LunaBridgeController.StatusQueryIntent String statusIntent, boolean skipGoalUpdate, @Nullable Action extraAction) {
        // fire off remote command, and wait for response via observable

        return AugustAPIClient.sendRemoteCommandAsync(lock, op, this.mode == BridgeMode.HYPER, statusIntent, skipGoalUpdate)
                .doOnSubscribe(d -> setOperationPending(true, op))
                .retryWhen(retryPolicy)
                .doOnComplete(() -> {
                    logger.debug("Requested Operation: {} on {}", op, lock);
                    if (extraAction != null)
                        extraAction.run();
                })
                .andThen(Flowable.defer(this::observeChannel))
                .doOnNext(object -> logger.debug("async command: received update for lock {}:\n{}", lock.getID(), object))
                .filter(object -> object.has("remoteEvent"))
                .take(1) // unsubscribe on the first event received
                .map(object -> {
                    // An error event yields a status carrying an error, which is logged as an
                    // unsuccessful request. handleStatusUpdate runs first, so operationEndMillis
                    // is already stamped for the metrics.
                    Opt<RemoteLockStatus> status = handleStatusUpdate(object);
                    logRequestMetrics(op, object, status.isPresent() && status.get().getError() == null);
                    return status;
                })
                .filter(Opt::isPresent)
                .map(Opt::get)
                .timeout(95, TimeUnit.SECONDS)
                .onErrorResumeNext(throwable -> throwable instanceof TimeoutException
                        ? Flowable.error(createTimeoutError())
                        : Flowable.error(throwable));
    }

    /**
     * @return Either the last known remote status or a new dummy remote status to return to the caller indicating that we don't know about the remote status of the lock right now.
     */
    public RemoteLockStatus getLastStatus() {
        // The placeholder is stored, so repeated calls return the same object, which
        // updateLastStatus then mutates.
        if (lastStatus == null) {
            lastStatus = new RemoteLockStatus(lock.getID(), (JsonObject) null);
        }
        return lastStatus;
    }

    @NonNull
    public final Opt<RemoteLockStatus> parseStatus(JsonObject object, boolean isRemoteResponse) {
        // Only remote responses end a pending operation; the constructor's general listener passes
        // false.
        if (isRemoteResponse) {
            setOperationPending(false, null);
        }
        RemoteLockStatus ret = new RemoteLockStatus(lock.getID(), object);
        // Fills an invalid door state or an UNKNOWN lock state from lastStatus. A null lastStatus
        // arrives as a one-element array holding null and is skipped.
        if (!ret.getDoorState().isStateValid() || ret.getLockState() == Lock.LockStatus.UNKNOWN) {
            copyKnownState(lock, capability, ret, lastStatus);
        }
        return Opt.of(ret);
    }

    @NonNull
    public final RemoteBridgeException createTimeoutError() {
        return new RemoteBridgeException(Response.error(402, ResponseBody.create(null, "Synthetic 402 error - client timed out")));
    }

    /**
     * Pending true stamps the start time and emits a placeholder status; an unrecognised op
     * returns after stamping and emits nothing. Pending false stamps the end time and, in hyper
     * mode, re-arms the keep-alive.
     */
    public final void setOperationPending(boolean operationPending, @Nullable Bridge.BridgeOperation op) {
        logger.debug("{} - setOperationPending: {}", lock.getID(), operationPending);
        if (operationPending) {
            // keep the system time stamp at operation start
            operationStartMillis = System.currentTimeMillis();
            // get the expected pending status
            Lock.LockStatus pendingStatus;
            if (op != null) {
                switch (op) {
                    case STATUS:
                        pendingStatus = Lock.LockStatus.FETCHING_STATUS;
                        break;
                    case LOCK:
                        pendingStatus = Lock.LockStatus.PENDING_LOCKED;
                        break;
                    case UNLOCK:
                        pendingStatus = Lock.LockStatus.PENDING_UNLOCKED;
                        break;
                    default:
                        logger.error("unknown bridge command");
                        return;
                }
            } else {
                pendingStatus = Lock.LockStatus.FETCHING_STATUS;
            }

            // build the recentStatus object depending on last status knowledge
            RemoteLockStatus recentStatus;
            // A null op is treated like STATUS for the pending state but never takes this branch.
            if (lastStatus != null && lastStatus.hasKnownState() && op == Bridge.BridgeOperation.STATUS) {
                // if we already know the last status, re-emit it instead of a pending status
                recentStatus = lastStatus;
                pendingStatus = recentStatus.getLockState();
                logger.debug("Last state is known: {}; not emitting a pending status", pendingStatus);
            } else if (lastStatus != null) {
                // copy the last status and set the current operation to pending
                recentStatus = new RemoteLockStatus(lastStatus, false);
            } else {
                // else build a new unknown remote recentStatus information object
                recentStatus = new RemoteLockStatus(this.lock.getID(), (JsonObject) null);
            }

            // now set pending state to recentStatus object
            recentStatus.setLockState(pendingStatus);
            logger.debug("emitting pending status: {}", recentStatus);
            emitStatus(recentStatus);

        } else {
            operationEndMillis = System.currentTimeMillis();
            if (this.mode == BridgeMode.HYPER) {
                startKeepAliveTimer();
            }
        }
    }

    /**
     * Every emission becomes lastStatus, including pending placeholders and error statuses.
     */
    public final void emitStatus(@NonNull RemoteLockStatus status) {
        logger.debug("{} - Emitting new status: {}", lock.getID(), status);
        lastStatus = status;
        statusProcessor.onNext(status);
    }

    /**
     * Precondition: lastStatus is non-null, for example after getLastStatus or any emission. The
     * change is not emitted to subscribers.
     */
    public void updateLastStatus(Lock.LockStatus lockStatus, DoorState doorState) {
        lastStatus.setLockState(lockStatus);
        lastStatus.setDoorState(doorState);
    }

    /**
     * Generate metrics for tracking.
     */
    public final void logRequestMetrics(Bridge.BridgeOperation op, JsonObject response, boolean success) {
        // Bridge models other than VENUS and MARS stay "UnknownBridge", and ops other than the
        // three listed leave RequestType null.
        String requestType = null;
        String bridgeType = "UnknownBridge";
        String bridgeMode = null;
        LunaObjectPool pool = LunaObjectPool.get(JsonObject.class);
        JsonObject completedRequest = (JsonObject) pool.acquire();

        if (lock.hasBridge()) {
            switch (lock.getBridge().getModel()) {
                case VENUS:
                    bridgeType = "ConnectBridge";
                    break;
                case MARS:
                    bridgeType = "DoorbellBridge";
                    break;
            }
        }

        switch (op) {
            case STATUS:
                requestType = "StartRequestStatus";
                break;
            case LOCK:
                requestType = "StartRequestLock";
                break;
            case UNLOCK:
                requestType = "StartRequestUnlock";
                break;
        }

        switch (mode) {
            case SLOW:
                bridgeMode = "BridgeModeSlow";
                break;
            case FAST:
                bridgeMode = "BridgeModeFast";
                break;
            case HYPER:
                bridgeMode = "BridgeModeHyper";
                break;
        }

        JsonHelper helper = new JsonHelper(response);

        if (response.has("error")) {
            completedRequest.addProperty("ErrorCode", parseRemoteError(response).code());
        } else if (!success) {
            completedRequest.addProperty("ErrorCode", "UNKNOWN");
        } else {
            // For example, start 1000 ms, end 3500 ms and totalTime 1800 give 2.5 s by the app,
            // 1.8 s by ACS, and a delta of 0.7.
            float actualLatency = helper.getFloat("totalTime") / 1000F;
            float totalLatencyMeasuredByApp = (operationEndMillis - operationStartMillis) / 1000F;
            completedRequest.addProperty("RequestTimeInterval", totalLatencyMeasuredByApp);
            completedRequest.addProperty("TotalTimeByACS", actualLatency);
            completedRequest.addProperty("RequestVsACSTimeDelta", totalLatencyMeasuredByApp - actualLatency);
        }
        // Read from info.context.transactionID in the response.
        completedRequest.addProperty("transactionID", helper.getJsonObjectAsHelper("info").getJsonObjectAsHelper("context").getString("transactionID"));
        completedRequest.addProperty("LockId", lock.getID());
        completedRequest.addProperty("lockId", lock.getID());
        completedRequest.addProperty("BridgeMode", bridgeMode);
        completedRequest.addProperty("BridgeType", bridgeType);
        completedRequest.addProperty("ConnectedByBLE", false);
        completedRequest.addProperty("RequestType", requestType);
        completedRequest.addProperty("Success", success);

        // Both objects come from the pool and are handed to the submitter rather than released
        // here.
        JsonObject logMessage = (JsonObject) pool.acquire();

        logMessage.addProperty("category", "RemoteLockMetrics");
        logMessage.addProperty("event", "RemoteLockRequest");
        logMessage.add("CompletedRequest", completedRequest);

        WorkRequestSubmitter.submit(logMessage);

    }

    /**
     * Upon receiving a status, this may summarize to .unknown because of its data -
     * and the lock actually posses an unlockstate or doorstate - so pull from previous status if we can.
     *
     * @param lock          The lock that has a new status
     * @param newRemoteLockStatus The newly discovered status
     * @param lastParsedStatus Previously known statuses to copy from
     */
    public final void copyKnownState(Lock lock, LockCapability capability, RemoteLockStatus newRemoteLockStatus, RemoteLockStatus... lastParsedStatus) {
        // The first earlier status with a valid door state wins, and only when door sense is
        // supported and the new door state is invalid. Lock state is copied only into an UNKNOWN
        // state, so calls from handleStatusUpdate with LOCKED or UNLOCKED never change it.
        if (lastParsedStatus == null || lastParsedStatus.length == 0)
            return;
        for (RemoteLockStatus status : lastParsedStatus) {
            if (status != null) {
                DoorState doorState = status.getDoorState();
                if (doorState != null && capability.supportsDoorSense() && doorState.isStateValid() && !newRemoteLockStatus.getDoorState().isStateValid()) {
                    logger.debug("{} - copying doorstate {} from previously known state:", lock.getID(), doorState);
                    newRemoteLockStatus.setDoorState(doorState);
                    break;
                }
            }
        }
        for (RemoteLockStatus status : lastParsedStatus) {
            if (status != null && (newRemoteLockStatus.getLockState() == Lock.LockStatus.UNKNOWN && status.hasKnownState())) {
                Lock.LockStatus lockStatus = status.getLockState();
                logger.debug("{} - copying lockstate {} from previously known state", lock.getID(), lockStatus);
                newRemoteLockStatus.setLockState(lockStatus);
                break;
            }
        }
        return;
    }

    /**
     * Represents the various operational states in which a remote lock operates over a bridge.
     */
    public enum BridgeMode {
        // Neither fast bridge nor hyperbridge is available
        SLOW,
        // Fast bridge enabled for the lock type; remote status is fetched when connectivity returns
        FAST,
        // Hyperbridge enabled; additionally sends wake-up requests and keep-alive timers
        HYPER;

        /**
         * Depends on declaration order SLOW < FAST < HYPER; reordering the constants changes which
         * modes fetch status on connect.
         */
        public boolean isAtLeast(BridgeMode mode) {
            return ordinal() >= mode.ordinal();
        }
    }
}
