// Stand-in for LitePal's LitePalSupport: base of the models; save() writes the model's row.
package org.litepal;

import android.content.ContentValues;

public class LitePalSupport {

    /** Row id, 0 until saved. */
    transient long baseObjId;

    /** Inserts the row, or updates it once saved; false when the database refuses it. */
    public boolean save() {
        // Database errors throw here; LitePal's save returns false.
        ContentValues values = LitePal.toValues(this);
        String table = LitePal.table(getClass());
        if (baseObjId > 0) {
            return LitePal.getDatabase().update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0;
        }
        long id = LitePal.getDatabase().insert(table, null, values);
        if (id == -1) {
            return false;
        }
        baseObjId = id;
        return true;
    }
}
