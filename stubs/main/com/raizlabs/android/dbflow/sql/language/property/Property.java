// Stand-in for DBFlow 4's Property: a typed column that makes conditions and SET values.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Operator;

public class Property<T> implements IProperty {

    private final String name;

    public Property(Class<?> table, String columnName) {
        // The table argument is ignored here, while DBFlow's Property keeps it and gives it back
        // from getTable().
        this.name = QueryBuilder.quoteIfNeeded(columnName);
    }

    public Operator<T> is(T value) {
        return new Operator<>(name, "=", value);
    }

    public Operator<T> eq(T value) {
        return is(value);
    }

    public Operator<T> isNot(T value) {
        return new Operator<>(name, "!=", value);
    }

    @Override
    public String getQuery() {
        return name;
    }
}
