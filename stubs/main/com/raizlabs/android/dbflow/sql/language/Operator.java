// Stand-in for DBFlow 4's Operator: column, comparison and value (bound as a parameter).
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public class Operator<T> implements SQLOperator {

    private final String column;
    private final String operation;
    private final T value;

    public Operator(String column, String operation, T value) {
        this.column = column;
        this.operation = operation;
        this.value = value;
    }

    String columnName() {
        return column;
    }

    T value() {
        return value;
    }

    @Override
    public void appendConditionToQuery(StringBuilder sql, List<Object> args) {
        sql.append(column);
        if (value == null) {
            sql.append("=".equals(operation) ? " IS NULL" : " IS NOT NULL");
        } else {
            sql.append(operation).append('?');
            args.add(value);
        }
    }
}
