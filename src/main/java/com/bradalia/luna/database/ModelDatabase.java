/*
 * Holds the name and schema version of the app's main DBFlow database, along with the migrations
 * that bring an older on-device schema up to that version. Most migrations extend
 * AlterTableMigration. They queue one or more ADD COLUMN steps on a single model table in
 * onPreMigrate, and the library runs those queued steps in its own migrate step afterwards. Two
 * UpdateTableMigration subclasses rewrite the data-stream fields on doorbell and lock rows. Two
 * BaseMigration subclasses delete lock rows directly through the DatabaseWrapper they receive.
 * Each migration touches only its own table, so the same column name can appear in several of them
 * without clashing.
 */
package com.bradalia.luna.database;

import androidx.annotation.NonNull;

import com.bradalia.luna.model.intermediary.BridgeData;
import com.bradalia.luna.model.intermediary.DoorbellData;
import com.bradalia.luna.model.intermediary.DoorbellData_Table;
import com.bradalia.luna.model.intermediary.HouseData;
import com.bradalia.luna.model.intermediary.KeypadData;
import com.bradalia.luna.model.intermediary.LockData;
import com.bradalia.luna.model.intermediary.LockData_Table;
import com.bradalia.luna.model.intermediary.PinData;
import com.bradalia.luna.model.intermediary.RuleData;
import com.bradalia.luna.model.intermediary.StoryData;
import com.bradalia.luna.model.intermediary.UserData;
import com.bradalia.luna.network.dataStream.DataStreamChannel;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;
import com.raizlabs.android.dbflow.sql.migration.BaseMigration;
import com.raizlabs.android.dbflow.sql.migration.UpdateTableMigration;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class ModelDatabase {
    public static final String NAME = "ModelDatabase";
    /**
     * Current schema version. When a device's stored version is lower, SQLite's upgrade path runs,
     * and that is where these migrations apply. A schema change therefore needs both a new
     * migration and a higher number here.
     */
    public static final int VERSION = 48;

    /**
     * Adds five lock columns in one batch. The INTEGER type column is the one that
     * ClearLocksWithoutType and ClearLocksWithoutTypeOrSerial later filter on.
     */
    public static class Migration1 extends AlterTableMigration<LockData> {

        public Migration1(Class<LockData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            // The base class's pre-migrate step runs first, before any columns are queued. The
            // columns are then added in the order listed when the library executes the migration.
            super.onPreMigrate();
            // Column names must match the names the LockData table adapter reads. A column added
            // under a different name would leave the model field unfilled on load.
            addColumn(SQLiteType.TEXT, "bridgeID");
            addColumn(SQLiteType.TEXT, "sku");
            addColumn(SQLiteType.TEXT, "houseName");
            addColumn(SQLiteType.INTEGER, "type");
            addColumn(SQLiteType.TEXT, "ruleIDs");
        }
    }

    /**
     * Adds three TEXT columns to the doorbell table. Existing rows hold NULL in them until each
     * record is saved again, because ADD COLUMN gives no default.
     */
    public static class Migration2 extends AlterTableMigration<DoorbellData> {

        public Migration2(Class<DoorbellData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "bridgeID");
            addColumn(SQLiteType.TEXT, "pubsubChannel");
            // A doorbell pubsubChannel is stored here, but the protocol and URL used with it only
            // arrive later, in DoorbellMqttMigration1.
            addColumn(SQLiteType.TEXT, "users");
        }
    }

    /**
     * Adds keypad hardware identifiers and the battery level, all as TEXT columns.
     */
    public static class Migration3 extends AlterTableMigration<KeypadData> {

        public Migration3(Class<KeypadData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "serialNumber");
            addColumn(SQLiteType.TEXT, "macAddress");
            addColumn(SQLiteType.TEXT, "batteryLevel");
        }
    }

    /**
     * Adds a single TEXT column to the bridge table.
     */
    public static class Migration4 extends AlterTableMigration<BridgeData> {

        public Migration4(Class<BridgeData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "deviceModel");
        }
    }

    /**
     * Links each doorbell row to a house through a TEXT houseID column.
     */
    public static class Migration5 extends AlterTableMigration<DoorbellData> {

        public Migration5(Class<DoorbellData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "houseID");
        }
    }

    /**
     * Adds the doorbell's raw settings text. userSettingsRaw is a separate column, added by
     * DoorbellDataMigration.
     */
    public static class Migration6 extends AlterTableMigration<DoorbellData> {

        public Migration6(Class<DoorbellData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "settingsRaw");
        }
    }

    /**
     * Gives user rows their own ruleIDs TEXT column, separate from the lock table's ruleIDs added
     * in Migration1.
     */
    public static class Migration7 extends AlterTableMigration<UserData> {

        public Migration7(Class<UserData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "ruleIDs");
        }
    }

    /**
     * Adds pinIDs to locks. The pins themselves live in the PinData table, extended by Migration9,
     * ScheduledPinsMigration and PinCodeV2Migration.
     */
    public static class Migration8 extends AlterTableMigration<LockData> {

        public Migration8(Class<LockData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "pinIDs");
        }
    }

    public static class Migration9 extends AlterTableMigration<PinData> {

        public Migration9(Class<PinData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "firstName");
            addColumn(SQLiteType.TEXT, "lastName");
        }
    }

    /**
     * Adds a per-user lockRules TEXT column alongside the ruleIDs column from Migration7.
     */
    public static class Migration13 extends AlterTableMigration<UserData> {

        public Migration13(Class<UserData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "lockRules");
        }
    }

    /**
     * Stores the latest doorbell image reference and its timestamp, both as TEXT. The timestamp is
     * therefore held as a string, not a number.
     */
    public static class Migration14 extends AlterTableMigration<DoorbellData> {

        public Migration14(Class<DoorbellData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "recentImageURL");
            addColumn(SQLiteType.TEXT, "recentImageTimestamp");
        }
    }

    public static class Migration15 extends AlterTableMigration<LockData> {

        public Migration15(Class<LockData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "invitedIDs");
        }
    }

    /**
     * The rule and lock tables each receive a timezone column, here and in Migration16_1. Because
     * they are different tables, no duplicate-column error arises.
     */
    public static class Migration16 extends AlterTableMigration<RuleData> {

        public Migration16(Class<RuleData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "timezone");
            addColumn(SQLiteType.TEXT, "endDate");
        }
    }

    public static class Migration16_1 extends AlterTableMigration<LockData> {

        public Migration16_1(Class<LockData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "timezone");
        }
    }

    public static class Migration17 extends AlterTableMigration<DoorbellData> {

        public Migration17(Class<DoorbellData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "invites");
        }
    }

    /**
     * invitedGuestIDs is a second lock column, separate from invitedIDs added in Migration15.
     */
    public static class Migration17_2 extends AlterTableMigration<LockData> {

        public Migration17_2(Class<LockData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "invitedGuestIDs");
        }
    }

    public static class Migration18 extends AlterTableMigration<KeypadData> {

        public Migration18(Class<KeypadData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "resetCode");
        }
    }

    /**
     * Queues its column in the constructor instead of in onPreMigrate. Either way the column is
     * queued before the library executes the ALTER statement.
     */
    public static class UserNotificationsMigration extends AlterTableMigration<LockData> {

        public UserNotificationsMigration(Class<LockData> table) {
            super(table);

            addColumn(SQLiteType.TEXT, "userNotifications");
        }
    }

    /**
     * House colour values go into INTEGER columns, one per migration here and in
     * DarkVibrantColorMigration.
     */
    public static class DominantColorMigration extends AlterTableMigration<HouseData> {

        public DominantColorMigration(Class<HouseData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "dominantColor");
        }
    }

    public static class DarkVibrantColorMigration extends AlterTableMigration<HouseData> {

        public DarkVibrantColorMigration(Class<HouseData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "darkVibrantColor");
        }
    }

    /**
     * Gives locks their own macAddress column. The keypad table received a separate one in
     * Migration3.
     */
    public static class MACMigration extends AlterTableMigration<LockData> {

        public MACMigration(Class<LockData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "macAddress");
        }
    }

    /**
     * Adds four INTEGER columns and one TEXT userID column to the story table in a single batch.
     */
    public static class EventTypeMigration extends AlterTableMigration<StoryData> {

        public EventTypeMigration(Class<StoryData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "hasDoorbellCallEvent");
            addColumn(SQLiteType.INTEGER, "hasDoorbellMotionEvent");
            addColumn(SQLiteType.INTEGER, "hasLockEvent");
            addColumn(SQLiteType.INTEGER, "isDateBreak");
            addColumn(SQLiteType.TEXT, "userID");
        }
    }

    public static class ParamsToSetMigration extends AlterTableMigration<LockData> {

        public ParamsToSetMigration(Class<LockData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "parametersToSet");
        }
    }

    /**
     * Adds three TEXT columns describing when a PIN grants access. PinCodeV2Migration later adds
     * INTEGER slot, start and end columns to the same table.
     */
    public static class ScheduledPinsMigration extends AlterTableMigration<PinData> {

        public ScheduledPinsMigration(Class<PinData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "accessRecurrence");
            addColumn(SQLiteType.TEXT, "accessTimes");
            addColumn(SQLiteType.TEXT, "accessType");
        }
    }

    public static class UserTokenMigration extends AlterTableMigration<UserData> {

        public UserTokenMigration(Class<UserData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "tokens");
        }
    }

    /**
     * Adds a TEXT device identifier column to each doorbell row.
     */
    public static class IVDoorbellCredMigration extends AlterTableMigration<DoorbellData> {

        public IVDoorbellCredMigration(Class<DoorbellData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "welriroDeviceID");
        }
    }

    public static class DoorbellDataMigration extends AlterTableMigration<DoorbellData> {
        public DoorbellDataMigration(Class<DoorbellData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "userSettingsRaw");
        }
    }

    /**
     * Bridge and keypad rows each get a createdAt TEXT column, so creation times are stored as
     * strings.
     */
    public static class BridgeDataCreatedAtMigration extends AlterTableMigration<BridgeData> {
        public BridgeDataCreatedAtMigration(Class<BridgeData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "createdAt");
        }
    }

    public static class KeypadDataCreatedAtMigration extends AlterTableMigration<KeypadData> {
        public KeypadDataCreatedAtMigration(Class<KeypadData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "createdAt");
        }
    }

    /**
     * These three lock migrations add two INTEGER columns and one TEXT column. They are separate
     * steps, so each can be tied to a different schema version.
     */
    public static class LockGalileoMigration extends AlterTableMigration<LockData> {
        public LockGalileoMigration(Class<LockData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "isGalileoBundle");
        }
    }

    public static class LockZWaveMigration extends AlterTableMigration<LockData> {
        public LockZWaveMigration(Class<LockData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "zwaveEnabled");
        }
    }

    public static class LockZWaveDSKMigration extends AlterTableMigration<LockData> {
        public LockZWaveDSKMigration(Class<LockData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "zwaveDSK");
        }
    }

    /**
     * Records on the user row whether auto-unlock was used. The on/off preference itself is kept
     * in PersistentUserData through the next migration.
     */
    public static class AutoUnlockUserMigration extends AlterTableMigration<UserData> {
        public AutoUnlockUserMigration(Class<UserData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "usedAutoUnlock");
        }
    }

    /**
     * Adds the two columns that the PersistentUserData adapter reads. That adapter treats a
     * missing or NULL useAutoUnlock as false, so rows saved before this step load with auto-unlock
     * off.
     */
    public static class PersistentUserSettingsMigration extends AlterTableMigration<PersistentUserData> {
        public PersistentUserSettingsMigration(Class<PersistentUserData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "userID");
            addColumn(SQLiteType.INTEGER, "useAutoUnlock");
        }
    }

    /**
     * Adds an INTEGER hyperbridge column to bridge rows.
     */
    public static class HyperbridgeBridgeMigration extends AlterTableMigration<BridgeData> {
        public HyperbridgeBridgeMigration(Class<BridgeData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "hyperbridge");
        }
    }

    /**
     * Deletes lock rows whose type equals 0. Rows whose type is NULL fail the SQL equality test
     * and are kept.
     */
    public static class ClearLocksWithoutType extends BaseMigration {

        @Override
        public void migrate(@NonNull DatabaseWrapper database) {
            // The delete runs on the wrapper passed into migrate rather than through the default
            // database lookup, because the database is still being opened while migrations run.
            SQLite.delete(LockData.class)
                    .where(LockData_Table.type.eq(0))
                    .execute(database);
        }
    }

    public static class LockDataMigration extends AlterTableMigration<LockData> {
        public LockDataMigration(Class<LockData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "unityHostInfo");
        }
    }

    /**
     * Adds INTEGER slot, start and end columns to the PIN table, next to the TEXT access columns
     * from ScheduledPinsMigration.
     */
    public static class PinCodeV2Migration extends AlterTableMigration<PinData> {
        public PinCodeV2Migration(Class<PinData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "slot");
            addColumn(SQLiteType.INTEGER, "start");
            addColumn(SQLiteType.INTEGER, "end");
        }
    }

    /**
     * Adds an INTEGER webrtc column to doorbell rows.
     */
    public static class WebrtcSupportMigration extends AlterTableMigration<DoorbellData> {
        public WebrtcSupportMigration(Class<DoorbellData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "webrtc");
        }
    }

    /**
     * Adds the protocol and URL columns that DoorbellMqttMigration2 then fills. That update can
     * only succeed once these columns exist.
     */
    public static class DoorbellMqttMigration1 extends AlterTableMigration<DoorbellData> {
        public DoorbellMqttMigration1(Class<DoorbellData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "pubsubProtocol");
            addColumn(SQLiteType.TEXT, "pubsubURL");
        }
    }

    /**
     * Rewrites existing doorbell rows so they name the PUBNUB data-stream protocol and carry no
     * pubsub URL. No where condition is given, so the update applies to every row in the table.
     */
    public static class DoorbellMqttMigration2 extends UpdateTableMigration<DoorbellData> {
        public DoorbellMqttMigration2(Class<DoorbellData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            // The protocol is stored as the lowercase form of the enum constant's toString. The
            // null is cast to String so that eq resolves to its value overload; a bare null would
            // match several reference overloads.
            super.onPreMigrate();
            set(
                DoorbellData_Table.pubsubProtocol.eq(DataStreamChannel.Protocol.PUBNUB.toString().toLowerCase()),
                DoorbellData_Table.pubsubURL.eq((String) null)
            );
        }
    }

    /**
     * Lock counterpart of DoorbellMqttMigration1. It must run before LockMqttMigration2 sets these
     * columns.
     */
    public static class LockMqttMigration1 extends AlterTableMigration<LockData> {
        public LockMqttMigration1(Class<LockData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "pubsubProtocol");
            addColumn(SQLiteType.TEXT, "pubsubURL");
        }
    }

    /**
     * Sets every lock row to the lowercase PUBNUB protocol string with a NULL pubsub URL,
     * mirroring the doorbell update.
     */
    public static class LockMqttMigration2 extends UpdateTableMigration<LockData> {
        public LockMqttMigration2(Class<LockData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            set(
                LockData_Table.pubsubProtocol.eq(DataStreamChannel.Protocol.PUBNUB.toString().toLowerCase()),
                LockData_Table.pubsubURL.eq((String) null)
            );
        }
    }

    /**
     * Adds a TEXT features column to the doorbell table.
     */
    public static class DoorbellFeatures extends AlterTableMigration<DoorbellData> {
        public DoorbellFeatures(Class<DoorbellData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "features");
        }
    }

    /**
     * Gives doorbells their own houseName column, matching the one locks received in Migration1.
     */
    public static class DoorbellHouseNameMigration extends AlterTableMigration<DoorbellData> {
        public DoorbellHouseNameMigration(Class<DoorbellData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "houseName");
        }
    }

    /**
     * Deletes a lock if either condition holds. For example, type 2 with no serial is removed, and
     * type 0 with a serial is removed. A row with a NULL type and a serial survives, since it
     * matches neither condition.
     */
    public static class ClearLocksWithoutTypeOrSerial extends BaseMigration {
        @Override
        public void migrate(@NonNull DatabaseWrapper database) {
            SQLite.delete(LockData.class)
                    .where(LockData_Table.type.eq(0))
                    .or(LockData_Table.SerialNumber.isNull())
                    .execute(database);
        }
    }
}
