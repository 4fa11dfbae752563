// Stands in for LitePal (org.litepal:core, not served by any registry): maps model classes to
// SQLite tables. The columns are the model's non-static, non-transient fields of plain types
// (numbers, boolean, char, String, Date) up to LitePalSupport; a field named "id" or "_id" is the
// primary key. Values always travel as ContentValues or selection arguments.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Creates each model's table on its first query or save, and afterwards only adds columns for
 * fields the table lacks, never dropping or retyping one; LitePal itself builds its tables from
 * the classes listed in litepal.xml and changes them when that file's version number is raised.
 */
public final class DataHandler {

    private static final Map<Class<?>, List<Field>> COLUMNS = new HashMap<>();
    private static final Set<Class<?>> ENSURED = new HashSet<>();
    private static SQLiteDatabase ensuredIn;

    private DataHandler() {
    }

    public static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    private static boolean isIdName(String name) {
        return "id".equalsIgnoreCase(name) || "_id".equalsIgnoreCase(name);
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class || type == Date.class) {
            return "integer";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "real";
        }
        if (type == String.class || type == char.class || type == Character.class) {
            return "text";
        }
        return null;
    }

    /** The stored fields of the class (the primary-key field included). */
    static synchronized List<Field> fields(Class<?> modelClass) {
        List<Field> list = COLUMNS.get(modelClass);
        if (list == null) {
            list = new ArrayList<>();
            for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class;
                 c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                            || sqlType(f.getType()) == null) {
                        continue;
                    }
                    f.setAccessible(true);
                    list.add(f);
                }
            }
            COLUMNS.put(modelClass, list);
        }
        return list;
    }

    /**
     * Creates the table on first use and adds columns for fields the table lacks. Runs SQL under
     * the class lock, so a transaction that takes this lock must take it before it begins (as
     * LitePal.saveAll and LitePalSupport.saveOrUpdate do), never inside.
     */
    public static synchronized void ensureTable(SQLiteDatabase db, Class<?> modelClass) {
        if (ensuredIn != db) {
            ENSURED.clear();
            ensuredIn = db;
        }
        if (ENSURED.contains(modelClass)) {
            return;
        }
        String table = tableName(modelClass);
        db.execSQL("create table if not exists " + table + " (id integer primary key autoincrement)");
        Set<String> existing = new HashSet<>();
        Cursor cursor = db.rawQuery("pragma table_info(" + table + ")", null);
        try {
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(cursor.getColumnIndex("name")).toLowerCase());
            }
        } finally {
            cursor.close();
        }
        for (Field f : fields(modelClass)) {
            if (!isIdName(f.getName()) && !existing.contains(f.getName().toLowerCase())) {
                db.execSQL("alter table " + table + " add column " + f.getName() + " " + sqlType(f.getType()));
            }
        }
        ENSURED.add(modelClass);
    }

    static ContentValues toValues(LitePalSupport model) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field f : fields(model.getClass())) {
            if (isIdName(f.getName())) {
                continue;
            }
            String name = f.getName();
            Object v = f.get(model);
            if (v == null) {
                values.putNull(name);
            } else if (v instanceof Boolean) {
                values.put(name, ((Boolean) v) ? 1 : 0);
            } else if (v instanceof Date) {
                values.put(name, ((Date) v).getTime());
            } else if (v instanceof Character) {
                values.put(name, v.toString());
            } else if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
                values.put(name, ((Number) v).intValue());
            } else if (v instanceof Long) {
                values.put(name, (Long) v);
            } else if (v instanceof Float) {
                values.put(name, (Float) v);
            } else if (v instanceof Double) {
                values.put(name, (Double) v);
            } else {
                values.put(name, v.toString());
            }
        }
        return values;
    }

    /** Sets the row id, and the model's own id field when it has one. */
    static void assignId(LitePalSupport model, long id) {
        model.baseObjId = id;
        for (Field f : fields(model.getClass())) {
            if (isIdName(f.getName())) {
                try {
                    Class<?> t = f.getType();
                    if (t == int.class || t == Integer.class) {
                        f.set(model, (int) id);
                    } else if (t == long.class || t == Long.class) {
                        f.set(model, id);
                    }
                } catch (IllegalAccessException ignored) {
                }
            }
        }
    }

    /** The WHERE clause of LitePal conditions ("date < ?", args...), or null without conditions. */
    public static String selection(String[] conditions) {
        return conditions != null && conditions.length > 0 ? conditions[0] : null;
    }

    /** The arguments of the conditions' WHERE clause, or null without conditions. */
    public static String[] selectionArgs(String[] conditions) {
        return conditions != null && conditions.length > 0
                ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
    }

    /** Runs a query on the model's table and builds one object per row. */
    public static <T> List<T> query(SQLiteDatabase db, Class<T> modelClass, String[] columns,
                                    String[] conditions, String orderBy, String limit) {
        ensureTable(db, modelClass);
        String[] cols = null;
        if (columns != null && columns.length > 0) {
            cols = new String[columns.length + 1];
            System.arraycopy(columns, 0, cols, 0, columns.length);
            cols[columns.length] = "id";
        }
        List<T> result = new ArrayList<>();
        Cursor cursor = db.query(tableName(modelClass), cols, selection(conditions), selectionArgs(conditions),
                null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                result.add(fromCursor(cursor, modelClass));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    private static <T> T fromCursor(Cursor cursor, Class<T> modelClass) {
        try {
            Constructor<T> ctor = modelClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            T model = ctor.newInstance();
            for (Field f : fields(modelClass)) {
                int i = cursor.getColumnIndex(isIdName(f.getName()) ? "id" : f.getName());
                if (i < 0 || cursor.isNull(i)) {
                    continue;
                }
                Class<?> t = f.getType();
                if (t == int.class || t == Integer.class) {
                    f.set(model, cursor.getInt(i));
                } else if (t == long.class || t == Long.class) {
                    f.set(model, cursor.getLong(i));
                } else if (t == short.class || t == Short.class) {
                    f.set(model, cursor.getShort(i));
                } else if (t == byte.class || t == Byte.class) {
                    f.set(model, (byte) cursor.getInt(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    f.set(model, cursor.getInt(i) == 1);
                } else if (t == float.class || t == Float.class) {
                    f.set(model, cursor.getFloat(i));
                } else if (t == double.class || t == Double.class) {
                    f.set(model, cursor.getDouble(i));
                } else if (t == Date.class) {
                    f.set(model, new Date(cursor.getLong(i)));
                } else if (t == char.class || t == Character.class) {
                    String s = cursor.getString(i);
                    if (s != null && s.length() > 0) {
                        f.set(model, s.charAt(0));
                    }
                } else {
                    f.set(model, cursor.getString(i));
                }
            }
            if (model instanceof LitePalSupport) {
                int i = cursor.getColumnIndex("id");
                if (i >= 0) {
                    ((LitePalSupport) model).baseObjId = cursor.getLong(i);
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot build " + modelClass.getName() + " from a row", e);
        }
    }
}
