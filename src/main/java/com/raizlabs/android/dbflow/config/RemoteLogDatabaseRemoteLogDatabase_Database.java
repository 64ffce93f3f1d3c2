/*
 * Registers the remote-log database: one table adapter plus one migration at key 2 that takes no
 * model class. A version-1 file runs PrimaryKeyMigration when upgraded to 2.
 */
package com.raizlabs.android.dbflow.config;

import com.bradalia.luna.database.RemoteLogDatabase;
import com.bradalia.luna.model.intermediary.RemoteLogModel_Table;

public final class RemoteLogDatabaseRemoteLogDatabase_Database extends DatabaseDefinition {
  public RemoteLogDatabaseRemoteLogDatabase_Database(DatabaseHolder holder) {
    addModelAdapter(new RemoteLogModel_Table(this), holder);
    addMigration(2, new RemoteLogDatabase.PrimaryKeyMigration());
  }

  @Override
  public final Class<?> getAssociatedDatabaseClassFile() {
    return RemoteLogDatabase.class;
  }

  @Override
  public final boolean isForeignKeysSupported() {
    return false;
  }

  @Override
  public final boolean areConsistencyChecksEnabled() {
    return false;
  }

  @Override
  public final boolean backupEnabled() {
    return false;
  }

  @Override
  public final String getDatabaseName() {
    // The file name differs from the class name. The framework opens the file by this string, so
    // renaming it would start an empty database.
    return "RemoteLogQueue";
  }

  @Override
  public final int getDatabaseVersion() {
    return 2;
  }
}
