// Stand-in for DBFlow 4's DatabaseWrapper: runs SQL on an open SQLite database, values bound as parameters.
package com.raizlabs.android.dbflow.structure.database;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.config.FlowLog;

import java.util.List;

public class DatabaseWrapper {

    private final SQLiteDatabase database;

    public DatabaseWrapper(SQLiteDatabase database) {
        this.database = database;
    }

    public FlowCursor rawQuery(String sql, List<Object> args) {
        FlowLog.log(FlowLog.Level.D, sql + " " + args);
        String[] values = new String[args.size()];
        for (int i = 0; i < values.length; i++) {
            Object value = args.get(i);
            values[i] = value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value);
        }
        return new FlowCursor(database.rawQuery(sql, values));
    }

    /** Runs an UPDATE or DELETE; returns the number of rows changed. */
    public int execSQL(String sql, List<Object> args) {
        try (SQLiteStatement statement = compile(sql, args)) {
            return statement.executeUpdateDelete();
        }
    }

    /** Runs an INSERT; returns the new row id. */
    public long executeInsert(String sql, List<Object> args) {
        try (SQLiteStatement statement = compile(sql, args)) {
            return statement.executeInsert();
        }
    }

    private SQLiteStatement compile(String sql, List<Object> args) {
        FlowLog.log(FlowLog.Level.D, sql + " " + args);
        SQLiteStatement statement = database.compileStatement(sql);
        for (int i = 0; i < args.size(); i++) {
            DatabaseUtils.bindObjectToProgram(statement, i + 1, args.get(i));
        }
        return statement;
    }
}
