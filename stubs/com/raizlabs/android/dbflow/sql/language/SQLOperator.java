package com.raizlabs.android.dbflow.sql.language;

// Stand-in for DBFlow 4, written for this project: a condition of a WHERE clause.

import java.util.List;

public interface SQLOperator {

    /** Appends this condition to sql, with each value as a '?' placeholder added to args. */
    void appendConditionToQuery(StringBuilder sql, List<Object> args);
}
