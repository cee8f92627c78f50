/*
 * Maps plain objects to rows of one SQLite file through a single open helper. ColumnScanner
 * supplies each class's columns as ColumnInfo objects that know their name, whether they are the
 * key, how to read a cursor value into an entity and how to put an entity's value into
 * ContentValues. Every public operation first goes through table(), which opens the writable
 * database and issues CREATE TABLE once per class per process, so onCreate and onUpgrade hold no
 * schema. Query, save, update and delete wrap their failures in DbException.
 */
package cn.sy233;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.db.ex.DbException;

/**
 * Stores entities in SQLite, one table per class (its simple name) with one column per field
 * ColumnScanner finds; the column marked isId is the key. Tables are made on first use.
 */
public class DatabaseManager extends SQLiteOpenHelper {
    /**
     * Classes whose CREATE TABLE IF NOT EXISTS has already run in this process. table() is
     * synchronized, so two threads cannot both build the same table.
     */
    private final Set<Class<?>> tables = new HashSet<>();

    DatabaseManager(Context context) {
        super(context, "sy233download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Builds untyped columns from the scanned fields. For a class Task with columns id (the id)
     * and name, the builder ends as "CREATE TABLE IF NOT EXISTS Task (id PRIMARY KEY,name," and
     * the trailing comma is then replaced by ")". Because of IF NOT EXISTS, columns added to a
     * class later are not added to a table that already exists.
     */
    private synchronized SQLiteDatabase table(Class<?> cls) {
        SQLiteDatabase db = getWritableDatabase();
        if (tables.add(cls)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + cls.getSimpleName() + " (");
            for (ColumnInfo column : ColumnScanner.getColumns(cls).values()) {
                sql.append(column.getName()).append(column.isId() ? " PRIMARY KEY," : ",");
            }
            sql.setCharAt(sql.length() - 1, ')');
            db.execSQL(sql.toString());
        }
        return db;
    }

    /**
     * Returns the first column marked isId. A class without one fails with
     * IllegalArgumentException: findById lets it escape unwrapped, while update and delete turn it
     * into DbException.
     */
    private static ColumnInfo idColumn(Class<?> cls) {
        for (ColumnInfo column : ColumnScanner.getColumns(cls).values()) {
            if (column.isId()) {
                return column;
            }
        }
        throw new IllegalArgumentException(cls + " has no id column");
    }

    public <T> List<T> findAll(Class<T> cls) throws DbException {
        return query(cls, null, null);
    }

    public <T> T findById(Class<T> cls, Object id) throws DbException {
        // The id is matched by its string form, and no matching row gives null.
        List<T> list = query(cls, idColumn(cls).getName() + "=?", new String[]{String.valueOf(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The projection and the reads use the same map, so the i-th requested column is read back by
     * the i-th ColumnInfo. Entities need a no-argument constructor, and private ones are allowed
     * through setAccessible. A null where selects every row.
     */
    private <T> List<T> query(Class<T> cls, String where, String[] args) throws DbException {
        Cursor cursor = null;
        try {
            Map<String, ColumnInfo> columns = ColumnScanner.getColumns(cls);
            cursor = table(cls).query(cls.getSimpleName(), columns.keySet().toArray(new String[0]), where, args, null, null, null);
            Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            List<T> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                T entity = constructor.newInstance();
                int i = 0;
                for (ColumnInfo column : columns.values()) {
                    column.read(cursor, i++, entity);
                }
                list.add(entity);
            }
            return list;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            IoUtils.closeQuietly(cursor);
        }
    }

    /**
     * Inserts the entity, or replaces the row with its id.
     */
    public void save(Object entity) throws DbException {
        try {
            // CONFLICT_REPLACE deletes any row whose key equals the entity's and then inserts the
            // new one, so save works for both new and existing ids.
            table(entity.getClass()).insertWithOnConflict(entity.getClass().getSimpleName(), null,
                    values(entity, null), SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /**
     * Writes the named columns (all when none are named) of the entity's row.
     */
    public void update(Object entity, String... columnNames) throws DbException {
        try {
            ColumnInfo id = idColumn(entity.getClass());
            // The row is found by the entity's current id value; if no row has that id, nothing is
            // written and no error is raised.
            table(entity.getClass()).update(entity.getClass().getSimpleName(), values(entity, columnNames),
                    id.getName() + "=?", new String[]{String.valueOf(id.get(entity))});
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void delete(Class<?> cls, Object id) throws DbException {
        try {
            table(cls).delete(cls.getSimpleName(), idColumn(cls).getName() + "=?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private static ContentValues values(Object entity, String[] columnNames) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (ColumnInfo column : ColumnScanner.getColumns(entity.getClass()).values()) {
            // A null or empty name list writes every column. Otherwise only exact name matches are
            // kept, and unknown names are ignored.
            if (columnNames == null || columnNames.length == 0 || Arrays.asList(columnNames).contains(column.getName())) {
                column.put(values, entity);
            }
        }
        return values;
    }
}
