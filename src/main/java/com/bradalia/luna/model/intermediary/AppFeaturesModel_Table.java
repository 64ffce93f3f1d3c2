/*
 * Maps the feature-switch model onto its SQLite table for DBFlow. It provides column properties
 * for building queries, SQL for creating the table and for insert, update and delete, binding of a
 * model's fields into those statements, and loading of a cursor row back into a model. Twenty-four
 * columns are read and written, with id as the primary key. Booleans are stored as 1 or 0 and are
 * read back through checks for a missing or null column. The model's static lookup filters on the
 * id property, so a row saved under FEATURES_KEY is the one it finds.
 */
package com.bradalia.luna.model.intermediary;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * Adapter of the AppFeaturesModel table. Column order in ALL_COLUMN_PROPERTIES, the SQL strings and the bind
 * indexes must agree.
 */
public final class AppFeaturesModel_Table extends ModelAdapter<AppFeaturesModel> {
  /**
   * Update, delete and exists all match rows on this column alone.
   */
  public static final Property<String> id = new Property<String>(AppFeaturesModel.class, "id");

  /**
   * GROUP is an SQL keyword, which is one reason every column name in the SQL strings and
   * ContentValues keys is wrapped in backticks.
   */
  public static final Property<String> group = new Property<String>(AppFeaturesModel.class, "group");

  public static final Property<String> forceWebRtcProtocol = new Property<String>(AppFeaturesModel.class, "forceWebRtcProtocol");

  /**
   * Stored as INTEGER, and a 0 here is treated as unset by the model's getters, which then return
   * their own defaults (10000 ms for this one).
   */
  public static final Property<Integer> tcpWakeupTimeout = new Property<Integer>(AppFeaturesModel.class, "tcpWakeupTimeout");

  public static final Property<Integer> vulcanReconnectAttempts = new Property<Integer>(AppFeaturesModel.class, "vulcanReconnectAttempts");

  public static final Property<Integer> vulcanReconnectTimeout = new Property<Integer>(AppFeaturesModel.class, "vulcanReconnectTimeout");

  /**
   * Boolean properties map to INTEGER columns holding 1 or 0.
   */
  public static final Property<Boolean> fastBridgeHeliosEnabled = new Property<Boolean>(AppFeaturesModel.class, "fastBridgeHeliosEnabled");

  public static final Property<Boolean> fastBridgeJupiterEnabled = new Property<Boolean>(AppFeaturesModel.class, "fastBridgeJupiterEnabled");

  public static final Property<Boolean> fastBridgeEuropaEnabled = new Property<Boolean>(AppFeaturesModel.class, "fastBridgeEuropaEnabled");

  public static final Property<Boolean> fastBridgeCallistoEnabled = new Property<Boolean>(AppFeaturesModel.class, "fastBridgeCallistoEnabled");

  public static final Property<Boolean> fastBridgeUnityEnabled = new Property<Boolean>(AppFeaturesModel.class, "fastBridgeUnityEnabled");

  public static final Property<String> jupiterAmazonId = new Property<String>(AppFeaturesModel.class, "jupiterAmazonId");

  public static final Property<String> marsAmazonId = new Property<String>(AppFeaturesModel.class, "marsAmazonId");

  public static final Property<String> venusAmazonId = new Property<String>(AppFeaturesModel.class, "venusAmazonId");

  public static final Property<String> mercuryAmazonId = new Property<String>(AppFeaturesModel.class, "mercuryAmazonId");

  public static final Property<String> europaAmazonId = new Property<String>(AppFeaturesModel.class, "europaAmazonId");

  public static final Property<String> callistoAmazonId = new Property<String>(AppFeaturesModel.class, "callistoAmazonId");

  public static final Property<String> mars2AmazonId = new Property<String>(AppFeaturesModel.class, "mars2AmazonId");

  public static final Property<String> galileoAmazonId = new Property<String>(AppFeaturesModel.class, "galileoAmazonId");

  public static final Property<String> hydraAmazonId = new Property<String>(AppFeaturesModel.class, "hydraAmazonId");

  public static final Property<String> nixAmazonId = new Property<String>(AppFeaturesModel.class, "nixAmazonId");

  public static final Property<Boolean> enforceOTA = new Property<Boolean>(AppFeaturesModel.class, "enforceOTA");

  /**
   * This is the only boolean that loadFromCursor reads as true when its column is missing or null.
   */
  public static final Property<Boolean> pandoraSetupEnabled = new Property<Boolean>(AppFeaturesModel.class, "pandoraSetupEnabled");

  public static final Property<Boolean> eagleEnabled = new Property<Boolean>(AppFeaturesModel.class, "eagleEnabled");

  /**
   * Position n in this array is bind index n in the insert and update statements, so id binds at
   * 1, tcpWakeupTimeout at 4, nixAmazonId at 21 and eagleEnabled at 24.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,group,forceWebRtcProtocol,tcpWakeupTimeout,vulcanReconnectAttempts,vulcanReconnectTimeout,fastBridgeHeliosEnabled,fastBridgeJupiterEnabled,fastBridgeEuropaEnabled,fastBridgeCallistoEnabled,fastBridgeUnityEnabled,jupiterAmazonId,marsAmazonId,venusAmazonId,mercuryAmazonId,europaAmazonId,callistoAmazonId,mars2AmazonId,galileoAmazonId,hydraAmazonId,nixAmazonId,enforceOTA,pandoraSetupEnabled,eagleEnabled};

  public AppFeaturesModel_Table(DatabaseDefinition databaseDefinition) {
    // Hands the database definition to the base adapter, and nothing else is set here.
    super(databaseDefinition);
  }

  @Override
  public final Class<AppFeaturesModel> getModelClass() {
    return AppFeaturesModel.class;
  }

  @Override
  public final String getTableName() {
    // Returned already quoted so it can be pasted into SQL as is, like the column names.
    return "`AppFeaturesModel`";
  }

  @Override
  public final AppFeaturesModel newInstance() {
    // Starts with the model's field defaults, so id is FEATURES_KEY and pandoraSetupEnabled is
    // true until a row is loaded into it.
    return new AppFeaturesModel();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, AppFeaturesModel model) {
    // Keys carry the same backticks as the SQL, booleans become 1 or 0, and null strings go in as
    // null.
    values.put("`id`", model.id);
    values.put("`group`", model.group);
    values.put("`forceWebRtcProtocol`", model.forceWebRtcProtocol);
    values.put("`tcpWakeupTimeout`", model.tcpWakeupTimeout);
    values.put("`vulcanReconnectAttempts`", model.vulcanReconnectAttempts);
    values.put("`vulcanReconnectTimeout`", model.vulcanReconnectTimeout);
    values.put("`fastBridgeHeliosEnabled`", model.fastBridgeHeliosEnabled ? 1 : 0);
    values.put("`fastBridgeJupiterEnabled`", model.fastBridgeJupiterEnabled ? 1 : 0);
    values.put("`fastBridgeEuropaEnabled`", model.fastBridgeEuropaEnabled ? 1 : 0);
    values.put("`fastBridgeCallistoEnabled`", model.fastBridgeCallistoEnabled ? 1 : 0);
    values.put("`fastBridgeUnityEnabled`", model.fastBridgeUnityEnabled ? 1 : 0);
    values.put("`jupiterAmazonId`", model.jupiterAmazonId);
    values.put("`marsAmazonId`", model.marsAmazonId);
    values.put("`venusAmazonId`", model.venusAmazonId);
    values.put("`mercuryAmazonId`", model.mercuryAmazonId);
    values.put("`europaAmazonId`", model.europaAmazonId);
    values.put("`callistoAmazonId`", model.callistoAmazonId);
    values.put("`mars2AmazonId`", model.mars2AmazonId);
    values.put("`galileoAmazonId`", model.galileoAmazonId);
    values.put("`hydraAmazonId`", model.hydraAmazonId);
    values.put("`nixAmazonId`", model.nixAmazonId);
    values.put("`enforceOTA`", model.enforceOTA ? 1 : 0);
    values.put("`pandoraSetupEnabled`", model.pandoraSetupEnabled ? 1 : 0);
    values.put("`eagleEnabled`", model.eagleEnabled ? 1 : 0);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, AppFeaturesModel model, int start) {
    // Every index is shifted by start so the binding can fill placeholders that begin later in a
    // statement. With start 0, id takes placeholder 1 and eagleEnabled takes 24, matching the 24
    // question marks of getCompiledStatementQuery.
    statement.bindStringOrNull(1 + start, model.id);
    statement.bindStringOrNull(2 + start, model.group);
    statement.bindStringOrNull(3 + start, model.forceWebRtcProtocol);
    // Ints bind as longs, and an unset value is written as 0, not null, so it reads back as 0 and
    // the model's getters then fall back to their defaults.
    statement.bindLong(4 + start, model.tcpWakeupTimeout);
    statement.bindLong(5 + start, model.vulcanReconnectAttempts);
    statement.bindLong(6 + start, model.vulcanReconnectTimeout);
    // Each flag is written as 1 or 0 and never as null.
    statement.bindLong(7 + start, model.fastBridgeHeliosEnabled ? 1L : 0L);
    statement.bindLong(8 + start, model.fastBridgeJupiterEnabled ? 1L : 0L);
    statement.bindLong(9 + start, model.fastBridgeEuropaEnabled ? 1L : 0L);
    statement.bindLong(10 + start, model.fastBridgeCallistoEnabled ? 1L : 0L);
    statement.bindLong(11 + start, model.fastBridgeUnityEnabled ? 1L : 0L);
    statement.bindStringOrNull(12 + start, model.jupiterAmazonId);
    statement.bindStringOrNull(13 + start, model.marsAmazonId);
    statement.bindStringOrNull(14 + start, model.venusAmazonId);
    statement.bindStringOrNull(15 + start, model.mercuryAmazonId);
    statement.bindStringOrNull(16 + start, model.europaAmazonId);
    statement.bindStringOrNull(17 + start, model.callistoAmazonId);
    statement.bindStringOrNull(18 + start, model.mars2AmazonId);
    statement.bindStringOrNull(19 + start, model.galileoAmazonId);
    statement.bindStringOrNull(20 + start, model.hydraAmazonId);
    statement.bindStringOrNull(21 + start, model.nixAmazonId);
    statement.bindLong(22 + start, model.enforceOTA ? 1L : 0L);
    statement.bindLong(23 + start, model.pandoraSetupEnabled ? 1L : 0L);
    statement.bindLong(24 + start, model.eagleEnabled ? 1L : 0L);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, AppFeaturesModel model) {
    // Placeholders 1 to 24 fill the SET list in array order, so the id column is rewritten with
    // the same value it is matched on.
    statement.bindStringOrNull(1, model.id);
    statement.bindStringOrNull(2, model.group);
    statement.bindStringOrNull(3, model.forceWebRtcProtocol);
    statement.bindLong(4, model.tcpWakeupTimeout);
    statement.bindLong(5, model.vulcanReconnectAttempts);
    statement.bindLong(6, model.vulcanReconnectTimeout);
    statement.bindLong(7, model.fastBridgeHeliosEnabled ? 1L : 0L);
    statement.bindLong(8, model.fastBridgeJupiterEnabled ? 1L : 0L);
    statement.bindLong(9, model.fastBridgeEuropaEnabled ? 1L : 0L);
    statement.bindLong(10, model.fastBridgeCallistoEnabled ? 1L : 0L);
    statement.bindLong(11, model.fastBridgeUnityEnabled ? 1L : 0L);
    statement.bindStringOrNull(12, model.jupiterAmazonId);
    statement.bindStringOrNull(13, model.marsAmazonId);
    statement.bindStringOrNull(14, model.venusAmazonId);
    statement.bindStringOrNull(15, model.mercuryAmazonId);
    statement.bindStringOrNull(16, model.europaAmazonId);
    statement.bindStringOrNull(17, model.callistoAmazonId);
    statement.bindStringOrNull(18, model.mars2AmazonId);
    statement.bindStringOrNull(19, model.galileoAmazonId);
    statement.bindStringOrNull(20, model.hydraAmazonId);
    statement.bindStringOrNull(21, model.nixAmazonId);
    statement.bindLong(22, model.enforceOTA ? 1L : 0L);
    statement.bindLong(23, model.pandoraSetupEnabled ? 1L : 0L);
    statement.bindLong(24, model.eagleEnabled ? 1L : 0L);
    // Placeholder 25 feeds the WHERE clause, so the row updated is the one whose id equals the
    // model's id, for example FEATURES_KEY for a model left at its default id.
    statement.bindStringOrNull(25, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, AppFeaturesModel model) {
    // The id is the delete statement's only placeholder.
    statement.bindStringOrNull(1, model.id);
  }

  @Override
  public final boolean exists(AppFeaturesModel model, DatabaseWrapper wrapper) {
    // Counts rows that match the primary-key clause below, so a model's presence is judged by its
    // id alone, whatever its other columns hold.
    return SQLite.selectCountOf()
    .from(AppFeaturesModel.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(AppFeaturesModel model) {
    // The clause holds only id, the table's primary key.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // The columns after nixAmazonId are added by the migrations; nothing here reads or writes them.
    return "CREATE TABLE IF NOT EXISTS `AppFeaturesModel`(`id` TEXT, `group` TEXT, `forceWebRtcProtocol` TEXT, `tcpWakeupTimeout` INTEGER, `vulcanReconnectAttempts` INTEGER, `vulcanReconnectTimeout` INTEGER, `fastBridgeHeliosEnabled` INTEGER, `fastBridgeJupiterEnabled` INTEGER, `fastBridgeEuropaEnabled` INTEGER, `fastBridgeCallistoEnabled` INTEGER, `fastBridgeUnityEnabled` INTEGER, `jupiterAmazonId` TEXT, `marsAmazonId` TEXT, `venusAmazonId` TEXT, `mercuryAmazonId` TEXT, `europaAmazonId` TEXT, `callistoAmazonId` TEXT, `mars2AmazonId` TEXT, `galileoAmazonId` TEXT, `hydraAmazonId` TEXT, `nixAmazonId` TEXT, `doorbellPerformanceMode` INTEGER, `speedTestEnabled` INTEGER, `premiumURL` TEXT, `dvrEnabled` INTEGER, `dvrShareEnabled` INTEGER, `funAllowed` INTEGER, `fastbridge` INTEGER, `liveActivity` INTEGER, `pagination` INTEGER, `activityFilter` INTEGER, `ical` INTEGER, `videoQuality` INTEGER, `subscriptionAnnouncement` INTEGER, `googleAPIs` INTEGER, `autoUnlockFeedback` INTEGER, `fastbridgeConnect` INTEGER, `newPremiumUI` INTEGER, `premiumBaseDomain` TEXT, `premiumSecureEnabled` INTEGER, `marsMotionSwitchEnabled` INTEGER, `highPowerBannerEnabled` INTEGER, `oneTouchNotificationUI` INTEGER, `showSubscriptionOwnerDialog` INTEGER, `forceAmazonPopup` INTEGER, `enableBleDialogs` INTEGER, `enableBlueSteelAutoUnlock` INTEGER, `abTestInfo` TEXT, `newDevicesOnboarding` INTEGER, `activeMonitoringEnabled` INTEGER, `activeMonitoringBeta` INTEGER, `stagingBeta` INTEGER, `marsImageQualitySliders` INTEGER, `store` TEXT, `hyperbridgeEnabled` INTEGER, `useRemoteSync` INTEGER, `augustStore` INTEGER, `showAamLockSubscriptions` INTEGER, `seamlessEnabled` INTEGER, `seamlessHyperBridgeEnabled` INTEGER, `showUnity` INTEGER, `showUnityHostInfo` INTEGER, `videoScalePanEnabled` INTEGER, `force_video_protocol` TEXT, `showHydra` INTEGER, `syncToLock` INTEGER, `isUJetEnabled` INTEGER, `europaInstallationUrl` TEXT, `mars2InstallationUrl` TEXT, `callistoInstallationUrl` TEXT, `unityModuleInstallationUrl` TEXT, `hostLockInstallationUrl` TEXT, `hydraInstallationUrl` TEXT, `europaDoorsenseUrl` TEXT, `callistoDoorsenseUrl` TEXT, `unityModuleDoorsenseUrl` TEXT, `nix` INTEGER, `forceLunaPopup` INTEGER, `forcePromoPopup` INTEGER, `storesale` TEXT, `emtek` INTEGER, `visitorAnnounce` INTEGER, `nsScanning` INTEGER, `aggressiveWakeup` INTEGER, `hydraBatteryLevelRequired` INTEGER, `terra` INTEGER, `titan` INTEGER, `enforceOTA` INTEGER, `pandoraSetupEnabled` INTEGER, `eagleEnabled` INTEGER, PRIMARY KEY(`id`))";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Inserts only the 24 mapped columns, so a newly inserted row holds null in every other
    // column, since the creation query gives them no default.
    return "INSERT INTO `AppFeaturesModel`(`id`,`group`,`forceWebRtcProtocol`,`tcpWakeupTimeout`,`vulcanReconnectAttempts`,`vulcanReconnectTimeout`,`fastBridgeHeliosEnabled`,`fastBridgeJupiterEnabled`,`fastBridgeEuropaEnabled`,`fastBridgeCallistoEnabled`,`fastBridgeUnityEnabled`,`jupiterAmazonId`,`marsAmazonId`,`venusAmazonId`,`mercuryAmazonId`,`europaAmazonId`,`callistoAmazonId`,`mars2AmazonId`,`galileoAmazonId`,`hydraAmazonId`,`nixAmazonId`,`enforceOTA`,`pandoraSetupEnabled`,`eagleEnabled`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // SET covers the 24 mapped columns, and the 25th placeholder is the id in the WHERE clause.
    return "UPDATE `AppFeaturesModel` SET `id`=?,`group`=?,`forceWebRtcProtocol`=?,`tcpWakeupTimeout`=?,`vulcanReconnectAttempts`=?,`vulcanReconnectTimeout`=?,`fastBridgeHeliosEnabled`=?,`fastBridgeJupiterEnabled`=?,`fastBridgeEuropaEnabled`=?,`fastBridgeCallistoEnabled`=?,`fastBridgeUnityEnabled`=?,`jupiterAmazonId`=?,`marsAmazonId`=?,`venusAmazonId`=?,`mercuryAmazonId`=?,`europaAmazonId`=?,`callistoAmazonId`=?,`mars2AmazonId`=?,`galileoAmazonId`=?,`hydraAmazonId`=?,`nixAmazonId`=?,`enforceOTA`=?,`pandoraSetupEnabled`=?,`eagleEnabled`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    // Deletes by primary key only, so at most one row goes.
    return "DELETE FROM `AppFeaturesModel` WHERE `id`=?";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, AppFeaturesModel model) {
    // Strings and ints come through the cursor's OrDefault getters, so a missing or null column
    // gives null for a string and 0 for an int. An int of 0 then counts as unset in the model's
    // getters. For example, a null vulcanReconnectTimeout reads as 0, and the getter returns 30
    // seconds, that is 30000 ms.
    model.id = cursor.getStringOrDefault("id");
    model.group = cursor.getStringOrDefault("group");
    model.forceWebRtcProtocol = cursor.getStringOrDefault("forceWebRtcProtocol");
    model.tcpWakeupTimeout = cursor.getIntOrDefault("tcpWakeupTimeout");
    model.vulcanReconnectAttempts = cursor.getIntOrDefault("vulcanReconnectAttempts");
    model.vulcanReconnectTimeout = cursor.getIntOrDefault("vulcanReconnectTimeout");
    // Each boolean looks up its column index first, and an index of -1 means the cursor lacks that
    // column. A missing column or a null value makes the flag false, and only a present, non-null
    // value is actually read.
    int index_fastBridgeHeliosEnabled = cursor.getColumnIndex("fastBridgeHeliosEnabled");
    model.fastBridgeHeliosEnabled = index_fastBridgeHeliosEnabled != -1 && !cursor.isNull(index_fastBridgeHeliosEnabled) && cursor.getBoolean(index_fastBridgeHeliosEnabled);
    int index_fastBridgeJupiterEnabled = cursor.getColumnIndex("fastBridgeJupiterEnabled");
    model.fastBridgeJupiterEnabled = index_fastBridgeJupiterEnabled != -1 && !cursor.isNull(index_fastBridgeJupiterEnabled) && cursor.getBoolean(index_fastBridgeJupiterEnabled);
    int index_fastBridgeEuropaEnabled = cursor.getColumnIndex("fastBridgeEuropaEnabled");
    model.fastBridgeEuropaEnabled = index_fastBridgeEuropaEnabled != -1 && !cursor.isNull(index_fastBridgeEuropaEnabled) && cursor.getBoolean(index_fastBridgeEuropaEnabled);
    int index_fastBridgeCallistoEnabled = cursor.getColumnIndex("fastBridgeCallistoEnabled");
    model.fastBridgeCallistoEnabled = index_fastBridgeCallistoEnabled != -1 && !cursor.isNull(index_fastBridgeCallistoEnabled) && cursor.getBoolean(index_fastBridgeCallistoEnabled);
    int index_fastBridgeUnityEnabled = cursor.getColumnIndex("fastBridgeUnityEnabled");
    model.fastBridgeUnityEnabled = index_fastBridgeUnityEnabled != -1 && !cursor.isNull(index_fastBridgeUnityEnabled) && cursor.getBoolean(index_fastBridgeUnityEnabled);
    model.jupiterAmazonId = cursor.getStringOrDefault("jupiterAmazonId");
    model.marsAmazonId = cursor.getStringOrDefault("marsAmazonId");
    model.venusAmazonId = cursor.getStringOrDefault("venusAmazonId");
    model.mercuryAmazonId = cursor.getStringOrDefault("mercuryAmazonId");
    model.europaAmazonId = cursor.getStringOrDefault("europaAmazonId");
    model.callistoAmazonId = cursor.getStringOrDefault("callistoAmazonId");
    model.mars2AmazonId = cursor.getStringOrDefault("mars2AmazonId");
    model.galileoAmazonId = cursor.getStringOrDefault("galileoAmazonId");
    model.hydraAmazonId = cursor.getStringOrDefault("hydraAmazonId");
    model.nixAmazonId = cursor.getStringOrDefault("nixAmazonId");
    int index_enforceOTA = cursor.getColumnIndex("enforceOTA");
    // Same pattern as the fast-bridge flags: false unless a non-null value says otherwise.
    model.enforceOTA = index_enforceOTA != -1 && !cursor.isNull(index_enforceOTA) && cursor.getBoolean(index_enforceOTA);
    int index_pandoraSetupEnabled = cursor.getColumnIndex("pandoraSetupEnabled");
    // Inverted check: a missing column or null value gives true, matching the field's default.
    // Only a stored 0 turns the reskinned setup off.
    model.pandoraSetupEnabled = index_pandoraSetupEnabled == -1 || cursor.isNull(index_pandoraSetupEnabled) || cursor.getBoolean(index_pandoraSetupEnabled);
    int index_eagleEnabled = cursor.getColumnIndex("eagleEnabled");
    // Read like enforceOTA, so a missing or null value leaves camera onboarding off.
    model.eagleEnabled = index_eagleEnabled != -1 && !cursor.isNull(index_eagleEnabled) && cursor.getBoolean(index_eagleEnabled);
  }

  @Override
  public final Property getProperty(String columnName) {
    // Adds backticks to a bare name, so both id and `id` reach the same case below.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`": {
        return id;
      }
      case "`group`": {
        return group;
      }
      case "`forceWebRtcProtocol`": {
        return forceWebRtcProtocol;
      }
      case "`tcpWakeupTimeout`": {
        return tcpWakeupTimeout;
      }
      case "`vulcanReconnectAttempts`": {
        return vulcanReconnectAttempts;
      }
      case "`vulcanReconnectTimeout`": {
        return vulcanReconnectTimeout;
      }
      case "`fastBridgeHeliosEnabled`": {
        return fastBridgeHeliosEnabled;
      }
      case "`fastBridgeJupiterEnabled`": {
        return fastBridgeJupiterEnabled;
      }
      case "`fastBridgeEuropaEnabled`": {
        return fastBridgeEuropaEnabled;
      }
      case "`fastBridgeCallistoEnabled`": {
        return fastBridgeCallistoEnabled;
      }
      case "`fastBridgeUnityEnabled`": {
        return fastBridgeUnityEnabled;
      }
      case "`jupiterAmazonId`": {
        return jupiterAmazonId;
      }
      case "`marsAmazonId`": {
        return marsAmazonId;
      }
      case "`venusAmazonId`": {
        return venusAmazonId;
      }
      case "`mercuryAmazonId`": {
        return mercuryAmazonId;
      }
      case "`europaAmazonId`": {
        return europaAmazonId;
      }
      case "`callistoAmazonId`": {
        return callistoAmazonId;
      }
      case "`mars2AmazonId`": {
        return mars2AmazonId;
      }
      case "`galileoAmazonId`": {
        return galileoAmazonId;
      }
      case "`hydraAmazonId`": {
        return hydraAmazonId;
      }
      case "`nixAmazonId`": {
        return nixAmazonId;
      }
      case "`enforceOTA`": {
        return enforceOTA;
      }
      case "`pandoraSetupEnabled`": {
        return pandoraSetupEnabled;
      }
      case "`eagleEnabled`": {
        return eagleEnabled;
      }
      default: {
        // Any name outside the 24 mapped columns throws, including columns that only the creation
        // query defines, such as store or terra.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
