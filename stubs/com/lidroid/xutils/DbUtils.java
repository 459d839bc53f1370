/*
 * Stand-in for the xUtils library's database helper (com.lidroid.xutils.DbUtils): stores plain
 * objects in SQLite (android.database.sqlite). One table per class, named after the class's full
 * name with '.' replaced by '_'; one column per declared non-static field (int/long INTEGER,
 * double/float REAL, anything else TEXT); a field named id is INTEGER PRIMARY KEY AUTOINCREMENT.
 * Values are bound as parameters; rows are read back onto the fields by reflection.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DbUtils {

    /** Called when the database on disk has another version than the one create() was given. */
    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private static final HashMap<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

    private final Context appContext;
    private SQLiteDatabase database;

    private DbUtils(Context appContext) {
        this.appContext = appContext;
    }

    /** One instance per database name and application; the database is opened (and upgraded) here. */
    public static synchronized DbUtils create(Context context, String dbName, int dbVersion,
                                              final DbUpgradeListener listener) {
        Context appContext = context.getApplicationContext();
        DbUtils dbUtils = INSTANCES.get(dbName);
        if (dbUtils == null || dbUtils.appContext != appContext) {
            final DbUtils created = new DbUtils(appContext);
            SQLiteOpenHelper helper = new SQLiteOpenHelper(appContext, dbName, null, dbVersion) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // tables are made on demand (createTableIfNotExist, save)
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    created.database = db;
                    if (listener != null) {
                        listener.onUpgrade(created, oldVersion, newVersion);
                    }
                }

                @Override
                public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // any other version than the one given, higher or lower, goes to the listener
                    onUpgrade(db, oldVersion, newVersion);
                }
            };
            created.database = helper.getWritableDatabase();
            INSTANCES.put(dbName, created);
            dbUtils = created;
        }
        return dbUtils;
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        Class<?> entityType = selector.getEntityType();
        List<T> result = new ArrayList<T>();
        if (!tableExists(entityType)) {
            return result;
        }
        String sql = "SELECT * FROM " + tableName(entityType);
        String[] args = null;
        WhereBuilder where = selector.getWhereBuilder();
        if (where != null) {
            sql += " WHERE " + where.toSql();
            args = new String[]{where.getValue() == null ? null : String.valueOf(where.getValue())};
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                Object entity = newInstance(entityType);
                for (Field field : columns(entityType)) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0) {
                        setField(entity, field, cursor, index);
                    }
                }
                @SuppressWarnings("unchecked")
                T row = (T) entity;
                result.add(row);
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public void dropTable(Class<?> entityType) throws DbException {
        execute("DROP TABLE IF EXISTS " + tableName(entityType), new Object[0]);
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName(entityType) + " (");
        List<Field> fields = columns(entityType);
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            if (i > 0) {
                sql.append(", ");
            }
            sql.append('"').append(field.getName()).append("\" ");
            if (isId(field)) {
                sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
            } else {
                sql.append(columnType(field.getType()));
            }
        }
        sql.append(")");
        execute(sql.toString(), new Object[0]);
    }

    /** Inserts the entity as a new row (the id is left to the database), creating the table if needed. */
    public void save(Object entity) throws DbException {
        createTableIfNotExist(entity.getClass());
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> values = new ArrayList<Object>();
        for (Field field : columns(entity.getClass())) {
            if (isId(field)) {
                continue;
            }
            if (values.size() > 0) {
                names.append(", ");
                marks.append(", ");
            }
            names.append('"').append(field.getName()).append('"');
            marks.append('?');
            values.add(value(entity, field));
        }
        execute("INSERT INTO " + tableName(entity.getClass()) + " (" + names + ") VALUES (" + marks + ")",
                values.toArray());
    }

    /**
     * Writes the named columns (all but id when none are named) of entity onto every row that
     * matches where.
     */
    public void update(Object entity, WhereBuilder where, String... updateColumnNames) throws DbException {
        Class<?> entityType = entity.getClass();
        if (!tableExists(entityType)) {
            return;
        }
        List<String> wanted = Arrays.asList(updateColumnNames);
        StringBuilder sql = new StringBuilder("UPDATE " + tableName(entityType) + " SET ");
        List<Object> values = new ArrayList<Object>();
        for (Field field : columns(entityType)) {
            if (wanted.isEmpty() ? isId(field) : !wanted.contains(field.getName())) {
                continue;
            }
            if (values.size() > 0) {
                sql.append(", ");
            }
            sql.append('"').append(field.getName()).append("\" = ?");
            values.add(value(entity, field));
        }
        if (values.isEmpty()) {
            throw new DbException("no such columns: " + wanted);
        }
        if (where != null) {
            sql.append(" WHERE ").append(where.toSql());
            values.add(where.getValue());
        }
        execute(sql.toString(), values.toArray());
    }

    private void execute(String sql, Object[] args) throws DbException {
        try {
            database.execSQL(sql, args);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private boolean tableExists(Class<?> entityType) throws DbException {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{tableName(entityType)});
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static String tableName(Class<?> entityType) {
        return entityType.getName().replace('.', '_');
    }

    private static List<Field> columns(Class<?> entityType) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : entityType.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static boolean isId(Field field) {
        return field.getName().equals("id");
    }

    private static String columnType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class) {
            return "INTEGER";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        return "TEXT";
    }

    /** The field's value as it is bound: numbers as numbers, anything else as its text, null as NULL. */
    private static Object value(Object entity, Field field) throws DbException {
        try {
            Object value = field.get(entity);
            if (value == null || columnType(field.getType()).equals("TEXT")) {
                return value == null ? null : String.valueOf(value);
            }
            return value;
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static void setField(Object entity, Field field, Cursor cursor, int index) throws DbException {
        Class<?> type = field.getType();
        if (cursor.isNull(index) && !type.isPrimitive()) {
            return;
        }
        try {
            if (type == int.class || type == Integer.class) {
                field.set(entity, cursor.getInt(index));
            } else if (type == long.class || type == Long.class) {
                field.set(entity, cursor.getLong(index));
            } else if (type == double.class || type == Double.class) {
                field.set(entity, cursor.getDouble(index));
            } else if (type == float.class || type == Float.class) {
                field.set(entity, cursor.getFloat(index));
            } else if (type == String.class) {
                field.set(entity, cursor.getString(index));
            } else if (type == boolean.class || type == Boolean.class) {
                field.set(entity, Boolean.parseBoolean(cursor.getString(index)));
            } else {
                throw new DbException("unsupported column type " + type.getName() + " of " + field.getName());
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static Object newInstance(Class<?> entityType) throws DbException {
        try {
            java.lang.reflect.Constructor<?> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }
}
