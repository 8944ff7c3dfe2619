// Stand-in for DBFlow 4's DatabaseDefinition: one database, its model adapters, its open connection.
package com.raizlabs.android.dbflow.config;

import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public abstract class DatabaseDefinition {

    private final Map<Class<?>, ModelAdapter<?>> modelAdapters = new LinkedHashMap<>();
    private DatabaseWrapper database;

    public abstract String getDatabaseName();

    public abstract int getDatabaseVersion();

    protected void addModelAdapter(ModelAdapter<?> adapter) {
        modelAdapters.put(adapter.getModelClass(), adapter);
    }

    public Set<Class<?>> getModelClasses() {
        return modelAdapters.keySet();
    }

    @SuppressWarnings("unchecked")
    public <T> ModelAdapter<T> getModelAdapterForTable(Class<T> table) {
        return (ModelAdapter<T>) modelAdapters.get(table);
    }

    /** Opens the database file on first use and creates the tables when its version is older. */
    public synchronized DatabaseWrapper getWritableDatabase() {
        if (database == null) {
            File file = FlowManager.getConfig().getDatabaseFile(getDatabaseName());
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
            // Only the creation queries run on a version rise in this stub; DBFlow also runs the
            // database's migrations then.
            if (db.getVersion() < getDatabaseVersion()) {
                db.beginTransaction();
                try {
                    for (ModelAdapter<?> adapter : modelAdapters.values()) {
                        db.execSQL(adapter.getCreationQuery());
                    }
                    db.setVersion(getDatabaseVersion());
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            database = new DatabaseWrapper(db);
        }
        return database;
    }
}
