package com.bradalia.luna;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.bradalia.ble2.AugustBluetoothManager;
import com.bradalia.ble2.AugustEncryption;
import com.bradalia.ble2.PeripheralInfoCache;
import com.bradalia.luna.ble2.BackgroundSyncTask;
import com.bradalia.luna.ble2.OnlineHandshakeCallbacks;
import com.bradalia.luna.constants.GsonSingleton;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.model.intermediary.AppFeaturesModel;
import com.bradalia.luna.utils.NotificationHelper;
import com.bradalia.luna.utils.RemoteConfig;
import com.bradalia.luna.utils.RxLocationManager;
import com.bradalia.luna.utils.UjetHelper;
import com.google.firebase.FirebaseApp;
import com.google.gson.JsonElement;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The application. Start-up comes in two levels: 1 is what background work needs (settings, the
 * local databases, the Bluetooth stack, the background graph), 2 adds the foreground graph and
 * the notification channels. A normal start goes to 2; services started on their own ask for 1.
 */
public class Luna extends Application implements Configuration.Provider {
    public static final Logger logger = LoggerFactory.getLogger(Luna.class);

    public static Luna app;

    public UjetHelper ujetHelper;
    public RemoteConfig remoteConfig;

    public long appStartTimestamp;
    public int initLevel;

    public static Luna getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        appStartTimestamp = System.currentTimeMillis();
        initToLevel(2);
    }

    public synchronized void initToLevel(int level) {
        if (initLevel < 1 && level >= 1) {
            logger.info("Starting up to level 1");
            Prefs.init(this);
            FlowManager.init(this);
            RxLocationManager.getInstance().init(this);
            FirebaseApp.initializeApp(this);
            PeripheralInfoCache.createInstance(this);
            AugustEncryption.setHttpInterface(OnlineHandshakeCallbacks.getInstance());
            AugustEncryption.setHandshakeSelector(OnlineHandshakeCallbacks.getInstance());
            AugustBluetoothManager.createInstance(this).addListener(BackgroundSyncTask.getBluetoothStateListener());
            Injector.initBackground().inject(this);
            // WorkManager from this Configuration.Provider, before anything submits work (WorkRequestSubmitter).
            WorkManager.getInstance(this);
            // the capability cache is made here, on the main thread that its LiveData needs (the sync stores from a worker)
            Injector.getBackground().deviceCapabilityDao();
            initLevel = 1;
        }
        if (initLevel < 2 && level >= 2) {
            logger.info("Starting up to level 2");
            Injector.initForeground();
            new NotificationHelper(this);
            initLevel = 2;
        }
    }

    public long getAppStartTimestamp() {
        return appStartTimestamp;
    }

    /**
     * The feature switches the server last gave, as stored.
     */
    public JsonElement getAppFeatures() {
        AppFeaturesModel features = SQLite.select().from(AppFeaturesModel.class).querySingle();
        return GsonSingleton.get().toJsonTree(features != null ? features : new AppFeaturesModel());
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
