/*
 * Defines the app-wide singleton dependency graph for the application class, scheduled tasks and
 * workers, built from the remote logging, database, UJET and metrics modules. Its inject methods
 * fill fields on the listed classes. Its provision methods expose chosen singletons so a component
 * that declares this one as a dependency can reach them. The builder must receive the Application
 * before build().
 */
package com.bradalia.luna.dagger;

import android.app.Application;

import com.bradalia.luna.Luna;
import com.bradalia.luna.ble2.CheckAndInstallFirmwareUpdates;
import com.bradalia.luna.database.DatabaseSyncService;
import com.bradalia.luna.database.dao.DeviceCapabilityDao;
import com.bradalia.luna.promt.promo.Promo;
import com.bradalia.luna.promt.review.BasePromptHelper;
import com.bradalia.luna.scheduled.KibanaWorker;
import com.bradalia.luna.utils.AugustDateFormat;
import com.bradalia.luna.utils.RemoteConfig;
import com.bradalia.luna.utils.UjetHelper;

import dagger.BindsInstance;
import dagger.Component;

import javax.inject.Singleton;

/**
 * Background (for scheduled tasks and workers)
 */
@Singleton
@Component(
    modules = {
        RemoteLoggingAPIModule.class,
        DatabaseModule.class,
        UjetModule.class,  //for UJET service
        MetricsModule.class  //for remote config
    }
)
public interface BackgroundComponent {

    void inject(DatabaseSyncService syncService);

    void inject(CheckAndInstallFirmwareUpdates dragonFlyFixer);

    void inject(Luna app);

    void inject(Promo promo);

    void inject(BasePromptHelper basePromptHelper);

    void inject(KibanaWorker worker);

    // Written with its full package name because no import brings this worker's name into the
    // file.
    void inject(com.bradalia.luna.system.notifications.TokenRegistrationWorker worker);

    RemoteConfig provRemoteConfig();

    // Exposed so other components can use these singletons
    DeviceCapabilityDao deviceCapabilityDao();

    UjetHelper provideUjet();

    Application context();

    // The implementing class returns a fresh AugustDateFormat on each call rather than a shared
    // one.
    AugustDateFormat provideDateFormat();

    @Component.Builder
    interface Builder {
        BackgroundComponent build();

        /**
         * Required: build() fails if this was never called, and Application is the root that the
         * database and UJET bindings are built from.
         */
        @BindsInstance
        Builder application(Application app);
    }

}
