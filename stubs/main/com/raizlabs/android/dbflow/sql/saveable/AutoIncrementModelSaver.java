// Stand-in for DBFlow 4's AutoIncrementModelSaver: the saver type of tables with an autoincrement id.
package com.raizlabs.android.dbflow.sql.saveable;

public class AutoIncrementModelSaver<T> extends ModelSaver<T> {
}
