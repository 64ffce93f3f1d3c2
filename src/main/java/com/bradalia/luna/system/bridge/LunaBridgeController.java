package com.bradalia.luna.system.bridge;

import androidx.annotation.StringDef;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.bradalia.ble2.proto.DoorState;
import com.bradalia.luna.Injector;
import com.bradalia.luna.database.dao.DeviceCapabilityDao;
import com.bradalia.luna.model.Bridge;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.bridge.RemoteLockStatus;
import com.bradalia.luna.network.dataStream.RxDataStreamMediator;
import com.bradalia.luna.network.http.RemoteBridgeException;
import com.bradalia.luna.utils.rx.NetworkConnectivityObserver;

import io.reactivex.Completable;
import io.reactivex.Flowable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Operates locks remotely through their bridge (Wi-Fi hub). Keeps one {@link RemoteBridgeConnection}
 * per lock for the life of the process; each follows its lock's status over the data stream and
 * sends commands through the server.
 */
public class LunaBridgeController {

    /** Why a status is asked for: to wake a hyperbridge up, or to keep it awake. */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({"wakeup", "keepalive"})
    public @interface StatusQueryIntent {
    }

    public static LunaBridgeController instance;

    @Inject
    RxDataStreamMediator dataStream;
    @Inject
    NetworkConnectivityObserver connectivityObserver;
    @Inject
    DeviceCapabilityDao deviceCapabilityDao;

    public final Map<String, RemoteBridgeConnection> connections = new HashMap<>();

    public LunaBridgeController() {
        Injector.get().inject(this);
    }

    public static synchronized LunaBridgeController getInstance() {
        if (instance == null) {
            instance = new LunaBridgeController();
        }
        return instance;
    }

    public final synchronized RemoteBridgeConnection getConnection(Lock lock) {
        RemoteBridgeConnection connection = connections.get(lock.getID());
        if (connection == null) {
            connection = new RemoteBridgeConnection(lock, ProcessLifecycleOwner.get(), connectivityObserver, dataStream,
                    deviceCapabilityDao.get(lock).getLockCapability());
            connections.put(lock.getID(), connection);
        }
        return connection;
    }

    /** The last status known for the lock (a placeholder with an unknown state if none). */
    public RemoteLockStatus getCurrentStatus(Lock lock) {
        return getConnection(lock).getLastStatus();
    }

    /** Statuses as they come, starting with the last one if its state is known. */
    public Flowable<RemoteLockStatus> observeRemoteLockState(Lock lock) {
        return getConnection(lock).observeStatus();
    }

    /**
     * Sends the command and follows the statuses from then on: first the pending one, then the
     * lock's answer (complete, or carrying an error) and any later update. A command the server
     * refuses (an unknown lock) or that times out ends in a status carrying that error, which every
     * observer of the lock's status gets.
     */
    public Flowable<RemoteLockStatus> sendRemoteCommand(Lock lock, Bridge.BridgeOperation operation) {
        RemoteBridgeConnection connection = getConnection(lock);
        return connection.statusProcessor.hide().mergeWith(connection.sendCommand(operation, false)
                .onErrorResumeNext(e -> e instanceof RemoteBridgeException
                        ? Completable.fromAction(() -> connection.emitStatus(new RemoteLockStatus(lock.getID(), (RemoteBridgeException) e)))
                        : Completable.error(e)));
    }

    /** A state learnt some other way (over bluetooth), remembered without being emitted. */
    public void setKnownState(Lock lock, Lock.LockStatus lockStatus, DoorState doorState) {
        RemoteBridgeConnection connection = getConnection(lock);
        connection.getLastStatus();
        connection.updateLastStatus(lockStatus, doorState);
    }

    public boolean isHyperBridgeEnabled(Lock lock) {
        return getConnection(lock).getMode() == RemoteBridgeConnection.BridgeMode.HYPER;
    }

    /** Asks the lock for its status through the bridge; the answer carries the signal levels. */
    public Flowable<RemoteLockStatus> getRemoteLockInfo(Lock lock, boolean skipGoalUpdate) {
        return getConnection(lock).executeCommand(Bridge.BridgeOperation.STATUS, null, skipGoalUpdate, null);
    }
}
