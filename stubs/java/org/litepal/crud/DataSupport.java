// Stand-in for the LitePal library (org.litepal 1.x/2.x DataSupport API, not served by any registry): only the members this app calls.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base class of the models. A model's table is named after its class (lower case) and has an
 * "id" primary key plus one column per non-static, non-transient field of a simple type (String,
 * numbers, boolean), declared in the model or its superclasses below DataSupport.
 */
public class DataSupport {
    private static final Set<Class<?>> PREPARED = new HashSet<>();

    private transient long baseObjId;

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    public static int count(Class<?> modelClass) {
        return countWhere(modelClass, null, null);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return findWhere(modelClass, null, null);
    }

    /** conditions: a where clause and its arguments, or nothing to delete every row. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        String where = conditions == null || conditions.length == 0 ? null : conditions[0];
        String[] args = null;
        if (where != null) {
            args = new String[conditions.length - 1];
            System.arraycopy(conditions, 1, args, 0, args.length);
        }
        return db(modelClass).delete(tableName(modelClass), where, args);
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    public long getBaseObjId() {
        return baseObjId;
    }

    /** Inserts the model, or updates its row when it was saved before. */
    public boolean save() {
        Class<?> type = getClass();
        SQLiteDatabase db = db(type);
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(type)) {
                putValue(values, f.getName(), f.get(this));
            }
        } catch (IllegalAccessException e) {
            // A reflection failure throws here, whereas LitePal's save() catches its errors and
            // returns false.
            throw new IllegalStateException(e);
        }
        if (isSaved()) {
            return db.update(tableName(type), values, "id=?", new String[]{String.valueOf(baseObjId)}) > 0;
        }
        long id = db.insert(tableName(type), null, values);
        if (id > 0) {
            baseObjId = id;
            return true;
        }
        return false;
    }

    public int delete() {
        if (!isSaved()) {
            return 0;
        }
        int rows = db(getClass()).delete(tableName(getClass()), "id=?", new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return rows;
    }

    static int countWhere(Class<?> modelClass, String where, String[] args) {
        String sql = "SELECT COUNT(*) FROM " + tableName(modelClass) + (where == null ? "" : " WHERE " + where);
        try (Cursor c = db(modelClass).rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    static <T> List<T> findWhere(Class<T> modelClass, String where, String[] args) {
        List<T> result = new ArrayList<>();
        List<Field> fields = columns(modelClass);
        try (Cursor c = db(modelClass).query(tableName(modelClass), null, where, args, null, null, "id")) {
            Constructor<T> ctor = modelClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (c.moveToNext()) {
                T model = ctor.newInstance();
                for (Field f : fields) {
                    int col = c.getColumnIndex(f.getName());
                    if (col >= 0) {
                        f.set(model, readValue(c, col, f.getType()));
                    }
                }
                ((DataSupport) model).baseObjId = c.getLong(c.getColumnIndexOrThrow("id"));
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read " + modelClass.getName(), e);
        }
        return result;
    }

    private static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    /** The database, with the model's table made (or given any new columns) on first use. */
    private static SQLiteDatabase db(Class<?> modelClass) {
        SQLiteDatabase db = LitePal.getDatabase();
        synchronized (PREPARED) {
            if (PREPARED.add(modelClass)) {
                String table = tableName(modelClass);
                // Tables are made lazily on first use and only ever gain columns, unlike LitePal,
                // which builds its tables from the litepal.xml mapping.
                db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
                Set<String> existing = new HashSet<>();
                try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
                    while (c.moveToNext()) {
                        existing.add(c.getString(c.getColumnIndexOrThrow("name")).toLowerCase());
                    }
                }
                for (Field f : columns(modelClass)) {
                    if (!existing.contains(f.getName().toLowerCase())) {
                        db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + f.getName() + " " + sqlType(f.getType()));
                    }
                }
            }
        }
        return db;
    }

    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // A field named id is skipped and never filled here, unlike LitePal, which writes
                // the row id into a model's own id field on save and find; use getBaseObjId
                // instead.
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                        || "id".equalsIgnoreCase(f.getName()) || sqlType(f.getType()) == null) {
                    continue;
                }
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        // Other field types, such as java.util.Date, which LitePal does store, get no column here,
        // so they are neither saved nor read back.
        return null;
    }

    private static void putValue(ContentValues values, String key, Object v) {
        if (v == null) {
            values.putNull(key);
        } else if (v instanceof Boolean) {
            values.put(key, (Boolean) v ? 1 : 0);
        } else if (v instanceof Number) {
            if (v instanceof Float || v instanceof Double) {
                values.put(key, ((Number) v).doubleValue());
            } else {
                values.put(key, ((Number) v).longValue());
            }
        } else {
            values.put(key, v.toString());
        }
    }

    private static Object readValue(Cursor c, int col, Class<?> t) {
        boolean isNull = c.isNull(col);
        if (t == String.class) {
            return isNull ? null : c.getString(col);
        }
        if (t == char.class || t == Character.class) {
            String s = c.getString(col);
            return s == null || s.isEmpty() ? (t == char.class ? '\0' : null) : s.charAt(0);
        }
        if (isNull && !t.isPrimitive()) {
            return null;
        }
        if (t == int.class || t == Integer.class) {
            return c.getInt(col);
        }
        if (t == long.class || t == Long.class) {
            return c.getLong(col);
        }
        if (t == short.class || t == Short.class) {
            return c.getShort(col);
        }
        if (t == byte.class || t == Byte.class) {
            return (byte) c.getInt(col);
        }
        if (t == boolean.class || t == Boolean.class) {
            return c.getInt(col) != 0;
        }
        if (t == float.class || t == Float.class) {
            return c.getFloat(col);
        }
        return c.getDouble(col);
    }
}
