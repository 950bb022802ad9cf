/*
 * Stand-in for the ActiveAndroid ORM (com.activeandroid), which no package registry serves.
 * Base class of the stored models: save(), getId(), load(Class, long), read back from a cursor.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class Model {

    /** Row id; null until the model is first saved. */
    private Long mId = null;

    public final Long getId() {
        return mId;
    }

    /** Inserts the row the first time, updates it (matched on Id) afterwards. */
    public final void save() {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        String table = ActiveAndroid.getTableName(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : getColumnFields(getClass())) {
                String column = field.getAnnotation(Column.class).name();
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Model) {
                    values.put(column, ((Model) value).getId());
                } else if (value instanceof String) {
                    values.put(column, (String) value);
                } else {
                    values.put(column, ((Number) value).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        // This stub's save() returns nothing, whereas ActiveAndroid's save() returns the row Id.
        if (mId == null) {
            mId = db.insertOrThrow(table, null, values);
        } else {
            db.update(table, values, "Id = ?", new String[]{String.valueOf(mId)});
        }
    }

    /** The row of the given table with that Id, or null when there is none. */
    public static <T extends Model> T load(Class<T> type, long id) {
        List<T> rows = new Select().from(type).where("Id = ?", id).execute();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Fills this model from the cursor's current row; Model fields are loaded by their Id. */
    public final void loadFromCursor(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
        try {
            for (Field field : getColumnFields(getClass())) {
                int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
                Class<?> type = field.getType();
                if (cursor.isNull(index)) {
                    if (!type.isPrimitive()) {
                        field.set(this, null);
                    }
                } else if (type == String.class) {
                    field.set(this, cursor.getString(index));
                } else if (type == int.class || type == Integer.class) {
                    field.set(this, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(this, cursor.getLong(index));
                } else if (Model.class.isAssignableFrom(type)) {
                    field.set(this, load(type.asSubclass(Model.class), cursor.getLong(index)));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** The @Column fields of a model class and its model superclasses. */
    static List<Field> getColumnFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
