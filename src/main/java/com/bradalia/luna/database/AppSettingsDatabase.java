/*
 * Holds the settings database's name and schema version, plus a set of schema migrations for two
 * tables, the LunaConfig table and the AppFeaturesModel table. Each nested class is a DBFlow
 * AlterTableMigration fixed to one table by its type argument, and it receives that table's class
 * through its constructor. When the framework runs it, onPreMigrate first calls the base step and
 * then queues columns with addColumn, each typed INTEGER or TEXT. No migration renames, drops or
 * rewrites anything; each only adds columns. In SQLite, rows that already exist read NULL in every
 * added column until they are written again.
 */
package com.bradalia.luna.database;

import com.bradalia.luna.model.intermediary.AppFeaturesModel;
import com.bradalia.luna.system.LunaConfig;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

/**
 * A holder class with no instance state: only constants and static nested migrations. Each
 * migration's effect depends only on the table class it is built with and the columns it queues.
 */
public class AppSettingsDatabase {
    /**
     * A compile-time String constant, so Java copies its value into any class that uses it when
     * that class is compiled. Code built against an older value keeps that value until it is
     * rebuilt.
     */
    public static final String NAME = "AppSettingsDatabase";

    /**
     * Schema version number. An Android SQLiteOpenHelper runs its upgrade step only when the
     * version it is given is higher than the one stored on the device. So, if this number is the
     * version handed to it, a new migration here also needs this number raised, or installed
     * databases never gain the new columns.
     */
    public static final int VERSION = 78;

    /**
     * Alters the LunaConfig table. The type argument limits the constructor to LunaConfig's class
     * object, so this migration cannot be pointed at another table by mistake.
     */
    public static class Migration1 extends AlterTableMigration<LunaConfig> {
        /**
         * Class<LunaConfig> accepts only LunaConfig.class or null. The class is passed straight to
         * the base migration, which uses it to find the table to alter.
         */
        public Migration1(Class<LunaConfig> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            // The base step runs before any addColumn call. Every migration in this class keeps
            // that order, so the base class has done its own setup before columns are queued on
            // it.
            super.onPreMigrate();
            // Each addColumn queues one ALTER TABLE ADD COLUMN. SQLite adds a single column per
            // statement, so the two columns here become two statements, run in the order queued.
            addColumn(SQLiteType.INTEGER, "databaseSyncTime");
            // A TEXT column accepts any string. Rows saved before this migration hold NULL here,
            // so readers must handle an absent value.
            addColumn(SQLiteType.TEXT, "favoriteHouseID");
        }
    }

    /**
     * A second LunaConfig migration. It queues one column and touches nothing added by Migration1.
     */
    public static class Migration2 extends AlterTableMigration<LunaConfig> {
        public Migration2(Class<LunaConfig> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            // An INTEGER column. SQLite has no boolean type, so DBFlow stores a boolean field as 0
            // or 1. Existing rows read NULL until they are saved again.
            addColumn(SQLiteType.INTEGER, "autoUnlockDebugNotifications");
        }
    }

    /**
     * The first migration in this class that targets AppFeaturesModel rather than LunaConfig. From
     * here on, most migrations alter that table.
     */
    public static class Migration3 extends AlterTableMigration<AppFeaturesModel> {
        public Migration3(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            // Adds a single INTEGER column to AppFeaturesModel. Its value stays NULL in existing
            // rows until the model is saved again.
            addColumn(SQLiteType.INTEGER, "doorbellPerformanceMode");
        }
    }

    /**
     * Adds one INTEGER column to AppFeaturesModel. Like the others, it only appends a column and
     * keeps all existing data.
     */
    public static class SpeedTestMigration extends AlterTableMigration<AppFeaturesModel> {
        public SpeedTestMigration(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "speedTestEnabled");
        }
    }

    /**
     * Mixes types in one migration: a TEXT column and an INTEGER column, queued and run in the
     * order written.
     */
    public static class DVREnabledMigration extends AlterTableMigration<AppFeaturesModel> {
        public DVREnabledMigration(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            // premiumURL stays in the table after PremiumURLMigration. That later migration adds
            // columns beside it and does not replace it.
            addColumn(SQLiteType.TEXT, "premiumURL");
            addColumn(SQLiteType.INTEGER, "dvrEnabled");
        }
    }

    /**
     * Adds one INTEGER column. It is separate from dvrEnabled, which DVREnabledMigration adds to
     * the same table.
     */
    public static class DVRShareMigration extends AlterTableMigration<AppFeaturesModel> {
        public DVRShareMigration(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "dvrShareEnabled");
        }
    }

    /**
     * Adds a single INTEGER column to AppFeaturesModel. It follows the same
     * call-super-then-addColumn pattern as every other migration here.
     */
    public static class FunAllowedMigration extends AlterTableMigration<AppFeaturesModel> {
        public FunAllowedMigration(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "funAllowed");
        }
    }

    /**
     * Adds the fastbridge INTEGER column. Later migrations add further fastBridge and fastbridge
     * columns beside it rather than changing this one.
     */
    public static class FastbridgeMigration extends AlterTableMigration<AppFeaturesModel> {
        public FastbridgeMigration(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "fastbridge");
        }
    }

    /**
     * Targets LunaConfig, not AppFeaturesModel, so the new column lands on the config table.
     */
    public static class DVRWhatsNewAnnouncementMigration extends AlterTableMigration<LunaConfig> {
        public DVRWhatsNewAnnouncementMigration(Class<LunaConfig> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "shownDVRAnnouncement");
        }
    }

    /**
     * Adds one INTEGER column to AppFeaturesModel. Existing rows hold NULL for it.
     */
    public static class LiveActivityFeedMigration extends AlterTableMigration<AppFeaturesModel> {
        public LiveActivityFeedMigration(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "liveActivity");
        }
    }

    /**
     * Adds one INTEGER column to AppFeaturesModel. Reading NULL from older rows has to be handled
     * by whatever maps the column.
     */
    public static class PaginationMigration extends AlterTableMigration<AppFeaturesModel> {
        public PaginationMigration(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "pagination");
        }
    }

    /**
     * Adds one INTEGER column to AppFeaturesModel, following the same pattern.
     */
    public static class FilterMigration extends AlterTableMigration<AppFeaturesModel> {
        public FilterMigration(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "activityFilter");
        }
    }

    /**
     * Lower-case class name, used as it stands. It adds one INTEGER column to AppFeaturesModel.
     */
    public static class iCalRuleMigration extends AlterTableMigration<AppFeaturesModel> {
        public iCalRuleMigration(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "ical");
        }
    }

    /**
     * Adds one INTEGER column. An INTEGER column holds whole numbers, so it can store more than a
     * 0 or 1 value if the model needs it.
     */
    public static class VideoQualityMigration extends AlterTableMigration<AppFeaturesModel> {
        public VideoQualityMigration(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "videoQuality");
        }
    }

    /**
     * Alters LunaConfig with two columns, one INTEGER and one TEXT, queued in that order.
     */
    public static class AutoUnlockFeedbackMigration extends AlterTableMigration<LunaConfig> {
        public AutoUnlockFeedbackMigration(Class<LunaConfig> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "hasPendingFeedbackRequest");
            // A TEXT column that keeps an id string. It reads NULL in rows saved before this
            // migration.
            addColumn(SQLiteType.TEXT, "mostRecentAutoUnlockLockID");
        }
    }

    /**
     * Adds one INTEGER column to AppFeaturesModel.
     */
    public static class SubscriptionAnnouncementMigration extends AlterTableMigration<AppFeaturesModel> {
        public SubscriptionAnnouncementMigration(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "subscriptionAnnouncement");
        }
    }

    /**
     * Despite the name lacking "Migration", this is a migration like the rest. It adds two INTEGER
     * columns to AppFeaturesModel.
     */
    public static class AutoUnlockFeatures extends AlterTableMigration<AppFeaturesModel> {
        public AutoUnlockFeatures(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "googleAPIs");
            // autoUnlockFeedback lives on AppFeaturesModel. It is separate from the feedback
            // columns that AutoUnlockFeedbackMigration adds to LunaConfig.
            addColumn(SQLiteType.INTEGER, "autoUnlockFeedback");
        }
    }

    /**
     * Adds one more INTEGER column to AppFeaturesModel. It sits beside the fastbridge column
     * rather than altering it.
     */
    public static class FastbridgeConnectMigration extends AlterTableMigration<AppFeaturesModel> {
        public FastbridgeConnectMigration(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "fastbridgeConnect");
        }
    }

    /**
     * Adds one INTEGER column to AppFeaturesModel.
     */
    public static class PremiumUIMigration extends AlterTableMigration<AppFeaturesModel> {
        public PremiumUIMigration(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "newPremiumUI");
        }
    }

    /**
     * Adds a TEXT column and an INTEGER column. Both sit beside the earlier premiumURL column,
     * which is left in place.
     */
    public static class PremiumURLMigration extends AlterTableMigration<AppFeaturesModel> {
        public PremiumURLMigration(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "premiumBaseDomain");
            addColumn(SQLiteType.INTEGER, "premiumSecureEnabled");
        }
    }

    /**
     * Targets LunaConfig. It adds one INTEGER column to the config table.
     */
    public static class LiveVideoWiFiMigration extends AlterTableMigration<LunaConfig> {
        public LiveVideoWiFiMigration(Class<LunaConfig> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "ringingLiveVideoWiFiOnly");
        }
    }

    /**
     * Adds videoInNotificationDisabled to LunaConfig. VideoNotificationMigration2 later adds
     * videoInNotificationEnabled as a separate column, and both remain in the table.
     */
    public static class VideoNotificationMigration extends AlterTableMigration<LunaConfig> {
        public VideoNotificationMigration(Class<LunaConfig> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "videoInNotificationDisabled");
        }
    }

    /**
     * Adds one INTEGER column to AppFeaturesModel.
     */
    public static class MotionSwitchAppFeatureMigration extends AlterTableMigration<AppFeaturesModel> {
        public MotionSwitchAppFeatureMigration(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "marsMotionSwitchEnabled");
        }
    }

    /**
     * Adds one INTEGER column to AppFeaturesModel.
     */
    public static class HighPowerAppFeatureMigration extends AlterTableMigration<AppFeaturesModel> {
        public HighPowerAppFeatureMigration(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "highPowerBannerEnabled");
        }
    }

    /**
     * Adds two TEXT id columns to AppFeaturesModel, queued in the order written.
     */
    public static class AmazonDeviceReviewMigration extends AlterTableMigration<AppFeaturesModel> {
        public AmazonDeviceReviewMigration(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "jupiterAmazonId");
            addColumn(SQLiteType.TEXT, "marsAmazonId");
        }
    }

    /**
     * Adds one INTEGER column to AppFeaturesModel.
     */
    public static class OneTouchMigration extends AlterTableMigration<AppFeaturesModel> {
        public OneTouchMigration(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "oneTouchNotificationUI");
        }
    }

    /**
     * Adds one INTEGER column to AppFeaturesModel.
     */
    public static class SubscriptionOwnerDialogMigration extends AlterTableMigration<AppFeaturesModel> {
        public SubscriptionOwnerDialogMigration(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "showSubscriptionOwnerDialog");
        }
    }

    /**
     * One INTEGER column followed by two TEXT id columns, all on AppFeaturesModel and run in that
     * order.
     */
    public static class ForceAmazonPopupMigration extends AlterTableMigration<AppFeaturesModel> {
        public ForceAmazonPopupMigration(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "forceAmazonPopup");
            addColumn(SQLiteType.TEXT, "venusAmazonId");
            addColumn(SQLiteType.TEXT, "mercuryAmazonId");
        }
    }

    /**
     * Adds one INTEGER column to AppFeaturesModel.
     */
    public static class BleDialogMigration extends AlterTableMigration<AppFeaturesModel> {
        public BleDialogMigration(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "enableBleDialogs");
        }
    }

    /**
     * Adds one INTEGER column to AppFeaturesModel.
     */
    public static class BlueSteelMigration extends AlterTableMigration<AppFeaturesModel> {
        public BlueSteelMigration(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "enableBlueSteelAutoUnlock");
        }
    }

    /**
     * Adds abTestInfo as TEXT. The schema puts no limit on the string's format, so any structure
     * it carries is up to the code that reads and writes it.
     */
    public static class TestsMigration extends AlterTableMigration<AppFeaturesModel> {
        public TestsMigration(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "abTestInfo");
        }
    }

    /**
     * Adds one INTEGER column to AppFeaturesModel.
     */
    public static class Onboarding2017Migration extends AlterTableMigration<AppFeaturesModel> {
        public Onboarding2017Migration(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "newDevicesOnboarding");
        }
    }

    /**
     * Adds activeMonitoringEnabled. ActiveMonitoringBeta adds a separate column, so the two values
     * are stored independently.
     */
    public static class ActiveMonitoringMigration extends AlterTableMigration<AppFeaturesModel> {
        public ActiveMonitoringMigration(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "activeMonitoringEnabled");
        }
    }

    /**
     * Named without the "Migration" suffix but built the same way. It adds one INTEGER column to
     * AppFeaturesModel.
     */
    public static class ActiveMonitoringBeta extends AlterTableMigration<AppFeaturesModel> {
        public ActiveMonitoringBeta(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "activeMonitoringBeta");
        }
    }

    /**
     * Adds one INTEGER column to AppFeaturesModel.
     */
    public static class StagingBetaMigration extends AlterTableMigration<AppFeaturesModel> {
        public StagingBetaMigration(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "stagingBeta");
        }
    }

    /**
     * Adds three TEXT id columns to AppFeaturesModel. Each comes from its own queued statement.
     */
    public static class NextGenASIN extends AlterTableMigration<AppFeaturesModel> {
        public NextGenASIN(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "europaAmazonId");
            addColumn(SQLiteType.TEXT, "callistoAmazonId");
            addColumn(SQLiteType.TEXT, "mars2AmazonId");
        }
    }

    /**
     * Adds one INTEGER column to AppFeaturesModel.
     */
    public static class MarsImageQualitySliders extends AlterTableMigration<AppFeaturesModel> {
        public MarsImageQualitySliders(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "marsImageQualitySliders");
        }
    }

    /**
     * Adds one TEXT id column to AppFeaturesModel.
     */
    public static class AddGalileoMigration extends AlterTableMigration<AppFeaturesModel> {
        public AddGalileoMigration(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "galileoAmazonId");
        }
    }

    /**
     * Adds a TEXT column named store. FixShowAugustStore later adds a separate INTEGER column, and
     * this TEXT column stays in the table.
     */
    public static class ShowAugustStore extends AlterTableMigration<AppFeaturesModel> {
        public ShowAugustStore(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "store");
        }
    }

    /**
     * Adds two INTEGER columns to AppFeaturesModel.
     */
    public static class AddHyperbridgeMigration extends AlterTableMigration<AppFeaturesModel> {
        public AddHyperbridgeMigration(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "hyperbridgeEnabled");
            addColumn(SQLiteType.INTEGER, "useRemoteSync");
        }
    }

    /**
     * Adds augustStore as INTEGER. It does not drop or convert the earlier TEXT store column, so
     * both exist after both migrations run.
     */
    public static class FixShowAugustStore extends AlterTableMigration<AppFeaturesModel> {
        public FixShowAugustStore(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "augustStore");
        }
    }

    /**
     * Lower-case class name, kept as it stands. It adds one INTEGER column to AppFeaturesModel.
     */
    public static class showAamLockSubscriptionsMigration extends AlterTableMigration<AppFeaturesModel> {
        public showAamLockSubscriptionsMigration(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "showAamLockSubscriptions");
        }
    }

    /**
     * Adds seamlessEnabled. SeamlessMigration adds five more INTEGER columns to the same table.
     */
    public static class AddSeamlessMigration extends AlterTableMigration<AppFeaturesModel> {
        public AddSeamlessMigration(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "seamlessEnabled");
        }
    }

    /**
     * Five INTEGER columns on AppFeaturesModel, one ADD COLUMN statement each, run in the order
     * written.
     */
    public static class SeamlessMigration extends AlterTableMigration<AppFeaturesModel> {
        public SeamlessMigration(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "fastBridgeHeliosEnabled");
            addColumn(SQLiteType.INTEGER, "fastBridgeJupiterEnabled");
            addColumn(SQLiteType.INTEGER, "fastBridgeEuropaEnabled");
            addColumn(SQLiteType.INTEGER, "fastBridgeCallistoEnabled");
            addColumn(SQLiteType.INTEGER, "seamlessHyperBridgeEnabled");
        }
    }

    /**
     * Adds showUnity. UnityMigration2 adds showUnityHostInfo as its own column.
     */
    public static class UnityMigration extends AlterTableMigration<AppFeaturesModel> {
        public UnityMigration(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "showUnity");
        }
    }

    /**
     * Adds one INTEGER column, separate from the one UnityMigration adds.
     */
    public static class UnityMigration2 extends AlterTableMigration<AppFeaturesModel> {
        public UnityMigration2(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "showUnityHostInfo");
        }
    }

    /**
     * Adds one INTEGER column to AppFeaturesModel.
     */
    public static class VideoScalePan extends AlterTableMigration<AppFeaturesModel> {
        public VideoScalePan(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "videoScalePanEnabled");
        }
    }

    /**
     * Adds another fastBridge-prefixed INTEGER column beside those from SeamlessMigration.
     */
    public static class FastbridgeUnity extends AlterTableMigration<AppFeaturesModel> {
        public FastbridgeUnity(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "fastBridgeUnityEnabled");
        }
    }

    /**
     * Targets LunaConfig. It adds one INTEGER column to the config table.
     */
    public static class SyncedLockCapabilities extends AlterTableMigration<LunaConfig> {
        public SyncedLockCapabilities(Class<LunaConfig> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "hasSyncedLockCapabilities");
        }
    }

    /**
     * The only column here named in snake_case. Queries and model mappings must use that exact
     * spelling.
     */
    public static class ForceVideProtocol extends AlterTableMigration<AppFeaturesModel> {
        public ForceVideProtocol(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            // A TEXT column, so any string value can be stored. Existing rows hold NULL.
            addColumn(SQLiteType.TEXT, "force_video_protocol");
        }
    }

    /**
     * Adds forceWebRtcProtocol as TEXT. The force_video_protocol column from ForceVideProtocol
     * stays alongside it.
     */
    public static class FixAppFeatures extends AlterTableMigration<AppFeaturesModel> {
        public FixAppFeatures(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "forceWebRtcProtocol");
        }
    }

    /**
     * Adds two INTEGER columns to AppFeaturesModel, queued in the order written.
     */
    public static class SyncToLock extends AlterTableMigration<AppFeaturesModel> {
        public SyncToLock(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "showHydra");
            addColumn(SQLiteType.INTEGER, "syncToLock");
        }
    }

    /**
     * Adds one TEXT id column to AppFeaturesModel.
     */
    public static class HydraAmazonFix extends AlterTableMigration<AppFeaturesModel> {
        public HydraAmazonFix(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "hydraAmazonId");
        }
    }

    /**
     * The class name Group stays scoped to this outer class, so it does not clash with other Group
     * types elsewhere.
     */
    public static class Group extends AlterTableMigration<AppFeaturesModel> {
        public Group(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            // group is a reserved word in SQL, so any raw SQL that names this column has to quote
            // it.
            addColumn(SQLiteType.TEXT, "group");
        }
    }

    /**
     * Adds one INTEGER column to AppFeaturesModel.
     */
    public static class UJetAppFeatures extends AlterTableMigration<AppFeaturesModel> {
        public UJetAppFeatures(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "isUJetEnabled");
        }
    }

    /**
     * Adds nine TEXT URL columns in one migration. Each is its own ADD COLUMN statement, and every
     * existing row holds NULL in all nine.
     */
    public static class DynamicWebViewUrl extends AlterTableMigration<AppFeaturesModel> {
        public DynamicWebViewUrl(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "europaInstallationUrl");
            addColumn(SQLiteType.TEXT, "mars2InstallationUrl");
            addColumn(SQLiteType.TEXT, "callistoInstallationUrl");
            addColumn(SQLiteType.TEXT, "unityModuleInstallationUrl");
            addColumn(SQLiteType.TEXT, "hostLockInstallationUrl");
            addColumn(SQLiteType.TEXT, "hydraInstallationUrl");
            addColumn(SQLiteType.TEXT, "europaDoorsenseUrl");
            addColumn(SQLiteType.TEXT, "callistoDoorsenseUrl");
            addColumn(SQLiteType.TEXT, "unityModuleDoorsenseUrl");
        }
    }

    /**
     * Adds one TEXT column and then three INTEGER columns, all on AppFeaturesModel.
     */
    public static class NixForceMigration extends AlterTableMigration<AppFeaturesModel> {
        public NixForceMigration(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "nixAmazonId");
            addColumn(SQLiteType.INTEGER, "nix");
            addColumn(SQLiteType.INTEGER, "forceLunaPopup");
            addColumn(SQLiteType.INTEGER, "forcePromoPopup");
        }
    }

    /**
     * Adds storesale as TEXT. It is separate from both store and augustStore.
     */
    public static class SaleMigration extends AlterTableMigration<AppFeaturesModel> {
        public SaleMigration(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "storesale");
        }
    }

    /**
     * Adds one INTEGER column to AppFeaturesModel.
     */
    public static class Emtek extends AlterTableMigration<AppFeaturesModel> {
        public Emtek(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "emtek");
        }
    }

    /**
     * Adds one INTEGER column to AppFeaturesModel.
     */
    public static class VisitorAnnounce extends AlterTableMigration<AppFeaturesModel> {
        public VisitorAnnounce(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "visitorAnnounce");
        }
    }

    /**
     * Targets LunaConfig. It adds one INTEGER column to the config table.
     */
    public static class VulcanDebug extends AlterTableMigration<LunaConfig> {
        public VulcanDebug(Class<LunaConfig> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "vulcanDebugging");
        }
    }

    /**
     * Adds one INTEGER column to AppFeaturesModel.
     */
    public static class NordicScanning extends AlterTableMigration<AppFeaturesModel> {
        public NordicScanning(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "nsScanning");
        }
    }

    /**
     * Adds tcpWakeupTimeout as INTEGER, so it holds whole numbers. The schema records no unit for
     * the value.
     */
    public static class TcpWakeup extends AlterTableMigration<AppFeaturesModel> {
        public TcpWakeup(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "tcpWakeupTimeout");
        }
    }

    /**
     * Adds one INTEGER column, separate from tcpWakeupTimeout.
     */
    public static class TcpAggressive extends AlterTableMigration<AppFeaturesModel> {
        public TcpAggressive(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "aggressiveWakeup");
        }
    }

    /**
     * Adds videoInNotificationEnabled to LunaConfig. The older videoInNotificationDisabled column
     * is not removed, so both exist side by side.
     */
    public static class VideoNotificationMigration2 extends AlterTableMigration<LunaConfig> {
        public VideoNotificationMigration2(Class<LunaConfig> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "videoInNotificationEnabled");
        }
    }

    /**
     * Adds hydraBatteryLevelRequired to LunaConfig. The migration below adds a column with the
     * same name to AppFeaturesModel, and each migration alters only its own table.
     */
    public static class HydraBatteryLevelRequiredMigration extends AlterTableMigration<LunaConfig> {
        public HydraBatteryLevelRequiredMigration(Class<LunaConfig> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "hydraBatteryLevelRequired");
        }
    }

    /**
     * Same column name as the migration above, but typed to AppFeaturesModel. Running one does not
     * add the column to the other table.
     */
    public static class HydraBatteryLevelRequiredMigration2 extends AlterTableMigration<AppFeaturesModel> {
        public HydraBatteryLevelRequiredMigration2(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "hydraBatteryLevelRequired");
        }
    }

    /**
     * Adds two INTEGER columns, terra then titan, to AppFeaturesModel.
     */
    public static class ShowTitanAndTerra extends AlterTableMigration<AppFeaturesModel> {
        public ShowTitanAndTerra(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "terra");
            addColumn(SQLiteType.INTEGER, "titan");
        }
    }

    /**
     * Two INTEGER columns that hold whole numbers rather than only flags. Existing rows read NULL
     * in both.
     */
    public static class VulcanReconnectOptionsMigration extends AlterTableMigration<AppFeaturesModel> {
        public VulcanReconnectOptionsMigration(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "vulcanReconnectAttempts");
            addColumn(SQLiteType.INTEGER, "vulcanReconnectTimeout");
        }
    }

    /** The setup switches: the forced lock update, the reskinned setup screens and camera onboarding. */
    public static class SetupFeaturesMigration extends AlterTableMigration<AppFeaturesModel> {
        public SetupFeaturesMigration(Class<AppFeaturesModel> tableClass) {
            super(tableClass);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            // Three INTEGER columns are queued in this order, and each becomes its own ADD COLUMN
            // statement.
            addColumn(SQLiteType.INTEGER, "enforceOTA");
            addColumn(SQLiteType.INTEGER, "pandoraSetupEnabled");
            addColumn(SQLiteType.INTEGER, "eagleEnabled");
        }
    }
}
