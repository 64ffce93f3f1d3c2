package com.raizlabs.android.dbflow.structure.database;

// Stand-in for DBFlow 4, written for this project: an open SQLite database as the queries and
// migrations use it.

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class DatabaseWrapper {
    private final SQLiteDatabase database;

    public DatabaseWrapper(SQLiteDatabase database) {
        this.database = database;
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    /** Runs a query; each value is passed as a parameter in its text form. */
    public Cursor rawQuery(String sql, List<Object> args) {
        String[] params = new String[args.size()];
        for (int i = 0; i < params.length; i++) {
            params[i] = String.valueOf(args.get(i));
        }
        return database.rawQuery(sql, params);
    }

    public DatabaseStatement compileStatement(String sql) {
        return new DatabaseStatement(database.compileStatement(sql));
    }
}
