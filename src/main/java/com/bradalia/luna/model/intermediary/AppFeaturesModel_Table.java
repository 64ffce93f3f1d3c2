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
  public static final Property<String> id = new Property<String>(AppFeaturesModel.class, "id");

  public static final Property<String> group = new Property<String>(AppFeaturesModel.class, "group");

  public static final Property<String> forceWebRtcProtocol = new Property<String>(AppFeaturesModel.class, "forceWebRtcProtocol");

  public static final Property<Integer> tcpWakeupTimeout = new Property<Integer>(AppFeaturesModel.class, "tcpWakeupTimeout");

  public static final Property<Integer> vulcanReconnectAttempts = new Property<Integer>(AppFeaturesModel.class, "vulcanReconnectAttempts");

  public static final Property<Integer> vulcanReconnectTimeout = new Property<Integer>(AppFeaturesModel.class, "vulcanReconnectTimeout");

  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,group,forceWebRtcProtocol,tcpWakeupTimeout,vulcanReconnectAttempts,vulcanReconnectTimeout};

  public AppFeaturesModel_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<AppFeaturesModel> getModelClass() {
    return AppFeaturesModel.class;
  }

  @Override
  public final String getTableName() {
    return "`AppFeaturesModel`";
  }

  @Override
  public final AppFeaturesModel newInstance() {
    return new AppFeaturesModel();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, AppFeaturesModel model) {
    values.put("`id`", model.id);
    values.put("`group`", model.group);
    values.put("`forceWebRtcProtocol`", model.forceWebRtcProtocol);
    values.put("`tcpWakeupTimeout`", model.tcpWakeupTimeout);
    values.put("`vulcanReconnectAttempts`", model.vulcanReconnectAttempts);
    values.put("`vulcanReconnectTimeout`", model.vulcanReconnectTimeout);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, AppFeaturesModel model, int start) {
    statement.bindStringOrNull(1 + start, model.id);
    statement.bindStringOrNull(2 + start, model.group);
    statement.bindStringOrNull(3 + start, model.forceWebRtcProtocol);
    statement.bindLong(4 + start, model.tcpWakeupTimeout);
    statement.bindLong(5 + start, model.vulcanReconnectAttempts);
    statement.bindLong(6 + start, model.vulcanReconnectTimeout);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, AppFeaturesModel model) {
    statement.bindStringOrNull(1, model.id);
    statement.bindStringOrNull(2, model.group);
    statement.bindStringOrNull(3, model.forceWebRtcProtocol);
    statement.bindLong(4, model.tcpWakeupTimeout);
    statement.bindLong(5, model.vulcanReconnectAttempts);
    statement.bindLong(6, model.vulcanReconnectTimeout);
    statement.bindStringOrNull(7, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, AppFeaturesModel model) {
    statement.bindStringOrNull(1, model.id);
  }

  @Override
  public final boolean exists(AppFeaturesModel model, DatabaseWrapper wrapper) {
    return SQLite.selectCountOf()
    .from(AppFeaturesModel.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(AppFeaturesModel model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // The columns after vulcanReconnectTimeout are added by the migrations; nothing here reads or writes them.
    return "CREATE TABLE IF NOT EXISTS `AppFeaturesModel`(`id` TEXT, `group` TEXT, `forceWebRtcProtocol` TEXT, `tcpWakeupTimeout` INTEGER, `vulcanReconnectAttempts` INTEGER, `vulcanReconnectTimeout` INTEGER, `doorbellPerformanceMode` INTEGER, `speedTestEnabled` INTEGER, `premiumURL` TEXT, `dvrEnabled` INTEGER, `dvrShareEnabled` INTEGER, `funAllowed` INTEGER, `fastbridge` INTEGER, `liveActivity` INTEGER, `pagination` INTEGER, `activityFilter` INTEGER, `ical` INTEGER, `videoQuality` INTEGER, `subscriptionAnnouncement` INTEGER, `googleAPIs` INTEGER, `autoUnlockFeedback` INTEGER, `fastbridgeConnect` INTEGER, `newPremiumUI` INTEGER, `premiumBaseDomain` TEXT, `premiumSecureEnabled` INTEGER, `marsMotionSwitchEnabled` INTEGER, `highPowerBannerEnabled` INTEGER, `jupiterAmazonId` TEXT, `marsAmazonId` TEXT, `oneTouchNotificationUI` INTEGER, `showSubscriptionOwnerDialog` INTEGER, `forceAmazonPopup` INTEGER, `venusAmazonId` TEXT, `mercuryAmazonId` TEXT, `enableBleDialogs` INTEGER, `enableBlueSteelAutoUnlock` INTEGER, `abTestInfo` TEXT, `newDevicesOnboarding` INTEGER, `activeMonitoringEnabled` INTEGER, `activeMonitoringBeta` INTEGER, `stagingBeta` INTEGER, `europaAmazonId` TEXT, `callistoAmazonId` TEXT, `mars2AmazonId` TEXT, `marsImageQualitySliders` INTEGER, `galileoAmazonId` TEXT, `store` TEXT, `hyperbridgeEnabled` INTEGER, `useRemoteSync` INTEGER, `augustStore` INTEGER, `showAamLockSubscriptions` INTEGER, `seamlessEnabled` INTEGER, `fastBridgeHeliosEnabled` INTEGER, `fastBridgeJupiterEnabled` INTEGER, `fastBridgeEuropaEnabled` INTEGER, `fastBridgeCallistoEnabled` INTEGER, `seamlessHyperBridgeEnabled` INTEGER, `showUnity` INTEGER, `showUnityHostInfo` INTEGER, `videoScalePanEnabled` INTEGER, `fastBridgeUnityEnabled` INTEGER, `force_video_protocol` TEXT, `showHydra` INTEGER, `syncToLock` INTEGER, `hydraAmazonId` INTEGER, `isUJetEnabled` INTEGER, `europaInstallationUrl` TEXT, `mars2InstallationUrl` TEXT, `callistoInstallationUrl` TEXT, `unityModuleInstallationUrl` TEXT, `hostLockInstallationUrl` TEXT, `hydraInstallationUrl` TEXT, `europaDoorsenseUrl` TEXT, `callistoDoorsenseUrl` TEXT, `unityModuleDoorsenseUrl` TEXT, `nixAmazonId` TEXT, `nix` INTEGER, `forceLunaPopup` INTEGER, `forcePromoPopup` INTEGER, `storesale` TEXT, `emtek` INTEGER, `visitorAnnounce` INTEGER, `nsScanning` INTEGER, `aggressiveWakeup` INTEGER, `hydraBatteryLevelRequired` INTEGER, `terra` INTEGER, `titan` INTEGER, PRIMARY KEY(`id`))";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `AppFeaturesModel`(`id`,`group`,`forceWebRtcProtocol`,`tcpWakeupTimeout`,`vulcanReconnectAttempts`,`vulcanReconnectTimeout`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `AppFeaturesModel` SET `id`=?,`group`=?,`forceWebRtcProtocol`=?,`tcpWakeupTimeout`=?,`vulcanReconnectAttempts`=?,`vulcanReconnectTimeout`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `AppFeaturesModel` WHERE `id`=?";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, AppFeaturesModel model) {
    model.id = cursor.getStringOrDefault("id");
    model.group = cursor.getStringOrDefault("group");
    model.forceWebRtcProtocol = cursor.getStringOrDefault("forceWebRtcProtocol");
    model.tcpWakeupTimeout = cursor.getIntOrDefault("tcpWakeupTimeout");
    model.vulcanReconnectAttempts = cursor.getIntOrDefault("vulcanReconnectAttempts");
    model.vulcanReconnectTimeout = cursor.getIntOrDefault("vulcanReconnectTimeout");
  }

  @Override
  public final Property getProperty(String columnName) {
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
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
