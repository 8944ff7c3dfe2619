// Stand-in for DBFlow 4's IProperty: a column as it is written in SQL.
package com.raizlabs.android.dbflow.sql.language.property;

public interface IProperty {

    String getQuery();
}
