// Stand-in for DBFlow 4's QueryBuilder: only the quoting of column names.
package com.raizlabs.android.dbflow.sql;

public class QueryBuilder {

    public static String quoteIfNeeded(String name) {
        if (name == null || name.startsWith("`")) {
            return name;
        }
        return "`" + name.replace("`", "``") + "`";
    }
}
