package com.raizlabs.android.dbflow.sql.language;

// Stand-in for DBFlow 4, written for this project: deletes the rows of a table that match all
// the conditions (all rows without any).

public class Delete {

    public static <T> void table(Class<T> table, SQLOperator... conditions) {
        SQLite.delete(table).where(conditions).execute();
    }
}
