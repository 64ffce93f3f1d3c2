/*
 * Registers the app-settings database with the framework's holder. The constructor attaches table
 * adapters for two model classes and a chain of migrations keyed by schema version, and the
 * overrides report the database's name, version and open-time options. Each migration is built
 * with the model class whose table it changes. On upgrade, the framework runs whatever is
 * registered at each version above the stored one, up to getDatabaseVersion(). Execution order
 * therefore follows the keys, not the order of these calls.
 */
package com.raizlabs.android.dbflow.config;

import com.bradalia.luna.database.AppSettingsDatabase;
import com.bradalia.luna.model.intermediary.AppFeaturesModel;
import com.bradalia.luna.model.intermediary.AppFeaturesModel_Table;
import com.bradalia.luna.system.LunaConfig;
import com.bradalia.luna.system.LunaConfig_Table;

public final class AppSettingsDatabaseAppSettingsDatabase_Database extends DatabaseDefinition {
  /**
   * The shared holder passed in here receives every adapter, so it can map each model class to
   * this definition. The migrations only run later, when an existing file is opened and found
   * older than 78.
   */
  public AppSettingsDatabaseAppSettingsDatabase_Database(DatabaseHolder holder) {
    // Each adapter gets this definition, so its table is created in this database file and queried
    // through it.
    addModelAdapter(new AppFeaturesModel_Table(this), holder);
    addModelAdapter(new LunaConfig_Table(this), holder);
    // Highest key, 78, equals getDatabaseVersion(). A migration keyed above that version would
    // never run. For example, a device stored at 70 upgrading to 78 runs, in turn, TcpWakeup,
    // TcpAggressive, VideoNotificationMigration2, both HydraBatteryLevelRequired steps,
    // ShowTitanAndTerra, VulcanReconnectOptionsMigration and this one.
    addMigration(78, new AppSettingsDatabase.SetupFeaturesMigration(AppFeaturesModel.class));
    addMigration(77, new AppSettingsDatabase.VulcanReconnectOptionsMigration(AppFeaturesModel.class));
    addMigration(76, new AppSettingsDatabase.ShowTitanAndTerra(AppFeaturesModel.class));
    addMigration(75, new AppSettingsDatabase.HydraBatteryLevelRequiredMigration2(AppFeaturesModel.class));
    // Keys 74, 73, 69, 55, 28, 27, 22, 13, 5 and 4 target LunaConfig; every other key in this
    // constructor targets AppFeaturesModel.
    addMigration(74, new AppSettingsDatabase.HydraBatteryLevelRequiredMigration(LunaConfig.class));
    addMigration(73, new AppSettingsDatabase.VideoNotificationMigration2(LunaConfig.class));
    addMigration(72, new AppSettingsDatabase.TcpAggressive(AppFeaturesModel.class));
    addMigration(71, new AppSettingsDatabase.TcpWakeup(AppFeaturesModel.class));
    addMigration(70, new AppSettingsDatabase.NordicScanning(AppFeaturesModel.class));
    addMigration(69, new AppSettingsDatabase.VulcanDebug(LunaConfig.class));
    addMigration(68, new AppSettingsDatabase.VisitorAnnounce(AppFeaturesModel.class));
    addMigration(67, new AppSettingsDatabase.Emtek(AppFeaturesModel.class));
    addMigration(66, new AppSettingsDatabase.SaleMigration(AppFeaturesModel.class));
    addMigration(65, new AppSettingsDatabase.NixForceMigration(AppFeaturesModel.class));
    // There is no key 64, so a database stored at 63 and moving to 65 runs only NixForceMigration
    // for that stretch.
    addMigration(63, new AppSettingsDatabase.DynamicWebViewUrl(AppFeaturesModel.class));
    addMigration(62, new AppSettingsDatabase.UJetAppFeatures(AppFeaturesModel.class));
    addMigration(61, new AppSettingsDatabase.Group(AppFeaturesModel.class));
    addMigration(60, new AppSettingsDatabase.HydraAmazonFix(AppFeaturesModel.class));
    addMigration(59, new AppSettingsDatabase.SyncToLock(AppFeaturesModel.class));
    // Key 58 has no entry, so moving from 57 to 59 runs only SyncToLock.
    addMigration(57, new AppSettingsDatabase.FixAppFeatures(AppFeaturesModel.class));
    addMigration(56, new AppSettingsDatabase.ForceVideProtocol(AppFeaturesModel.class));
    addMigration(55, new AppSettingsDatabase.SyncedLockCapabilities(LunaConfig.class));
    addMigration(54, new AppSettingsDatabase.FastbridgeUnity(AppFeaturesModel.class));
    addMigration(53, new AppSettingsDatabase.VideoScalePan(AppFeaturesModel.class));
    addMigration(52, new AppSettingsDatabase.UnityMigration2(AppFeaturesModel.class));
    addMigration(51, new AppSettingsDatabase.UnityMigration(AppFeaturesModel.class));
    addMigration(50, new AppSettingsDatabase.SeamlessMigration(AppFeaturesModel.class));
    addMigration(49, new AppSettingsDatabase.AddSeamlessMigration(AppFeaturesModel.class));
    addMigration(48, new AppSettingsDatabase.showAamLockSubscriptionsMigration(AppFeaturesModel.class));
    addMigration(47, new AppSettingsDatabase.FixShowAugustStore(AppFeaturesModel.class));
    addMigration(46, new AppSettingsDatabase.AddHyperbridgeMigration(AppFeaturesModel.class));
    addMigration(45, new AppSettingsDatabase.ShowAugustStore(AppFeaturesModel.class));
    addMigration(44, new AppSettingsDatabase.AddGalileoMigration(AppFeaturesModel.class));
    addMigration(43, new AppSettingsDatabase.MarsImageQualitySliders(AppFeaturesModel.class));
    addMigration(42, new AppSettingsDatabase.NextGenASIN(AppFeaturesModel.class));
    addMigration(41, new AppSettingsDatabase.StagingBetaMigration(AppFeaturesModel.class));
    addMigration(40, new AppSettingsDatabase.ActiveMonitoringBeta(AppFeaturesModel.class));
    addMigration(39, new AppSettingsDatabase.ActiveMonitoringMigration(AppFeaturesModel.class));
    addMigration(38, new AppSettingsDatabase.Onboarding2017Migration(AppFeaturesModel.class));
    addMigration(37, new AppSettingsDatabase.TestsMigration(AppFeaturesModel.class));
    addMigration(36, new AppSettingsDatabase.BlueSteelMigration(AppFeaturesModel.class));
    addMigration(35, new AppSettingsDatabase.BleDialogMigration(AppFeaturesModel.class));
    addMigration(34, new AppSettingsDatabase.ForceAmazonPopupMigration(AppFeaturesModel.class));
    addMigration(33, new AppSettingsDatabase.SubscriptionOwnerDialogMigration(AppFeaturesModel.class));
    addMigration(32, new AppSettingsDatabase.OneTouchMigration(AppFeaturesModel.class));
    addMigration(31, new AppSettingsDatabase.AmazonDeviceReviewMigration(AppFeaturesModel.class));
    addMigration(30, new AppSettingsDatabase.HighPowerAppFeatureMigration(AppFeaturesModel.class));
    addMigration(29, new AppSettingsDatabase.MotionSwitchAppFeatureMigration(AppFeaturesModel.class));
    addMigration(28, new AppSettingsDatabase.VideoNotificationMigration(LunaConfig.class));
    addMigration(27, new AppSettingsDatabase.LiveVideoWiFiMigration(LunaConfig.class));
    addMigration(26, new AppSettingsDatabase.PremiumURLMigration(AppFeaturesModel.class));
    addMigration(25, new AppSettingsDatabase.PremiumUIMigration(AppFeaturesModel.class));
    addMigration(24, new AppSettingsDatabase.FastbridgeConnectMigration(AppFeaturesModel.class));
    // Nothing is registered at 23, so a database at 22 upgraded to 24 runs only
    // FastbridgeConnectMigration.
    addMigration(22, new AppSettingsDatabase.AutoUnlockFeedbackMigration(LunaConfig.class));
    addMigration(21, new AppSettingsDatabase.AutoUnlockFeatures(AppFeaturesModel.class));
    addMigration(20, new AppSettingsDatabase.SubscriptionAnnouncementMigration(AppFeaturesModel.class));
    // Key 19 has no migration, and neither does 10 further down. The framework passes over those
    // versions without touching the tables.
    addMigration(18, new AppSettingsDatabase.VideoQualityMigration(AppFeaturesModel.class));
    addMigration(17, new AppSettingsDatabase.iCalRuleMigration(AppFeaturesModel.class));
    addMigration(16, new AppSettingsDatabase.FilterMigration(AppFeaturesModel.class));
    addMigration(15, new AppSettingsDatabase.PaginationMigration(AppFeaturesModel.class));
    addMigration(14, new AppSettingsDatabase.LiveActivityFeedMigration(AppFeaturesModel.class));
    addMigration(13, new AppSettingsDatabase.DVRWhatsNewAnnouncementMigration(LunaConfig.class));
    addMigration(12, new AppSettingsDatabase.FastbridgeMigration(AppFeaturesModel.class));
    addMigration(11, new AppSettingsDatabase.FunAllowedMigration(AppFeaturesModel.class));
    addMigration(9, new AppSettingsDatabase.DVRShareMigration(AppFeaturesModel.class));
    addMigration(8, new AppSettingsDatabase.DVREnabledMigration(AppFeaturesModel.class));
    addMigration(7, new AppSettingsDatabase.SpeedTestMigration(AppFeaturesModel.class));
    addMigration(6, new AppSettingsDatabase.Migration3(AppFeaturesModel.class));
    addMigration(5, new AppSettingsDatabase.Migration2(LunaConfig.class));
    // The lowest key is 4, so a database stored at 3 or lower starts with Migration1 and then runs
    // each later registered key in turn, up to 78.
    addMigration(4, new AppSettingsDatabase.Migration1(LunaConfig.class));
  }

  @Override
  public final Class<?> getAssociatedDatabaseClassFile() {
    // Ties this definition to AppSettingsDatabase, the class under which the framework looks the
    // definition up.
    return AppSettingsDatabase.class;
  }

  @Override
  public final boolean isForeignKeysSupported() {
    // With false, SQLite foreign-key enforcement stays off for this file.
    return false;
  }

  @Override
  public final boolean areConsistencyChecksEnabled() {
    // With false, the framework skips its integrity check when this database is opened.
    return false;
  }

  @Override
  public final boolean backupEnabled() {
    // With false, no backup copy of the file is kept for restoring after corruption.
    return false;
  }

  @Override
  public final String getDatabaseName() {
    // This string is used as the on-disk file name. Changing it would open a new, empty database
    // instead of upgrading the old one.
    return "AppSettingsDatabase";
  }

  @Override
  public final int getDatabaseVersion() {
    // Raising this without registering a migration at the new value only bumps the stored version.
    // A new migration has to be keyed at the number returned here.
    return 78;
  }
}
