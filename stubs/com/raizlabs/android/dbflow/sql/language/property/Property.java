package com.raizlabs.android.dbflow.sql.language.property;

// Stand-in for DBFlow 4, written for this project: a typed column whose methods make the
// conditions of queries.

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Operator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This stub has only eq/is, notEq, isNull, isNotNull, greaterThanOrEq, lessThan and
 * in(Collection): DBFlow's Property also has greaterThan, lessThanOrEq, like, between and notIn,
 * among others.
 */
public class Property<T> implements IProperty {
    private final Class<?> table;
    private final String column;

    public Property(Class<?> table, String columnName) {
        this.table = table;
        this.column = QueryBuilder.quoteIfNeeded(columnName);
    }

    public Class<?> getTable() {
        return table;
    }

    @Override
    public String getQuery() {
        return column;
    }

    /** The value as stored in the column; a converted property converts it first. */
    protected Object toDB(T value) {
        return value;
    }

    public Operator eq(T value) {
        return Operator.compare(column, "=", toDB(value));
    }

    public Operator is(T value) {
        return eq(value);
    }

    public Operator notEq(T value) {
        return Operator.compare(column, "!=", toDB(value));
    }

    public Operator isNull() {
        return Operator.unary(column, "IS NULL");
    }

    public Operator isNotNull() {
        return Operator.unary(column, "IS NOT NULL");
    }

    public Operator greaterThanOrEq(T value) {
        return Operator.compare(column, ">=", toDB(value));
    }

    public Operator lessThan(T value) {
        return Operator.compare(column, "<", toDB(value));
    }

    public Operator in(Collection<T> values) {
        List<Object> converted = new ArrayList<>();
        for (T value : values) {
            converted.add(toDB(value));
        }
        return Operator.in(column, converted);
    }
}
