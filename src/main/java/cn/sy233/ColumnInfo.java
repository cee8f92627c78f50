/*
 * Reflective accessor for one @Column field of an entity. put copies the field into ContentValues
 * under the field's name: a Boolean as 1 or 0, any Number as a long, and anything else cast to
 * String. read sets the field from a cursor column chosen by the field's declared type, with
 * String, boolean and int handled and every other type read as a long.
 */
package cn.sy233;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;

import org.xutils.db.annotation.Column;

/**
 * One column: a field of a SupportedTypes type, named as the field.
 */
final class ColumnInfo {
    private final Field field;
    private final boolean id;

    ColumnInfo(Class<?> cls, Field field, Column column) {
        this.field = field;
        this.id = column.isId();
        // Makes private entity fields readable and writable through get, put and read.
        field.setAccessible(true);
    }

    String getName() {
        return field.getName();
    }

    boolean isId() {
        return id;
    }

    Object get(Object entity) throws IllegalAccessException {
        return field.get(entity);
    }

    void put(ContentValues values, Object entity) throws IllegalAccessException {
        Object value = field.get(entity);
        if (value instanceof Boolean) {
            // true is stored as 1 and false as 0, matching read, which treats any non-zero value
            // as true.
            values.put(getName(), (Boolean) value ? 1L : 0L);
        } else if (value instanceof Number) {
            // Every Number goes through longValue, so an int field with 7 stores 7L.
            values.put(getName(), ((Number) value).longValue());
        } else {
            // A null value stores SQL NULL, and a value of any other non-String type fails this
            // cast with a ClassCastException.
            values.put(getName(), (String) value);
        }
    }

    void read(Cursor cursor, int index, Object entity) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (type == String.class) {
            field.set(entity, cursor.getString(index));
        } else if (type == boolean.class) {
            // Any non-zero stored value reads back as true.
            field.setBoolean(entity, cursor.getLong(index) != 0);
        } else if (type == int.class) {
            field.setInt(entity, cursor.getInt(index));
        } else {
            // Every field type besides String, boolean and int is read as a long.
            field.setLong(entity, cursor.getLong(index));
        }
    }
}
