// Stand-in for DBFlow 4's Update: UPDATE ... SET of the given column values.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.ArrayList;
import java.util.List;

public class Update<T> {

    private final Class<T> table;

    Update(Class<T> table) {
        this.table = table;
    }

    public From<T> set(Operator<?>... values) {
        StringBuilder sql = new StringBuilder("UPDATE ")
                .append(FlowManager.getModelAdapter(table).getTableName()).append(" SET ");
        List<Object> args = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            sql.append(i > 0 ? "," : "").append(values[i].columnName()).append("=?");
            args.add(values[i].value());
        }
        return new From<>(table, sql.toString(), args);
    }
}
