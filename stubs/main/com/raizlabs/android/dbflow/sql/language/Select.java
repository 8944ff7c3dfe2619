// Stand-in for DBFlow 4's Select (also serves DELETE): the head of a statement before its table.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.Collections;

public class Select {

    private final String head;

    Select(String head) {
        this.head = head;
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>(table, head + " FROM " + FlowManager.getModelAdapter(table).getTableName(),
                Collections.emptyList());
    }
}
