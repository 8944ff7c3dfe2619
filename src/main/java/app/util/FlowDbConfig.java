/*
 * Configures DBFlow with one database, "download", holding the DownloadTask table, and stores its
 * file in the folder passed to the constructor. The constructor registers the database definition,
 * and DBFlow later calls getDatabaseFile to find where that database lives.
 */
package app.util;

import android.content.Context;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowConfig;

import java.io.File;

import app.download.model.DownloadTaskAdapter;

/**
 * DBFlow configuration of the app: the download database, kept as a file in the given folder.
 */
public class FlowDbConfig extends FlowConfig {

    /**
     * Folder for every database file this config resolves; fixed at construction.
     */
    private final File databaseDir;

    public FlowDbConfig(Context context, File databaseDir, boolean openDatabasesOnInit) {
        super(context, openDatabasesOnInit);
        this.databaseDir = databaseDir;
        addDatabase(new DownloadDatabase());
    }

    @Override
    public File getDatabaseFile(String databaseName) {
        // A name maps to "<name>.db" in databaseDir, so "download" resolves to
        // databaseDir/download.db.
        return new File(databaseDir, databaseName + ".db");
    }

    /** The database holding the DownloadTask table. */
    public static class DownloadDatabase extends DatabaseDefinition {

        public DownloadDatabase() {
            // The adapter receives this definition, which ties the DownloadTask table to this
            // database.
            addModelAdapter(new DownloadTaskAdapter(this));
        }

        @Override
        public String getDatabaseName() {
            return "download";
        }

        @Override
        public int getDatabaseVersion() {
            return 1;
        }
    }
}
