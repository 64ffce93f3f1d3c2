package com.raizlabs.android.dbflow.sql.migration;

// Stand-in for DBFlow 4, written for this project: sets columns of every row of the model's
// table. Each operator given to set() is one assignment: eq(v) sets v, isNull() sets NULL.

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Operator;
import com.raizlabs.android.dbflow.sql.language.SQLOperator;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * DBFlow 4's UpdateTableMigration also offers where() to limit which rows the assignments reach,
 * while this stub has no such method.
 */
public class UpdateTableMigration<T> extends BaseMigration {
    private final Class<T> table;
    private final List<SQLOperator> assignments = new ArrayList<>();

    public UpdateTableMigration(Class<T> table) {
        this.table = table;
    }

    public UpdateTableMigration<T> set(SQLOperator... conditions) {
        assignments.addAll(Arrays.asList(conditions));
        return this;
    }

    @Override
    public void migrate(DatabaseWrapper database) {
        StringBuilder sql = new StringBuilder("UPDATE ")
                .append(FlowManager.getModelAdapter(table).getTableName()).append(" SET ");
        List<Object> args = new ArrayList<>();
        for (int i = 0; i < assignments.size(); i++) {
            sql.append(i == 0 ? "" : ",");
            ((Operator) assignments.get(i)).appendAssignment(sql, args);
        }
        DatabaseStatement statement = database.compileStatement(sql.toString());
        try {
            statement.bindAll(args);
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }
}
