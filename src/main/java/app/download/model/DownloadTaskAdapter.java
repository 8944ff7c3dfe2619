/*
 * Maps DownloadTask objects to rows of the SQLite table DownloadTask through DBFlow's ModelAdapter
 * contract. Static Property objects name each column and feed queries, and getProperty looks them
 * up by column name. The bind methods copy model getters into prepared statements or
 * ContentValues, in the placeholder order of the matching SQL string. loadFromCursor copies a row
 * back through the setters. Rows are keyed by the auto-increment id: inserts omit it, and
 * AutoIncrementModelSaver writes the generated value back with updateAutoIncrement.
 */
package app.download.model;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * This is used to convert between a {@link DownloadTask} and a database column.
 */
public final class DownloadTaskAdapter extends ModelAdapter<DownloadTask> {

    /**
     * Primary key property; getPrimaryConditionClause, the delete and update statements all match
     * on it.
     */
    public static final Property<Long> idColumn = new Property<Long>(DownloadTask.class, "id");

    public static final Property<Long> taskIdColumn = new Property<Long>(DownloadTask.class, "taskId");

    public static final Property<String> urlColumn = new Property<String>(DownloadTask.class, "url");

    public static final Property<String> torrentPathColumn = new Property<String>(DownloadTask.class, "torrentPath");

    public static final Property<String> savePathColumn = new Property<String>(DownloadTask.class, "savePath");

    public static final Property<String> nameColumn = new Property<String>(DownloadTask.class, "name");

    public static final Property<Integer> statusColumn = new Property<Integer>(DownloadTask.class, "status");

    public static final Property<Integer> fileIndexColumn = new Property<Integer>(DownloadTask.class, "fileIndex");

    public static final Property<Long> fileSizeColumn = new Property<Long>(DownloadTask.class, "fileSize");

    public static final Property<Long> downSizeColumn = new Property<Long>(DownloadTask.class, "downSize");

    public static final Property<Integer> progressColumn = new Property<Integer>(DownloadTask.class, "progress");

    public static final Property<Integer> downloadEngineColumn = new Property<Integer>(DownloadTask.class, "downloadEngine");

    public static final Property<Boolean> coerceCompleteColumn = new Property<Boolean>(DownloadTask.class, "isCoerceComplete");
    /**
     * The field completedTime is stored in a column spelled "conpletedTime". getProperty, every
     * SQL string, bindToInsertValues and loadFromCursor all use that spelling, so renaming it in
     * one place alone breaks the mapping.
     */
    public static final Property<String> completedTimeColumn = new Property<String>(DownloadTask.class, "conpletedTime");

    /**
     * Order matches the column list of getCompiledStatementQuery, id first.
     */
    public static final IProperty[] allColumns = new IProperty[]{idColumn, taskIdColumn, urlColumn, torrentPathColumn, savePathColumn, nameColumn, statusColumn, fileIndexColumn, fileSizeColumn, downSizeColumn, progressColumn, downloadEngineColumn, coerceCompleteColumn, completedTimeColumn};

    public DownloadTaskAdapter(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Property getProperty(String columnName) {
        // Wraps a bare name in backticks, so both "url" and "`url`" reach the same case below.
        columnName = QueryBuilder.quoteIfNeeded(columnName);
        switch (columnName) {
            case "`id`": {
                return idColumn;
            }
            case "`taskId`": {
                return taskIdColumn;
            }
            case "`url`": {
                return urlColumn;
            }
            case "`torrentPath`": {
                return torrentPathColumn;
            }
            case "`savePath`": {
                return savePathColumn;
            }
            case "`name`": {
                return nameColumn;
            }
            case "`status`": {
                return statusColumn;
            }
            case "`fileIndex`": {
                return fileIndexColumn;
            }
            case "`fileSize`": {
                return fileSizeColumn;
            }
            case "`downSize`": {
                return downSizeColumn;
            }
            case "`progress`": {
                return progressColumn;
            }
            case "`downloadEngine`": {
                return downloadEngineColumn;
            }
            case "`isCoerceComplete`":
                return coerceCompleteColumn;
            case "`conpletedTime`":
                return completedTimeColumn;
            default: {
                // Any name outside the fourteen columns, including the unmapped fileCount,
                // finished and selected fields, ends here.
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
            }
        }
    }

    @Override
    public final String getTableName() {
        return "`DownloadTask`";
    }

    @Override
    public final Class<DownloadTask> getModelClass() {
        return DownloadTask.class;
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return allColumns;
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement sqLiteStatement, DownloadTask model, int start) {
        sqLiteStatement.bindLong(1 + start, model.getTaskId());
        sqLiteStatement.bindStringOrNull(2 + start, model.getUrl());
        sqLiteStatement.bindStringOrNull(3 + start, model.getTorrentPath());
        sqLiteStatement.bindStringOrNull(4 + start, model.getSavePath());
        // Binds getName, which is the decoded text while AppSettings.smartDownloadEnabled is on.
        sqLiteStatement.bindStringOrNull(5 + start, model.getName());
        // Stores getStatusCode, so a task with taskId 0 and an ordinary status such as 1 is saved
        // as 0.
        sqLiteStatement.bindLong(6 + start, model.getStatusCode());
        sqLiteStatement.bindLong(7 + start, model.getFileIndex());
        sqLiteStatement.bindLong(8 + start, model.getFileSize());
        sqLiteStatement.bindLong(9 + start, model.getDownSize());
        sqLiteStatement.bindLong(10 + start, model.getProgress());
        sqLiteStatement.bindLong(11 + start, model.getDownloadEngine());
        // SQLite has no boolean type, so the flag is stored as 1 or 0; loadFromCursor reads it
        // back with getBoolean.
        sqLiteStatement.bindLong(12 + start, model.isCoerceComplete() ? 1 : 0);
        sqLiteStatement.bindStringOrNull(13 + start, model.getCompletedTime());
    }

    @Override
    public final void bindToContentValues(ContentValues contentValues, DownloadTask model) {
        // Insert values plus the id column, for writes that address an existing row.
        bindToInsertValues(contentValues, model);
        contentValues.put("`id`", model.getId());
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement sqLiteStatement, DownloadTask model) {
        sqLiteStatement.bindLong(1, model.getId());
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement sqLiteStatement, DownloadTask model) {
        // id appears twice: ?1 sets the column and ?15 fills the WHERE clause of
        // getUpdateStatementQuery, so a row keeps its own key.
        sqLiteStatement.bindLong(1, model.getId());
        sqLiteStatement.bindLong(2, model.getTaskId());
        sqLiteStatement.bindStringOrNull(3, model.getUrl());
        sqLiteStatement.bindStringOrNull(4, model.getTorrentPath());
        sqLiteStatement.bindStringOrNull(5, model.getSavePath());
        sqLiteStatement.bindStringOrNull(6, model.getName());
        sqLiteStatement.bindLong(7, model.getStatusCode());
        sqLiteStatement.bindLong(8, model.getFileIndex());
        sqLiteStatement.bindLong(9, model.getFileSize());
        sqLiteStatement.bindLong(10, model.getDownSize());
        sqLiteStatement.bindLong(11, model.getProgress());
        sqLiteStatement.bindLong(12, model.getDownloadEngine());
        sqLiteStatement.bindLong(13, model.isCoerceComplete() ? 1 : 0);
        sqLiteStatement.bindStringOrNull(14, model.getCompletedTime());
        sqLiteStatement.bindLong(15, model.getId());
    }

    @Override
    public final void bindToInsertValues(ContentValues values, DownloadTask model) {
        values.put("`taskId`", model.getTaskId());
        values.put("`url`", model.getUrl());
        values.put("`torrentPath`", model.getTorrentPath());
        values.put("`savePath`", model.getSavePath());
        values.put("`name`", model.getName());
        values.put("`status`", model.getStatusCode());
        values.put("`fileIndex`", model.getFileIndex());
        values.put("`fileSize`", model.getFileSize());
        values.put("`downSize`", model.getDownSize());
        values.put("`progress`", model.getProgress());
        values.put("`downloadEngine`", model.getDownloadEngine());
        values.put("`isCoerceComplete`", model.isCoerceComplete() ? 1 : 0);
        values.put("`conpletedTime`", model.getCompletedTime());
    }

    @Override
    public final void bindToStatement(DatabaseStatement sqLiteStatement, DownloadTask model) {
        // Fills ?1 with id, then the other thirteen values on ?2 to ?14 via the start offset of 1.
        sqLiteStatement.bindLong(1, model.getId());
        bindToInsertStatement(sqLiteStatement, model, 1);
    }

    @Override
    public final boolean exists(DownloadTask model, DatabaseWrapper wrapper) {
        // A model with id 0 or below counts as absent without running any query; otherwise a count
        // query on the id clause decides.
        return model.getId() > 0 && SQLite.selectCountOf()
                .from(DownloadTask.class).where(getPrimaryConditionClause(model))
                .hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(DownloadTask model) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(idColumn.eq(model.getId()));
        return clause;
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `DownloadTask`(`id`,`taskId`,`url`,`torrentPath`,`savePath`,`name`,`status`,`fileIndex`,`fileSize`,`downSize`,`progress`,`downloadEngine`,`isCoerceComplete`,`conpletedTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `DownloadTask`(`taskId`,`url`,`torrentPath`,`savePath`,`name`,`status`,`fileIndex`,`fileSize`,`downSize`,`progress`,`downloadEngine`,`isCoerceComplete`,`conpletedTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void updateAutoIncrement(DownloadTask model, Number id) {
        // Receives the row id generated by SQLite after an insert.
        model.setId(id.longValue());
    }

    @Override
    public final Number getAutoIncrementingId(DownloadTask model) {
        return model.getId();
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    @Override
    public final String getCreationQuery() {
        // id is INTEGER PRIMARY KEY AUTOINCREMENT, which is why the insert query leaves it out. IF
        // NOT EXISTS makes repeated calls harmless.
        return "CREATE TABLE IF NOT EXISTS `DownloadTask`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `taskId` INTEGER, " +
                "`url` TEXT, `torrentPath` TEXT, `savePath` TEXT, `name` TEXT, `status` INTEGER, `fileIndex` INTEGER, " +
                "`fileSize` INTEGER, `downSize` INTEGER, `progress` INTEGER, `downloadEngine` INTEGER, `isCoerceComplete` INTEGER, `conpletedTime` TEXT)";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `DownloadTask` WHERE `id`=?";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `DownloadTask` SET `id`=?,`taskId`=?,`url`=?,`torrentPath`=?,`savePath`=?,`name`=?,`status`=?,`fileIndex`=?,`fileSize`=?,`downSize`=?,`progress`=?,`downloadEngine`=?,`isCoerceComplete`=?,`conpletedTime`=? WHERE `id`=?";
    }

    @Override
    public final ModelSaver<DownloadTask> createSingleModelSaver() {
        // This saver reads and writes ids through getAutoIncrementingId and updateAutoIncrement.
        return new AutoIncrementModelSaver<DownloadTask>();
    }

    @Override
    public final DownloadTask newInstance() {
        return new DownloadTask();
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, DownloadTask model) {
        // DBFlow's OrDefault getters give 0, or null for strings, when a column is missing or
        // null, so a row without fileIndex loads 0 rather than the field's -1 default.
        model.setId(cursor.getLongOrDefault("id"));
        model.setTaskId(cursor.getLongOrDefault("taskId"));
        model.setUrl(cursor.getStringOrDefault("url"));
        model.setTorrentPath(cursor.getStringOrDefault("torrentPath"));
        model.setSavePath(cursor.getStringOrDefault("savePath"));
        // The stored text goes straight into the name field; getName decodes it later only if
        // AppSettings.smartDownloadEnabled is on.
        model.setName(cursor.getStringOrDefault("name"));
        model.setStatus(cursor.getIntOrDefault("status"));
        model.setFileIndex(cursor.getIntOrDefault("fileIndex"));
        model.setFileSize(cursor.getLongOrDefault("fileSize"));
        model.setDownSize(cursor.getLongOrDefault("downSize"));
        model.setProgress(cursor.getIntOrDefault("progress"));
        model.setDownloadEngine(cursor.getIntOrDefault("downloadEngine"));
        int index = -1;
        // getColumnIndex returns -1 when the column is absent from the cursor, so older result
        // sets without it load false.
        if ((index = cursor.getColumnIndex("isCoerceComplete")) != -1 && !cursor.isNull(index)) {
            model.setCoerceComplete(cursor.getBoolean(index));
        } else {
            model.setCoerceComplete(false);
        }
        model.setCompletedTime(cursor.getStringOrDefault("conpletedTime"));
    }
}
