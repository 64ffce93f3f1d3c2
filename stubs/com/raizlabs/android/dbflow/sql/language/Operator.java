package com.raizlabs.android.dbflow.sql.language;

// Stand-in for DBFlow 4, written for this project: one comparison of a column with a value,
// made by the Property methods. In an UPDATE's SET list it is an assignment instead.

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Operator implements SQLOperator {
    private final String column;
    private final String operation;
    private final Object value;
    private final Collection<?> values;

    Operator(String column, String operation, Object value, Collection<?> values) {
        this.column = column;
        this.operation = operation;
        this.value = value;
        this.values = values;
    }

    /** Compares with a value; a null value turns = into IS NULL and != into IS NOT NULL. */
    public static Operator compare(String column, String operation, Object value) {
        if (value == null && "=".equals(operation)) {
            return new Operator(column, "IS NULL", null, null);
        } else if (value == null && "!=".equals(operation)) {
            return new Operator(column, "IS NOT NULL", null, null);
        }
        return new Operator(column, operation, toSQLValue(value), null);
    }

    public static Operator in(String column, Collection<?> values) {
        List<Object> list = new ArrayList<>();
        for (Object value : values) {
            list.add(toSQLValue(value));
        }
        return new Operator(column, "IN", null, list);
    }

    public static Operator unary(String column, String operation) {
        return new Operator(column, operation, null, null);
    }

    static Object toSQLValue(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        return value;
    }

    @Override
    public void appendConditionToQuery(StringBuilder sql, List<Object> args) {
        sql.append(column).append(' ').append(operation);
        if (values != null) {
            sql.append(" (");
            for (int i = 0; i < values.size(); i++) {
                sql.append(i == 0 ? "?" : ",?");
            }
            sql.append(')');
            args.addAll(values);
        } else if (!operation.startsWith("IS")) {
            sql.append(" ?");
            args.add(value);
        }
    }

    /** As an assignment of an UPDATE: = value, or IS NULL as = NULL. */
    public void appendAssignment(StringBuilder sql, List<Object> args) {
        sql.append(column).append('=');
        if ("IS NULL".equals(operation)) {
            sql.append("NULL");
        } else {
            sql.append('?');
            args.add(value);
        }
    }
}
