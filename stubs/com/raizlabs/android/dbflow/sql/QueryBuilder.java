package com.raizlabs.android.dbflow.sql;

// Stand-in for DBFlow 4, written for this project: quoting of column and table names.

public class QueryBuilder {

    /** Wraps name in backticks unless it already is. */
    public static String quoteIfNeeded(String name) {
        if (name != null && !(name.startsWith("`") && name.endsWith("`"))) {
            return "`" + name + "`";
        }
        return name;
    }
}
