package com.bradalia.luna.database;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.bradalia.luna.BuildConfig;
import com.bradalia.luna.Injector;
import com.bradalia.luna.constants.GsonSingleton;
import com.bradalia.luna.database.dao.DeviceCapabilityDao;
import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.model.House;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.User;
import com.bradalia.luna.model.intermediary.AppFeaturesModel;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.network.http.AugustAPIRestAdapter;
import com.bradalia.luna.ui.settings.LockFactoryResetActivity;
import com.bradalia.luna.utils.LunaShortcutManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * Brings the local copies of the signed-in user's data up to date from the server: the user's
 * details, the houses with their locks (and each lock's capabilities), the user's doorbells and
 * the app's features. The static calls do the work and hand back the result; started as a service
 * it runs a whole sync and stops.
 */
public class DatabaseSyncService extends Service {
    public static final Logger logger = LoggerFactory.getLogger(DatabaseSyncService.class);

    /** What performSync brings up to date, as flags. */
    public static final int SYNC_HOUSES = 1;
    public static final int SYNC_APP_FEATURES = 2;
    public static final int SYNC_USER = 64;
    public static final int SYNC_ALL = SYNC_HOUSES | SYNC_APP_FEATURES | SYNC_USER;

    DeviceCapabilityDao deviceCapabilityDao;

    /**
     * Syncs the parts named by the flags; it starts at once, so a caller may leave the result (the
     * lifecycle is the caller's, whose subscription decides how long the result is wanted). Emits
     * the flags once all parts are stored.
     */
    public static Single<Integer> performSync(@Nullable Lifecycle lifecycle, Context context, int what) {
        Completable user = (what & SYNC_USER) == 0 ? Completable.complete()
                : AugustAPIClient.getCurrentUser().doOnSuccess(User::setCurrentUser).ignoreElement();
        Completable houses = (what & SYNC_HOUSES) == 0 ? Completable.complete()
                : AugustAPIClient.getHouses().doOnSuccess(DatabaseSyncService::storeAll).ignoreElement()
                        .andThen(AugustAPIRestAdapter.getAugustAPI().getUserDoorbells()).flattenAsObservable(HashMap::values)
                        .doOnNext(doorbell -> new Doorbell(doorbell).writeToDBAsync()).ignoreElements();
        Completable features = (what & SYNC_APP_FEATURES) == 0 ? Completable.complete()
                : AugustAPIRestAdapter.getAugustAPI().getAppFeatures(String.valueOf(BuildConfig.VERSION_CODE))
                        .doOnSuccess(json -> GsonSingleton.get().fromJson(json, AppFeaturesModel.class).save()).ignoreElement();
        return started(user.andThen(houses).andThen(features).toSingleDefault(what)
                .doOnError(e -> logger.error("Sync of {} failed", what, e))
                .doOnSuccess(done -> LunaShortcutManager.init(context)));
    }

    public static Single<House> performHouseSync(@Nullable Lifecycle lifecycle, Context context, String houseID) {
        return sync(houseID);
    }

    /** Syncs one house and its locks; it starts at once, so a caller may leave the result. */
    public static Single<House> sync(String houseID) {
        return started(AugustAPIClient.getHouse(houseID).doOnSuccess(DatabaseSyncService::store)
                .doOnError(e -> logger.error("Sync of house {} failed", houseID, e)));
    }

    /** Runs the sync on the io scheduler at once; its result is kept for whoever subscribes. */
    private static <T> Single<T> started(Single<T> sync) {
        Single<T> started = sync.subscribeOn(Schedulers.io()).cache();
        started.subscribe(result -> { }, error -> { });
        return started;
    }

    public static Single<Integer> sync(Context context) {
        return performSync(null, context, SYNC_ALL);
    }

    /** Stores the houses the server lists and removes, as a factory reset does, the stored locks it no longer lists. */
    static void storeAll(List<House> houses) {
        Set<String> kept = new HashSet<>();
        for (House house : houses) {
            store(house);
            for (Lock lock : house.getLocks()) {
                kept.add(lock.getID());
            }
        }
        for (Lock lock : Lock.getAll()) {
            if (!kept.contains(lock.getID())) {
                LockFactoryResetActivity.removeLocal(lock);
            }
        }
    }

    /** Stores the house's locks with their capabilities (a lock whose capabilities can't be had is stored without them). */
    public static void store(House house) {
        DeviceCapabilityDao capabilities = Injector.getBackground().deviceCapabilityDao();
        for (Lock lock : house.getLocks()) {
            lock.writeToDB();
            AugustAPIRestAdapter.getAugustAPI().getDeviceCapability("lock", Collections.singletonMap("serialNumber", lock.getSerial()))
                    .doOnSuccess(capability -> {
                        capability.deviceSerial = lock.getSerial();
                        capabilities.insert(capability);
                    }).ignoreElement()
                    .doOnError(e -> logger.error("No capabilities of lock {}", lock.getID(), e)).onErrorComplete().blockingAwait();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Injector.getBackground().inject(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sync(this).subscribe((what, error) -> stopSelf(startId));
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
