// Stand-in for LitePal's DataSupport (not served): a small ORM over android.database.sqlite, one table per class.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import org.litepal.LitePal;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataSupport implements Serializable {
    private static final Gson GSON = new Gson();
    private static SQLiteOpenHelper helper;
    private static Context helperContext;
    private static final Set<String> tables = new HashSet<>();

    private long id;

    /** Inserts this object, or updates its row when that row exists. */
    public boolean save() {
        try {
            SQLiteDatabase db = db(getClass());
            String table = tableName(getClass());
            ContentValues values = toValues(this);
            if (id > 0 && exists(db, table, id)) {
                return db.update(table, values, "id = ?", new String[]{String.valueOf(id)}) > 0;
            }
            long newId = db.insert(table, null, values);
            if (newId == -1) {
                return false;
            }
            id = newId;
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int updateAll(Class<?> cls, ContentValues values, String... conditions) {
        return db(cls).update(tableName(cls), values, clause(conditions), args(conditions));
    }

    public static int deleteAll(Class<?> cls, String... conditions) {
        return db(cls).delete(tableName(cls), clause(conditions), args(conditions));
    }

    public static <T> List<T> findAll(Class<T> cls) {
        return query(cls, null, null);
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    static <T> List<T> query(Class<T> cls, String[] conditions, String order) {
        List<T> result = new ArrayList<>();
        Cursor cursor = db(cls).query(tableName(cls), null, clause(conditions), args(conditions),
                null, null, order == null ? "id" : order);
        try {
            while (cursor.moveToNext()) {
                result.add(fromCursor(cls, cursor));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    private static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        if (conditions == null || conditions.length < 2) {
            return null;
        }
        return Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    private static boolean exists(SQLiteDatabase db, String table, long id) {
        Cursor c = db.query(table, new String[]{"id"}, "id = ?", new String[]{String.valueOf(id)},
                null, null, null);
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    private static String tableName(Class<?> cls) {
        return cls.getSimpleName().toLowerCase();
    }

    /** The stored fields: non-static, non-transient, from cls up to (not including) DataSupport. */
    private static List<Field> fields(Class<?> cls) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                        || f.getName().equalsIgnoreCase("id")) {
                    continue;
                }
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static String sqlType(Class<?> t) {
        if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
            return "REAL";
        }
        return t.isPrimitive() || Number.class.isAssignableFrom(t) || t == Boolean.class ? "INTEGER" : "TEXT";
    }

    private static synchronized SQLiteDatabase db(Class<?> cls) {
        Context context = LitePal.getContext();
        if (helper == null || helperContext != context) {
            if (helper != null) {
                helper.close();
            }
            helperContext = context;
            tables.clear();
            // The database name "litepal.db" and version 1 are fixed here and the upgrade hook is
            // empty, so a table, once created, never gains new columns; real LitePal takes the
            // name, version and mapped classes from litepal.xml and upgrades tables when the
            // version rises.
            helper = new SQLiteOpenHelper(context, "litepal.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        String table = tableName(cls);
        if (tables.add(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + table
                    + "\" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : fields(cls)) {
                sql.append(", \"").append(f.getName()).append("\" ").append(sqlType(f.getType()));
            }
            db.execSQL(sql.append(")").toString());
        }
        return db;
    }

    /** Numbers and strings as text (SQLite converts them by the column's type), booleans as 1/0, other objects as JSON. */
    private static ContentValues toValues(Object o) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field f : fields(o.getClass())) {
            Object v = f.get(o);
            if (v == null) {
                values.putNull(f.getName());
            } else if (v instanceof Boolean) {
                values.put(f.getName(), (Boolean) v ? 1 : 0);
            } else {
                // Fields of other object types are stored as Gson JSON here and read back by Gson
                // in fromCursor; real LitePal stores only its supported column types and does not
                // serialize arbitrary objects to JSON.
                values.put(f.getName(), v instanceof Number || v instanceof String ? v.toString() : GSON.toJson(v));
            }
        }
        return values;
    }

    private static <T> T fromCursor(Class<T> cls, Cursor c) throws ReflectiveOperationException {
        Constructor<T> ctor = cls.getDeclaredConstructor();
        ctor.setAccessible(true);
        T o = ctor.newInstance();
        ((DataSupport) o).id = c.getLong(c.getColumnIndexOrThrow("id"));
        for (Field f : fields(cls)) {
            int i = c.getColumnIndex(f.getName());
            if (i < 0 || c.isNull(i)) {
                continue;
            }
            Class<?> t = f.getType();
            if (t == boolean.class || t == Boolean.class) {
                f.set(o, c.getInt(i) != 0);
            } else if (t == String.class) {
                f.set(o, c.getString(i));
            } else {
                f.set(o, GSON.fromJson(c.getString(i), f.getGenericType()));
            }
        }
        return o;
    }
}
