package com.raizlabs.android.dbflow.sql.language;

// Stand-in for DBFlow 4, written for this project: the column part of a SELECT.

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class Select {
    private final IProperty[] properties;
    private boolean distinct;
    private boolean count;

    public Select(IProperty... properties) {
        this.properties = properties;
    }

    Select count() {
        count = true;
        return this;
    }

    public Select distinct() {
        distinct = true;
        return this;
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>(this, table);
    }

    /** SELECT [DISTINCT] columns, or SELECT COUNT([DISTINCT] columns); no columns means *. */
    String toSQL() {
        StringBuilder columns = new StringBuilder(distinct ? "DISTINCT " : "");
        for (int i = 0; i < properties.length; i++) {
            columns.append(i == 0 ? "" : ",").append(properties[i].getQuery());
        }
        if (properties.length == 0) {
            columns.append('*');
        }
        return count ? "SELECT COUNT(" + columns + ")" : "SELECT " + columns;
    }

    boolean isCount() {
        return count;
    }
}
