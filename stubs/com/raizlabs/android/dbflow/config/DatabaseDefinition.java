package com.raizlabs.android.dbflow.config;

// Stand-in for DBFlow 4, written for this project: one SQLite database file with its tables and
// migrations. A new file gets every table; an upgrade creates the missing tables, then runs the
// migrations of each version above the stored one, in ascending order and, within a version, in
// the order they were added.

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.sql.migration.Migration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class DatabaseDefinition {
    private final List<ModelAdapter<?>> adapters = new ArrayList<>();
    private final Map<Integer, List<Migration>> migrations = new TreeMap<>();
    private SQLiteOpenHelper helper;
    private DatabaseWrapper wrapper;

    protected void addModelAdapter(ModelAdapter<?> adapter, DatabaseHolder holder) {
        adapters.add(adapter);
        holder.putModelAdapter(this, adapter);
    }

    protected void addMigration(int version, Migration migration) {
        migrations.computeIfAbsent(version, v -> new ArrayList<>()).add(migration);
    }

    public abstract Class<?> getAssociatedDatabaseClassFile();

    public abstract boolean isForeignKeysSupported();

    public abstract boolean areConsistencyChecksEnabled();

    public abstract boolean backupEnabled();

    public abstract String getDatabaseName();

    public abstract int getDatabaseVersion();

    /** Opens the database file (name + ".db") on first use; waits for queued async saves. */
    public DatabaseWrapper getWritableDatabase() {
        FlowManager.awaitAsync();
        synchronized (this) {
            if (wrapper == null) {
                helper = new Helper(getDatabaseName() + ".db", getDatabaseVersion());
                wrapper = new DatabaseWrapper(helper.getWritableDatabase());
            }
            return wrapper;
        }
    }

    synchronized void close() {
        if (helper != null) {
            helper.close();
        }
        helper = null;
        wrapper = null;
    }

    private void createTables(SQLiteDatabase db) {
        for (ModelAdapter<?> adapter : adapters) {
            db.execSQL(adapter.getCreationQuery());
        }
    }

    private class Helper extends SQLiteOpenHelper {
        Helper(String fileName, int version) {
            super(FlowManager.getContext(), fileName, null, version);
        }

        @Override
        public void onConfigure(SQLiteDatabase db) {
            db.setForeignKeyConstraintsEnabled(isForeignKeysSupported());
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            createTables(db);
            DatabaseWrapper database = new DatabaseWrapper(db);
            for (Map.Entry<Integer, List<Migration>> entry : migrations.entrySet()) {
                if (entry.getKey() > oldVersion && entry.getKey() <= newVersion) {
                    for (Migration migration : entry.getValue()) {
                        migration.onPreMigrate();
                        migration.migrate(database);
                        migration.onPostMigrate();
                    }
                }
            }
        }
    }
}
