// Replacement for afinal's FinalDb: a small SQLite ORM, one table per class, one column per plain field (int/long/double/float/boolean/String).
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FinalDb {
    private static final Map<String, FinalDb> instances = new HashMap<String, FinalDb>();
    private final SQLiteDatabase db;
    private final Set<Class<?>> checkedTables = new HashSet<Class<?>>();

    private FinalDb(SQLiteDatabase db) {
        this.db = db;
    }

    /** One instance per database name. */
    public static synchronized FinalDb create(Context context, String dbName) {
        FinalDb finalDb = instances.get(dbName);
        if (finalDb == null) {
            finalDb = new FinalDb(context.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            instances.put(dbName, finalDb);
        }
        return finalDb;
    }

    /** Inserts the row; a generated id is set back into the entity's int/long id field. */
    public void save(Object entity) {
        Class<?> clazz = entity.getClass();
        checkTable(clazz);
        Field id = idField(clazz);
        ContentValues values = values(entity, id != null && isAutoIncrement(id) && number(id, entity) == 0 ? id : null);
        long rowId = db.insert(tableName(clazz), null, values);
        try {
            // In afinal, save leaves the entity's id alone and only saveBindId writes the new row
            // id back. This stub's save writes it back whenever the id is an int or long field
            // still at zero.
            if (rowId != -1 && id != null && isAutoIncrement(id) && number(id, entity) == 0) {
                if (id.getType() == long.class || id.getType() == Long.class) {
                    id.set(entity, rowId);
                } else {
                    id.set(entity, (int) rowId);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Updates the row with the entity's id. */
    public void update(Object entity) {
        Class<?> clazz = entity.getClass();
        checkTable(clazz);
        Field id = idField(clazz);
        try {
            db.update(tableName(clazz), values(entity, id), id.getName() + " = ?",
                    new String[]{String.valueOf(id.get(entity))});
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void deleteByWhere(Class<?> clazz, String strWhere, String... whereArgs) {
        checkTable(clazz);
        db.delete(tableName(clazz), strWhere, whereArgs);
    }

    public <T> List<T> findAll(Class<T> clazz) {
        return findAllByWhere(clazz, null, null);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
        return findAllByWhere(clazz, strWhere, null);
    }

    /** The caller's where and order-by texts are used as given (order-by may carry a LIMIT); ? takes whereArgs. */
    public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere, String orderBy, String... whereArgs) {
        checkTable(clazz);
        String sql = "SELECT * FROM " + tableName(clazz);
        if (strWhere != null && strWhere.length() > 0) {
            sql += " WHERE " + strWhere;
        }
        if (orderBy != null && orderBy.length() > 0) {
            sql += " ORDER BY " + orderBy;
        }
        return query(clazz, sql, whereArgs);
    }

    private <T> List<T> query(Class<T> clazz, String sql, String[] args) {
        List<T> list = new ArrayList<T>();
        Cursor cursor = db.rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                Constructor<T> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                T entity = constructor.newInstance();
                for (Field field : columns(clazz)) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index == -1 || cursor.isNull(index)) {
                        continue;
                    }
                    Class<?> type = field.getType();
                    if (type == String.class) {
                        field.set(entity, cursor.getString(index));
                    } else if (type == int.class || type == Integer.class) {
                        field.set(entity, cursor.getInt(index));
                    } else if (type == long.class || type == Long.class) {
                        field.set(entity, cursor.getLong(index));
                    } else if (type == double.class || type == Double.class) {
                        field.set(entity, cursor.getDouble(index));
                    } else if (type == float.class || type == Float.class) {
                        field.set(entity, cursor.getFloat(index));
                    } else {
                        field.set(entity, cursor.getInt(index) != 0);
                    }
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private synchronized void checkTable(Class<?> clazz) {
        if (checkedTables.contains(clazz)) {
            return;
        }
        Field id = idField(clazz);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName(clazz) + " (");
        String separator = "";
        for (Field field : columns(clazz)) {
            sql.append(separator).append(field.getName()).append(' ').append(sqlType(field.getType()));
            if (field.equals(id)) {
                sql.append(isAutoIncrement(id) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
            separator = ", ";
        }
        db.execSQL(sql.append(')').toString());
        checkedTables.add(clazz);
    }

    /** Column values of the entity, leaving out the field skip (the id when it is generated or not to be changed). */
    private ContentValues values(Object entity, Field skip) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(entity.getClass())) {
                if (field.equals(skip)) {
                    continue;
                }
                Object value = field.get(entity);
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else if (value instanceof String) {
                    values.put(field.getName(), (String) value);
                } else if (value instanceof Integer) {
                    values.put(field.getName(), (Integer) value);
                } else if (value instanceof Long) {
                    values.put(field.getName(), (Long) value);
                } else if (value instanceof Double) {
                    values.put(field.getName(), (Double) value);
                } else {
                    values.put(field.getName(), (Float) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    private static String tableName(Class<?> clazz) {
        Table table = clazz.getAnnotation(Table.class);
        return table != null ? table.name() : clazz.getName().replace('.', '_');
    }

    /** The @Id field, else a field named id or _id. */
    private static Field idField(Class<?> clazz) {
        Field byName = null;
        for (Field field : columns(clazz)) {
            if (field.isAnnotationPresent(Id.class)) {
                return field;
            }
            if (byName == null && (field.getName().equals("id") || field.getName().equals("_id"))) {
                byName = field;
            }
        }
        return byName;
    }

    private static boolean isAutoIncrement(Field id) {
        Class<?> type = id.getType();
        return type == int.class || type == Integer.class || type == long.class || type == Long.class;
    }

    private static long number(Field field, Object entity) {
        try {
            Object value = field.get(entity);
            return value == null ? 0 : ((Number) value).longValue();
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** The class's own non-static fields of a stored type, made accessible. */
    private static List<Field> columns(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : clazz.getDeclaredFields()) {
            // Fields of any other type, such as java.util.Date, which afinal stores, are silently
            // left out of the table in this stub and are never saved or loaded.
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || sqlType(field.getType()) == null) {
                continue;
            }
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        return null;
    }
}
