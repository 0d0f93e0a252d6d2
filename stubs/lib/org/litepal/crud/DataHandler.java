// Stand-in for the LitePal library (not served): the SQLite work behind LitePal and LitePalSupport.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * One table per model class, named after the class, with an "id" primary key and one column per
 * non-static, non-transient field of a simple type (String TEXT; int, long, boolean INTEGER;
 * float, double REAL). Conditions are a where clause with ? placeholders followed by its arguments.
 */
public final class DataHandler {
    private static final String TAG = "LitePal";
    private static final String ID = "id";

    private static Context appContext;
    private static String dbName = "litepal";
    private static int version = 1;
    private static final List<String> mappings = new ArrayList<>();
    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> readyTables = new HashSet<>();
    private static final Map<Class<?>, Map<String, Field>> columnCache = new HashMap<>();

    private DataHandler() {
    }

    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        mappings.clear();
        readyTables.clear();
        if (helper != null) helper.close();
        helper = null;
        // When assets/litepal.xml is missing or cannot be parsed, this stub only logs a warning
        // and keeps the default name "litepal" and version 1, where LitePal throws instead. A
        // version or dbname from an earlier initialize call also survives a failed read, because
        // only the mappings, the ready tables and the helper are reset above.
        try (InputStream in = appContext.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                String value = parser.getAttributeValue(null, "value");
                if ("dbname".equals(parser.getName()) && value != null) {
                    dbName = value.trim();
                } else if ("version".equals(parser.getName()) && value != null) {
                    version = Integer.parseInt(value.trim());
                } else if ("mapping".equals(parser.getName())) {
                    mappings.add(parser.getAttributeValue(null, "class"));
                }
            }
        } catch (IOException | XmlPullParserException | NumberFormatException e) {
            Log.w(TAG, "assets/litepal.xml not read; tables are made as the models are used", e);
        }
    }

    public static boolean save(LitePalSupport model) {
        Class<?> cls = model.getClass();
        SQLiteDatabase db = database(cls);
        ContentValues values = values(model, false);
        if (model.baseObjId > 0) {
            return db.update(table(cls), values, ID + " = ?", new String[]{String.valueOf(model.baseObjId)}) > 0;
        }
        long id = db.insert(table(cls), ID, values);
        if (id == -1) return false;
        setId(model, id);
        return true;
    }

    public static int updateAll(LitePalSupport model, String... conditions) {
        Class<?> cls = model.getClass();
        ContentValues values = values(model, true);
        if (values.size() == 0) return 0;
        return database(cls).update(table(cls), values, where(conditions), args(conditions));
    }

    public static int update(Class<?> cls, ContentValues values, String... conditions) {
        return database(cls).update(table(cls), values, where(conditions), args(conditions));
    }

    public static int delete(Class<?> cls, String... conditions) {
        return database(cls).delete(table(cls), where(conditions), args(conditions));
    }

    public static int count(Class<?> cls, String[] conditions) {
        return (int) DatabaseUtils.queryNumEntries(database(cls), table(cls), where(conditions), args(conditions));
    }

    public static <T> List<T> find(Class<T> cls, String[] conditions, String orderBy) {
        Map<String, Field> columns = columns(cls);
        List<T> result = new ArrayList<>();
        try (Cursor cursor = database(cls).query(table(cls), null, where(conditions), args(conditions),
                null, null, orderBy)) {
            while (cursor.moveToNext()) {
                T model = newInstance(cls);
                if (model == null) throw new IllegalStateException(cls.getName() + " needs a no-argument constructor");
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    String name = cursor.getColumnName(i).toLowerCase(Locale.ROOT);
                    if (name.equals(ID)) {
                        if (model instanceof LitePalSupport) setId((LitePalSupport) model, cursor.getLong(i));
                        continue;
                    }
                    Field field = columns.get(name);
                    if (field != null) read(cursor, i, field, model);
                }
                result.add(model);
            }
        }
        return result;
    }

    private static String where(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    private static String table(Class<?> cls) {
        return cls.getSimpleName().toLowerCase(Locale.ROOT);
    }

    private static synchronized SQLiteDatabase database(Class<?> cls) {
        if (appContext == null) throw new IllegalStateException("LitePal.initialize(context) was not called");
        if (helper == null) {
            String name = dbName.endsWith(".db") ? dbName : dbName + ".db";
            helper = new SQLiteOpenHelper(appContext, name, null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                // Raising the version here does nothing beyond what ensureTable does on first use:
                // columns are only ever added, never dropped or retyped. LitePal's own upgrade
                // also removes columns and tables whose model fields or mappings are gone.
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // Missing tables and columns are added as the models are used.
                }
            };
            for (String mapping : mappings) {
                try {
                    ensureTable(helper.getWritableDatabase(), Class.forName(mapping));
                } catch (ClassNotFoundException e) {
                    Log.w(TAG, "litepal.xml maps a missing class " + mapping);
                }
            }
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        // Any class that reaches this point gets its table created on demand, mapped in
        // litepal.xml or not. LitePal builds tables only for mapped classes, so with LitePal an
        // unmapped model fails on its first query instead.
        ensureTable(db, cls);
        return db;
    }

    private static void ensureTable(SQLiteDatabase db, Class<?> cls) {
        if (readyTables.contains(cls)) return;
        String table = table(cls);
        db.execSQL("CREATE TABLE IF NOT EXISTS \"" + table + "\" (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT)");
        Set<String> existing = new HashSet<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null)) {
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(cursor.getColumnIndexOrThrow("name")).toLowerCase(Locale.ROOT));
            }
        }
        for (Map.Entry<String, Field> column : columns(cls).entrySet()) {
            if (!existing.contains(column.getKey())) {
                db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + column.getValue().getName() + "\" "
                        + sqlType(column.getValue().getType()));
            }
        }
        readyTables.add(cls);
    }

    /** Persisted fields by lower-case name; a field named id is the row id, not a column here. */
    private static synchronized Map<String, Field> columns(Class<?> cls) {
        Map<String, Field> columns = columnCache.get(cls);
        if (columns != null) return columns;
        columns = new HashMap<>();
        for (Class<?> c = cls; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                String key = field.getName().toLowerCase(Locale.ROOT);
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || sqlType(field.getType()) == null || key.equals(ID) || columns.containsKey(key)) {
                    continue;
                }
                field.setAccessible(true);
                columns.put(key, field);
            }
        }
        columnCache.put(cls, columns);
        return columns;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) return "TEXT";
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) return "INTEGER";
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) return "REAL";
        return null;
    }

    /** All fields, or with onlySet only those differing from a new instance's values. */
    private static ContentValues values(Object model, boolean onlySet) {
        // With onlySet a field is skipped when it equals that field on a freshly constructed
        // instance, so a field initialiser such as "int state = 1" counts as unset. LitePal
        // instead skips fields that hold Java defaults (0, false, null), and writes them only
        // after setToDefault. If there is no no-argument constructor, defaults is null and only
        // null fields are skipped.
        Object defaults = onlySet ? newInstance(model.getClass()) : null;
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(model.getClass()).values()) {
                Object value = field.get(model);
                if (onlySet && (defaults != null ? Objects.equals(value, field.get(defaults)) : value == null)) continue;
                String name = field.getName();
                if (value == null) values.putNull(name);
                else if (value instanceof String) values.put(name, (String) value);
                else if (value instanceof Boolean) values.put(name, (Boolean) value ? 1 : 0);
                else if (value instanceof Float || value instanceof Double) values.put(name, ((Number) value).doubleValue());
                else values.put(name, ((Number) value).longValue());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static void read(Cursor cursor, int index, Field field, Object model) {
        Class<?> type = field.getType();
        try {
            if (cursor.isNull(index)) {
                if (!type.isPrimitive()) field.set(model, null);
            } else if (type == String.class) field.set(model, cursor.getString(index));
            else if (type == int.class || type == Integer.class) field.set(model, cursor.getInt(index));
            else if (type == long.class || type == Long.class) field.set(model, cursor.getLong(index));
            else if (type == short.class || type == Short.class) field.set(model, cursor.getShort(index));
            else if (type == byte.class || type == Byte.class) field.set(model, (byte) cursor.getInt(index));
            else if (type == boolean.class || type == Boolean.class) field.set(model, cursor.getInt(index) != 0);
            else if (type == float.class || type == Float.class) field.set(model, cursor.getFloat(index));
            else if (type == double.class || type == Double.class) field.set(model, cursor.getDouble(index));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Keeps the row id, also in the model's own id field if it has one. */
    private static void setId(LitePalSupport model, long id) {
        model.baseObjId = id;
        for (Class<?> c = model.getClass(); c != null && c != LitePalSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!field.getName().equalsIgnoreCase(ID) || Modifier.isStatic(field.getModifiers())) continue;
                try {
                    field.setAccessible(true);
                    if (field.getType() == long.class || field.getType() == Long.class) field.set(model, id);
                    else if (field.getType() == int.class || field.getType() == Integer.class) field.set(model, (int) id);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
        }
    }

    private static <T> T newInstance(Class<T> cls) {
        try {
            Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
