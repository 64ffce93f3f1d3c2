package com.raizlabs.android.dbflow.sql.language.property;

// Stand-in for DBFlow 4, written for this project: a column of a table.

public interface IProperty {

    /** The column name in backticks. */
    String getQuery();
}
