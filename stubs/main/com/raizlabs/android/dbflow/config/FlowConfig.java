// Stand-in for DBFlow 4's FlowConfig: the databases to register and where their files live.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FlowConfig {

    private final Context context;
    private final boolean openDatabasesOnInit;
    private final List<DatabaseDefinition> databases = new ArrayList<>();

    public FlowConfig(Context context, boolean openDatabasesOnInit) {
        this.context = context;
        this.openDatabasesOnInit = openDatabasesOnInit;
    }

    protected void addDatabase(DatabaseDefinition database) {
        databases.add(database);
    }

    public List<DatabaseDefinition> getDatabases() {
        return databases;
    }

    public boolean openDatabasesOnInit() {
        return openDatabasesOnInit;
    }

    /** The file of the named database: the app's databases folder unless a subclass says otherwise. */
    public File getDatabaseFile(String databaseName) {
        return context.getDatabasePath(databaseName + ".db");
    }
}
