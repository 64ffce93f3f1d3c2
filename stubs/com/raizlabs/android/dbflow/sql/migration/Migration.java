package com.raizlabs.android.dbflow.sql.migration;

// Stand-in for DBFlow 4, written for this project: one upgrade step of a database.

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public interface Migration {

    void onPreMigrate();

    void migrate(DatabaseWrapper database);

    void onPostMigrate();
}
