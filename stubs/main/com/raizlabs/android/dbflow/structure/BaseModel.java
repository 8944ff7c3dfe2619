// Stand-in for DBFlow 4's BaseModel: base class of the app's table models (rows are written with SQLite.*).
package com.raizlabs.android.dbflow.structure;

/**
 * Empty here; DBFlow's BaseModel has save, insert, update and delete.
 */
public class BaseModel {
}
