// Stand-in for DBFlow 4's Where: runs the finished statement with its values bound as parameters.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.queriable.AsyncQuery;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

public class Where<T> {

    private final Class<T> table;
    private final String sql;
    private final List<Object> args;

    Where(Class<T> table, String head, List<Object> headArgs, SQLOperator... conditions) {
        this.table = table;
        StringBuilder sql = new StringBuilder(head);
        args = new ArrayList<>(headArgs);
        if (conditions.length > 0) {
            OperatorGroup group = OperatorGroup.clause();
            for (SQLOperator condition : conditions) {
                group.and(condition);
            }
            sql.append(" WHERE ");
            group.appendConditionToQuery(sql, args);
        }
        this.sql = sql.toString();
    }

    public List<T> queryList() {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(table);
        List<T> models = new ArrayList<>();
        try (FlowCursor cursor = FlowManager.getWritableDatabaseForTable(table).rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                models.add(model);
            }
        }
        return models;
    }

    public boolean hasData(DatabaseWrapper database) {
        try (FlowCursor cursor = database.rawQuery(sql, args)) {
            return cursor.moveToFirst() && (!sql.startsWith("SELECT COUNT(*)") || cursor.getLong(0) > 0);
        }
    }

    public void execute() {
        FlowManager.getWritableDatabaseForTable(table).execSQL(sql, args);
    }

    public AsyncQuery async() {
        return new AsyncQuery(this::execute);
    }
}
