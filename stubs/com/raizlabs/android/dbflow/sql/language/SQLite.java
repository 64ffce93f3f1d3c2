package com.raizlabs.android.dbflow.sql.language;

// Stand-in for DBFlow 4, written for this project: where the query chains start.

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class SQLite {

    public static Select select(IProperty... properties) {
        return new Select(properties);
    }

    /** SELECT COUNT(*), or COUNT of the given columns. */
    public static Select selectCountOf(IProperty... properties) {
        return new Select(properties).count();
    }

    public static <T> From<T> delete(Class<T> table) {
        return new From<>(null, table);
    }
}
