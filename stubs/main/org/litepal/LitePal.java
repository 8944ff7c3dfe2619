// Stand-in for LitePal (org.litepal.LitePal): models of assets/litepal.xml kept in SQLite, tables made by reflection.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class LitePal {

    private static Context context;
    private static SQLiteDatabase database;

    public static void initialize(Context context) {
        LitePal.context = context;
        // a new application opens the database in its own data folder on first use
        database = null;
    }

    /** conditions: a WHERE clause with ? placeholders, then its values. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return find(modelClass, new String[0]);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return getDatabase().delete(table(modelClass), clause(conditions), values(conditions));
    }

    public static boolean isExist(Class<?> modelClass, String... conditions) {
        return DatabaseUtils.queryNumEntries(getDatabase(), table(modelClass), clause(conditions), values(conditions)) > 0;
    }

    static <T> List<T> find(Class<T> modelClass, String[] conditions) {
        List<T> models = new ArrayList<>();
        try (Cursor cursor = getDatabase().query(table(modelClass), null, clause(conditions), values(conditions),
                null, null, "id")) {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                ((LitePalSupport) model).baseObjId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                for (Field field : columns(modelClass)) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index == -1 || cursor.isNull(index)) {
                        continue;
                    }
                    Class<?> type = field.getType();
                    if (type == String.class) {
                        field.set(model, cursor.getString(index));
                    } else if (type == long.class || type == Long.class) {
                        field.set(model, cursor.getLong(index));
                    } else if (type == int.class || type == Integer.class) {
                        field.set(model, cursor.getInt(index));
                    } else {
                        field.set(model, cursor.getInt(index) != 0);
                    }
                }
                models.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read " + modelClass.getName(), e);
        }
        return models;
    }

    static ContentValues toValues(LitePalSupport model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(model.getClass())) {
                Object value = field.get(model);
                if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value ? 1L : 0L);
                } else if (value instanceof Number) {
                    values.put(field.getName(), ((Number) value).longValue());
                } else {
                    values.put(field.getName(), (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    static String table(Class<?> modelClass) {
        return modelClass.getSimpleName();
    }

    /** The stored fields: non-static, non-transient String, long, int and boolean fields. */
    static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Class<?> type = field.getType();
                // Only String, long, int and boolean fields and their boxed forms are stored,
                // where LitePal also maps float, double, char, Date and other types.
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && (type == String.class
                        || type == long.class || type == Long.class || type == int.class || type == Integer.class
                        || type == boolean.class || type == Boolean.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static String clause(String[] conditions) {
        return conditions.length == 0 ? null : conditions[0];
    }

    private static String[] values(String[] conditions) {
        if (conditions.length < 2) {
            return null;
        }
        String[] values = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, values, 0, values.length);
        return values;
    }

    /** Opens the database that litepal.xml names on first use and creates the mapped classes' tables. */
    static synchronized SQLiteDatabase getDatabase() {
        if (database != null) {
            return database;
        }
        if (context == null) {
            throw new IllegalStateException("LitePal.initialize was not called");
        }
        String name = null;
        int version = 1;
        List<String> mapped = new ArrayList<>();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("dbname".equals(parser.getName())) {
                    name = parser.getAttributeValue(null, "value");
                } else if ("version".equals(parser.getName())) {
                    version = Integer.parseInt(parser.getAttributeValue(null, "value"));
                } else if ("mapping".equals(parser.getName())) {
                    mapped.add(parser.getAttributeValue(null, "class"));
                }
            }
            SQLiteDatabase db = context.openOrCreateDatabase(name + ".db", Context.MODE_PRIVATE, null);
            if (db.getVersion() < version) {
                for (String className : mapped) {
                    // On a version rise the stub only creates missing tables, so existing tables
                    // keep their old columns, whereas LitePal upgrades them to match the models by
                    // adding and dropping columns.
                    StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                            .append(table(Class.forName(className))).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
                    for (Field field : columns(Class.forName(className))) {
                        sql.append(", ").append(field.getName()).append(field.getType() == String.class ? " TEXT" : " INTEGER");
                    }
                    db.execSQL(sql.append(')').toString());
                }
                db.setVersion(version);
            }
            database = db;
        } catch (Exception e) {
            throw new IllegalStateException("cannot open the database of litepal.xml", e);
        }
        return database;
    }
}
