package com.raizlabs.android.dbflow.sql;

// Stand-in for DBFlow 4, written for this project: the column types a migration can add.

public enum SQLiteType {
    INTEGER,
    REAL,
    TEXT
}
