// Stand-in for DBFlow 4's Insert: INSERT of the given columns, values bound as parameters.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.util.Arrays;

public class Insert<T> {

    private final Class<T> table;
    private IProperty[] columns = new IProperty[0];
    private Object[] values = new Object[0];

    Insert(Class<T> table) {
        this.table = table;
    }

    public Insert<T> columns(IProperty... columns) {
        this.columns = columns;
        return this;
    }

    public Insert<T> values(Object... values) {
        this.values = values;
        return this;
    }

    /** Returns the new row id. */
    public long executeInsert() {
        StringBuilder sql = new StringBuilder("INSERT INTO ")
                .append(FlowManager.getModelAdapter(table).getTableName()).append('(');
        for (int i = 0; i < columns.length; i++) {
            sql.append(i > 0 ? "," : "").append(columns[i].getQuery());
        }
        sql.append(") VALUES (");
        for (int i = 0; i < values.length; i++) {
            sql.append(i > 0 ? ",?" : "?");
        }
        sql.append(')');
        return FlowManager.getWritableDatabaseForTable(table).executeInsert(sql.toString(), Arrays.asList(values));
    }
}
