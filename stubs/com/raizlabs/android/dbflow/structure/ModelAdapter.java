package com.raizlabs.android.dbflow.structure;

// Stand-in for DBFlow 4, written for this project: the per-table adapter. The generated *_Table
// classes give the SQL and the binds; this class runs them and tells the DirectModelNotifier.

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.runtime.DirectModelNotifier;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public abstract class ModelAdapter<T> {
    private final DatabaseDefinition databaseDefinition;

    public ModelAdapter(DatabaseDefinition databaseDefinition) {
        this.databaseDefinition = databaseDefinition;
    }

    public abstract Class<T> getModelClass();

    /** The table name in backticks. */
    public abstract String getTableName();

    public abstract IProperty[] getAllColumnProperties();

    public abstract String getCreationQuery();

    public abstract T newInstance();

    public abstract void bindToInsertValues(ContentValues values, T model);

    public abstract void bindToInsertStatement(DatabaseStatement statement, T model, int start);

    public abstract void bindToUpdateStatement(DatabaseStatement statement, T model);

    public abstract void bindToDeleteStatement(DatabaseStatement statement, T model);

    public abstract boolean exists(T model, DatabaseWrapper wrapper);

    public abstract OperatorGroup getPrimaryConditionClause(T model);

    public abstract String getCompiledStatementQuery();

    public abstract String getUpdateStatementQuery();

    public abstract String getDeleteStatementQuery();

    public abstract void loadFromCursor(FlowCursor cursor, T model);

    public abstract Property getProperty(String columnName);

    /** Takes the row id that SQLite gave an inserted row, for tables with an auto-increment key. */
    protected void updateAutoIncrement(T model, long id) {
    }

    private DatabaseWrapper database() {
        return databaseDefinition.getWritableDatabase();
    }

    public boolean exists(T model) {
        return exists(model, database());
    }

    /** Updates the row with the model's primary key, or inserts one if there is none. */
    public boolean save(T model) {
        DatabaseWrapper database = database();
        // When the row exists but the update changes no row, this returns false and inserts
        // nothing, whereas DBFlow 4's save then falls back to an insert and, on success, also
        // reports a SAVE action, which this stub's Action enum lacks.
        return exists(model, database) ? run(database, getUpdateStatementQuery(), model, BaseModel.Action.UPDATE)
                : insert(database, model) != -1;
    }

    public long insert(T model) {
        return insert(database(), model);
    }

    private long insert(DatabaseWrapper database, T model) {
        DatabaseStatement statement = database.compileStatement(getCompiledStatementQuery());
        long id;
        try {
            bindToInsertStatement(statement, model, 0);
            id = statement.executeInsert();
        } finally {
            statement.close();
        }
        if (id != -1) {
            updateAutoIncrement(model, id);
            DirectModelNotifier.get().notifyModelChanged(getModelClass(), model, BaseModel.Action.INSERT);
        }
        return id;
    }

    public boolean update(T model) {
        return run(database(), getUpdateStatementQuery(), model, BaseModel.Action.UPDATE);
    }

    public boolean delete(T model) {
        return run(database(), getDeleteStatementQuery(), model, BaseModel.Action.DELETE);
    }

    private boolean run(DatabaseWrapper database, String sql, T model, BaseModel.Action action) {
        DatabaseStatement statement = database.compileStatement(sql);
        int rows;
        try {
            if (action == BaseModel.Action.UPDATE) {
                bindToUpdateStatement(statement, model);
            } else {
                bindToDeleteStatement(statement, model);
            }
            rows = statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
        if (rows > 0) {
            DirectModelNotifier.get().notifyModelChanged(getModelClass(), model, action);
        }
        return rows > 0;
    }
}
