// Stand-in for DBFlow 4's SQLite: entry point of the query builders.
package com.raizlabs.android.dbflow.sql.language;

public class SQLite {

    public static Select select() {
        return new Select("SELECT *");
    }

    public static Select selectCountOf() {
        return new Select("SELECT COUNT(*)");
    }

    public static Select delete() {
        return new Select("DELETE");
    }

    public static <T> Insert<T> insert(Class<T> table) {
        return new Insert<>(table);
    }

    public static <T> Update<T> update(Class<T> table) {
        return new Update<>(table);
    }
}
