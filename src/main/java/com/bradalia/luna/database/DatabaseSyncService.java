package com.bradalia.luna.database;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.bradalia.luna.Injector;
import com.bradalia.luna.database.dao.DeviceCapabilityDao;
import com.bradalia.luna.model.House;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.User;
import com.bradalia.luna.network.http.AugustAPIClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * Brings the local copies of the signed-in user's data up to date from the server: the user's
 * details and the houses with their locks. The static calls do the work and hand back the result;
 * started as a service it runs a whole sync and stops.
 */
public class DatabaseSyncService extends Service {
    public static final Logger logger = LoggerFactory.getLogger(DatabaseSyncService.class);

    /** What performSync brings up to date, as flags. */
    public static final int SYNC_HOUSES = 1;
    public static final int SYNC_USER = 64;
    public static final int SYNC_ALL = SYNC_HOUSES | SYNC_USER;

    DeviceCapabilityDao deviceCapabilityDao;

    /**
     * Syncs the parts named by the flags; the lifecycle is the caller's, whose subscription
     * decides how long the result is wanted. Emits the flags once all parts are stored.
     */
    public static Single<Integer> performSync(@Nullable Lifecycle lifecycle, Context context, int what) {
        Completable user = (what & SYNC_USER) == 0 ? Completable.complete()
                : AugustAPIClient.getCurrentUser().doOnSuccess(User::setCurrentUser).ignoreElement();
        Completable houses = (what & SYNC_HOUSES) == 0 ? Completable.complete()
                : AugustAPIClient.getHouses().flattenAsObservable(list -> list)
                        .doOnNext(DatabaseSyncService::store).ignoreElements();
        Completable doorbells = (what & SYNC_HOUSES) == 0 ? Completable.complete()
                : com.bradalia.luna.network.http.AugustAPIRestAdapter.getAugustAPI().getUserDoorbells().flattenAsObservable(java.util.HashMap::values)
                        .doOnNext(info -> new com.bradalia.luna.model.Doorbell(info).writeToDBAsync()).ignoreElements();
        return user.andThen(houses).andThen(doorbells).toSingleDefault(what)
                .doOnError(e -> logger.error("Sync of {} failed", what, e))
                .doOnSuccess(done -> com.bradalia.luna.utils.LunaShortcutManager.init(context))
                .subscribeOn(Schedulers.io());
    }

    public static Single<House> performHouseSync(@Nullable Lifecycle lifecycle, Context context, String houseID) {
        return sync(houseID);
    }

    /** Syncs one house and its locks; it starts at once, so a caller may leave the result. */
    public static Single<House> sync(String houseID) {
        Single<House> sync = AugustAPIClient.getHouse(houseID).doOnSuccess(DatabaseSyncService::store)
                .doOnError(e -> logger.error("Sync of house {} failed", houseID, e))
                .subscribeOn(Schedulers.io()).cache();
        sync.subscribe(house -> { }, error -> { });
        return sync;
    }

    public static Single<Integer> sync(Context context) {
        return performSync(null, context, SYNC_ALL);
    }

    public static void store(House house) {
        for (Lock lock : house.getLocks()) {
            lock.writeToDB();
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
