/* Stand-in for the ActiveAndroid ORM bundled with the framework: a row of the table named by @Table. */
package com.external.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class Model {
    static final String ID = "Id";

    // The row id once the model was saved or read from the database.
    private Long mId;

    public final Long getId() {
        return mId;
    }

    /**
     * Inserts a new row, or updates the row this model came from.
     */
    public final void save() {
        // Nothing is returned here, so the row id is read with getId() afterwards, unlike
        // ActiveAndroid, whose save() returns it as a Long.
        SQLiteDatabase db = ActiveAndroid.getDatabase(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                Object value = field.get(this);
                String name = field.getAnnotation(Column.class).name();
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Number) {
                    // Every Number is written as a long, so a Float or Double loses its fraction
                    // and its column is made INTEGER, unlike ActiveAndroid, which keeps such
                    // fields as REAL.
                    values.put(name, ((Number) value).longValue());
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else {
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String table = tableName(getClass());
        if (mId == null) {
            mId = db.insert(table, null, values);
        } else {
            db.update(table, values, ID + " = ?", new String[]{String.valueOf(mId)});
        }
    }

    void load(Cursor cursor) throws IllegalAccessException {
        mId = cursor.getLong(cursor.getColumnIndex(ID));
        for (Field field : columns(getClass())) {
            int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
            Class<?> type = field.getType();
            if (cursor.isNull(index)) {
                if (!type.isPrimitive()) {
                    field.set(this, null);
                }
            } else if (type == int.class || type == Integer.class) {
                field.set(this, cursor.getInt(index));
            } else if (type == long.class || type == Long.class) {
                field.set(this, cursor.getLong(index));
            } else if (type == boolean.class || type == Boolean.class) {
                field.set(this, cursor.getInt(index) != 0);
            } else {
                field.set(this, cursor.getString(index));
            }
        }
    }

    static String tableName(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        return table != null ? table.name() : type.getSimpleName();
    }

    static String createTableSql(Class<?> type) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName(type)
                + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(type)) {
            Class<?> t = field.getType();
            String sqlType = t == String.class ? "TEXT" : "INTEGER";
            sql.append(", ").append(field.getAnnotation(Column.class).name()).append(' ').append(sqlType);
        }
        return sql.append(')').toString();
    }

    /**
     * The @Column fields of the class and its super classes that hold text, numbers or flags.
     */
    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Class<?> t = field.getType();
                // Fields of other types, such as Date, enums or Model references, are skipped and
                // never stored, unlike ActiveAndroid, which stores them through its type
                // serializers or as the referenced row's id.
                boolean stored = t == String.class || t.isPrimitive() || Number.class.isAssignableFrom(t)
                        || t == Boolean.class;
                if (field.isAnnotationPresent(Column.class) && stored) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
