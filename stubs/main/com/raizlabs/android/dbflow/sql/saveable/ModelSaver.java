// Stand-in for DBFlow 4's ModelSaver: the type a ModelAdapter names as its saver (nothing here saves models).
package com.raizlabs.android.dbflow.sql.saveable;

/**
 * Empty here, unlike DBFlow's ModelSaver, which saves, inserts, updates and deletes models.
 */
public class ModelSaver<T> {
}
