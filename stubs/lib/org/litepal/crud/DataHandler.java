/*
 * Stand-in for LitePal's data handling: maps a model class to a table by reflection and runs the
 * queries. Table = lowercase simple class name with LitePal's own "id" column; one column per
 * String, int, long, boolean, double or float field (lowercase field name), skipping static and
 * transient fields. A model field named id (int or long) mirrors the row id.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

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

public final class DataHandler {

    private static final Map<Class<?>, Model> MODELS = new HashMap<>();
    private static final Set<Class<?>> PREPARED = new HashSet<>();
    private static SQLiteDatabase preparedDb;

    private DataHandler() {
    }

    private static final class Model {
        final String table;
        final List<Field> columns = new ArrayList<>();
        Field id;

        Model(Class<?> c) {
            table = c.getSimpleName().toLowerCase(Locale.ROOT);
            for (Class<?> k = c; k != LitePalSupport.class && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || sqlType(f.getType()) == null) {
                        continue;
                    }
                    f.setAccessible(true);
                    if (!"id".equalsIgnoreCase(f.getName())) {
                        columns.add(f);
                    } else if (f.getType() == int.class || f.getType() == Integer.class
                            || f.getType() == long.class || f.getType() == Long.class) {
                        id = f;
                    }
                }
            }
        }
    }

    /**
     * Fields of any other type, such as Date, short, char or byte[], get no column in this stub,
     * while LitePal stores those too.
     */
    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        }
        return null;
    }

    private static String column(Field f) {
        return f.getName().toLowerCase(Locale.ROOT);
    }

    private static synchronized Model model(Class<?> c) {
        Model m = MODELS.get(c);
        if (m == null) {
            m = new Model(c);
            MODELS.put(c, m);
        }
        return m;
    }

    /** Opens the database and creates the model's table, or adds columns it lacks. */
    private static synchronized SQLiteDatabase prepare(Class<?> c) {
        SQLiteDatabase db = LitePal.getDatabase();
        if (db != preparedDb) {
            PREPARED.clear();
            preparedDb = db;
        }
        if (PREPARED.add(c)) {
            Model m = model(c);
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(m.table)
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : m.columns) {
                sql.append(", ").append(column(f)).append(' ').append(sqlType(f.getType()));
            }
            db.execSQL(sql.append(')').toString());
            Set<String> present = new HashSet<>();
            try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + m.table + ")", null)) {
                while (cursor.moveToNext()) {
                    present.add(cursor.getString(cursor.getColumnIndexOrThrow("name")).toLowerCase(Locale.ROOT));
                }
            }
            // LitePal changes tables only when the version in litepal.xml rises; this stub adds
            // missing columns whenever a model is first prepared for a database, and never drops
            // or alters existing ones.
            for (Field f : m.columns) {
                if (!present.contains(column(f))) {
                    db.execSQL("ALTER TABLE " + m.table + " ADD COLUMN " + column(f) + ' ' + sqlType(f.getType()));
                }
            }
        }
        return db;
    }

    private static String where(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    private static Object get(Field f, Object obj) {
        try {
            return f.get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> T newInstance(Class<T> c) {
        try {
            Constructor<T> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(c.getName() + " needs a constructor without parameters", e);
        }
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof String) {
            values.put(column, (String) value);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Double || value instanceof Float) {
            values.put(column, ((Number) value).doubleValue());
        } else {
            values.put(column, ((Number) value).longValue());
        }
    }

    private static void setId(Model m, Object obj, long id) throws IllegalAccessException {
        if (m.id != null) {
            Class<?> t = m.id.getType();
            m.id.set(obj, t == int.class || t == Integer.class ? (Object) (int) id : (Object) id);
        }
    }

    private static <T> T read(Class<T> c, Model m, Cursor cursor) throws IllegalAccessException {
        T obj = newInstance(c);
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        ((LitePalSupport) obj).baseObjId = id;
        setId(m, obj, id);
        for (Field f : m.columns) {
            int i = cursor.getColumnIndex(column(f));
            if (i < 0 || cursor.isNull(i)) {
                continue;
            }
            Class<?> t = f.getType();
            Object value;
            if (t == String.class) {
                value = cursor.getString(i);
            } else if (t == int.class || t == Integer.class) {
                value = cursor.getInt(i);
            } else if (t == long.class || t == Long.class) {
                value = cursor.getLong(i);
            } else if (t == boolean.class || t == Boolean.class) {
                value = cursor.getInt(i) != 0;
            } else if (t == double.class || t == Double.class) {
                value = cursor.getDouble(i);
            } else {
                value = cursor.getFloat(i);
            }
            f.set(obj, value);
        }
        return obj;
    }

    /** Rows matching the conditions (all rows when none), in id order, at most limit rows. */
    public static <T> List<T> query(Class<T> modelClass, String[] conditions, String limit) {
        SQLiteDatabase db = prepare(modelClass);
        Model m = model(modelClass);
        List<T> list = new ArrayList<>();
        // This stub always sorts by id, while LitePal's find sorts only when order(...) is given.
        try (Cursor cursor = db.query(m.table, null, where(conditions), args(conditions), null, null, "id", limit)) {
            while (cursor.moveToNext()) {
                list.add(read(modelClass, m, cursor));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    public static int delete(Class<?> modelClass, String[] conditions) {
        return prepare(modelClass).delete(model(modelClass).table, where(conditions), args(conditions));
    }

    static boolean save(LitePalSupport obj) {
        SQLiteDatabase db = prepare(obj.getClass());
        Model m = model(obj.getClass());
        ContentValues values = new ContentValues();
        for (Field f : m.columns) {
            put(values, column(f), get(f, obj));
        }
        if (obj.baseObjId > 0) {
            db.update(m.table, values, "id = ?", new String[]{String.valueOf(obj.baseObjId)});
            return true;
        }
        long id = db.insert(m.table, "id", values);
        if (id == -1) {
            return false;
        }
        obj.baseObjId = id;
        try {
            setId(m, obj, id);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    static int updateAll(LitePalSupport obj, String[] conditions) {
        SQLiteDatabase db = prepare(obj.getClass());
        Model m = model(obj.getClass());
        Object fresh = newInstance(obj.getClass());
        ContentValues values = new ContentValues();
        for (Field f : m.columns) {
            Object value = get(f, obj);
            if (!Objects.equals(value, get(f, fresh))) {
                put(values, column(f), value);
            }
        }
        if (values.size() == 0) {
            return 0;
        }
        return db.update(m.table, values, where(conditions), args(conditions));
    }
}
