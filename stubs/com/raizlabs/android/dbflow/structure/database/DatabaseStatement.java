package com.raizlabs.android.dbflow.structure.database;

// Stand-in for DBFlow 4, written for this project: a compiled statement with typed binds.

import android.database.sqlite.SQLiteStatement;

import java.util.List;

public class DatabaseStatement {
    private final SQLiteStatement statement;

    DatabaseStatement(SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindStringOrNull(int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public void bindDouble(int index, double value) {
        statement.bindDouble(index, value);
    }

    public void bindNumber(int index, Number value) {
        if (value instanceof Double || value instanceof Float) {
            statement.bindDouble(index, value.doubleValue());
        } else {
            statement.bindLong(index, value.longValue());
        }
    }

    public void bindNumberOrNull(int index, Number value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            bindNumber(index, value);
        }
    }

    /** Binds the values from index 1 on, each by its type. */
    public void bindAll(List<Object> values) {
        // This helper is not part of DBFlow's DatabaseStatement, which has no bindAll. Here a null
        // or any Number goes through bindNumberOrNull, and every other value is bound as its
        // toString() text.
        for (int i = 0; i < values.size(); i++) {
            Object value = values.get(i);
            if (value == null || value instanceof Number) {
                bindNumberOrNull(i + 1, (Number) value);
            } else {
                statement.bindString(i + 1, value.toString());
            }
        }
    }

    public long executeInsert() {
        return statement.executeInsert();
    }

    public int executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }

    public void close() {
        statement.close();
    }
}
