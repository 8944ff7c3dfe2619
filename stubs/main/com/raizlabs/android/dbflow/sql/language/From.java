// Stand-in for DBFlow 4's From/Set: a statement up to its WHERE clause, with its bound values.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public class From<T> {

    private final Class<T> table;
    private final String head;
    private final List<Object> args;

    From(Class<T> table, String head, List<Object> args) {
        this.table = table;
        this.head = head;
        this.args = args;
    }

    public Where<T> where(SQLOperator... conditions) {
        return new Where<>(table, head, args, conditions);
    }
}
