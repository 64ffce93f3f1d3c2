package com.raizlabs.android.dbflow.sql.language;

// Stand-in for DBFlow 4, written for this project: builds the SQL of a SELECT or DELETE with its
// values as parameters, and runs it on the table's database.

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Only conditions and ORDER BY can be set in this stub: DBFlow's Where also has limit(), offset(),
 * groupBy() and having().
 */
public class Where<T> {
    private final From<T> from;
    private final OperatorGroup conditions = OperatorGroup.clause();
    private final StringBuilder orderBy = new StringBuilder();

    Where(From<T> from) {
        this.from = from;
    }

    public Where<T> and(SQLOperator condition) {
        conditions.and(condition);
        return this;
    }

    public Where<T> or(SQLOperator condition) {
        conditions.or(condition);
        return this;
    }

    public Where<T> orderBy(IProperty property, boolean ascending) {
        orderBy.append(orderBy.length() == 0 ? " ORDER BY " : ",")
                .append(property.getQuery()).append(ascending ? " ASC" : " DESC");
        return this;
    }

    private String toSQL(String head, List<Object> args) {
        StringBuilder sql = new StringBuilder(head).append(" FROM ")
                .append(FlowManager.getModelAdapter(from.table).getTableName());
        if (!conditions.isEmpty()) {
            sql.append(" WHERE ");
            conditions.appendConditionToQuery(sql, args);
        }
        return sql.append(orderBy).toString();
    }

    private DatabaseWrapper database() {
        return FlowManager.getDatabaseForTable(from.table).getWritableDatabase();
    }

    public List<T> queryList() {
        return query(database(), "");
    }

    public T querySingle() {
        List<T> list = query(database(), " LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    private List<T> query(DatabaseWrapper database, String limit) {
        List<Object> args = new ArrayList<>();
        String sql = toSQL(from.select.toSQL(), args) + limit;
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(from.table);
        List<T> models = new ArrayList<>();
        try (Cursor cursor = database.rawQuery(sql, args)) {
            FlowCursor flowCursor = FlowCursor.from(cursor);
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(flowCursor, model);
                models.add(model);
            }
        }
        return models;
    }

    public long count() {
        return count(database());
    }

    private long count(DatabaseWrapper database) {
        List<Object> args = new ArrayList<>();
        boolean counting = from.select != null && from.select.isCount();
        String sql = toSQL(counting ? from.select.toSQL() : "SELECT COUNT(*)", args);
        try (Cursor cursor = database.rawQuery(sql, args)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    public boolean hasData() {
        return count() > 0;
    }

    public boolean hasData(DatabaseWrapper database) {
        return count(database) > 0;
    }

    /** Runs a DELETE of the matching rows. */
    public void execute() {
        execute(database());
    }

    public void execute(DatabaseWrapper database) {
        List<Object> args = new ArrayList<>();
        // Always a DELETE, whatever Select began the chain: in this stub
        // select().from(X).where(c).execute() deletes X's rows matching c, while DBFlow's
        // execute() runs that SELECT instead.
        String sql = toSQL("DELETE", args);
        DatabaseStatement statement = database.compileStatement(sql);
        try {
            statement.bindAll(args);
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }
}
