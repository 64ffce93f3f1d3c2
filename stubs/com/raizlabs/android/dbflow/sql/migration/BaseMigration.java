package com.raizlabs.android.dbflow.sql.migration;

// Stand-in for DBFlow 4, written for this project: a migration that only does migrate().

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public abstract class BaseMigration implements Migration {

    @Override
    public void onPreMigrate() {
    }

    @Override
    public abstract void migrate(DatabaseWrapper database);

    @Override
    public void onPostMigrate() {
    }
}
