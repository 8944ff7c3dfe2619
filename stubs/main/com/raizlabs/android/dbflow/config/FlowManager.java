// Stand-in for DBFlow 4's FlowManager: finds the database and model adapter of a table.
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.HashMap;
import java.util.Map;

public final class FlowManager {

    private static FlowConfig config;
    private static final Map<Class<?>, DatabaseDefinition> databaseForTable = new HashMap<>();

    private FlowManager() {
    }

    public static synchronized void init(FlowConfig flowConfig) {
        config = flowConfig;
        // Databases come only from this config's list here, while DBFlow 4's FlowManager loads
        // them from the database holder its annotation processor generates.
        for (DatabaseDefinition database : flowConfig.getDatabases()) {
            for (Class<?> table : database.getModelClasses()) {
                databaseForTable.put(table, database);
            }
            if (flowConfig.openDatabasesOnInit()) {
                database.getWritableDatabase();
            }
        }
    }

    public static synchronized FlowConfig getConfig() {
        if (config == null) {
            throw new IllegalStateException("FlowManager.init was not called");
        }
        return config;
    }

    public static synchronized DatabaseDefinition getDatabaseForTable(Class<?> table) {
        DatabaseDefinition database = databaseForTable.get(table);
        if (database == null) {
            throw new IllegalStateException("No database holds " + table.getName() + "; was FlowManager.init called?");
        }
        return database;
    }

    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        return getDatabaseForTable(table).getModelAdapterForTable(table);
    }

    public static DatabaseWrapper getWritableDatabaseForTable(Class<?> table) {
        return getDatabaseForTable(table).getWritableDatabase();
    }
}
