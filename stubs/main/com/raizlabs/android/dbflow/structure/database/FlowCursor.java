// Stand-in for DBFlow 4's FlowCursor: a cursor read by column name, with defaults for missing or NULL.
package com.raizlabs.android.dbflow.structure.database;

import android.database.Cursor;
import android.database.CursorWrapper;

public class FlowCursor extends CursorWrapper {

    public FlowCursor(Cursor cursor) {
        super(cursor);
    }

    public long getLongOrDefault(String column) {
        int index = getColumnIndex(column);
        return index == -1 || isNull(index) ? 0 : getLong(index);
    }

    public int getIntOrDefault(String column) {
        int index = getColumnIndex(column);
        return index == -1 || isNull(index) ? 0 : getInt(index);
    }

    public String getStringOrDefault(String column) {
        int index = getColumnIndex(column);
        return index == -1 || isNull(index) ? null : getString(index);
    }

    public boolean getBoolean(int index) {
        return getInt(index) == 1;
    }
}
