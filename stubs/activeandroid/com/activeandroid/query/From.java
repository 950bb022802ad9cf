/*
 * Stand-in for the ActiveAndroid ORM (com.activeandroid), which no package registry serves.
 * The table and WHERE clause of a Select or Delete; execute() runs it against SQLite.
 */
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class From {

    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private String mWhere;
    private String[] mArguments;

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    /** The clause uses ? placeholders; arguments are bound as text (a Model binds its Id). */
    public From where(String clause, Object... args) {
        mWhere = clause;
        mArguments = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i] instanceof Model ? ((Model) args[i]).getId() : args[i];
            mArguments[i] = String.valueOf(arg);
        }
        return this;
    }

    /** A select returns its rows in table order; a delete removes them and returns an empty list. */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        String table = ActiveAndroid.getTableName(mType);
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        List<T> rows = new ArrayList<>();
        if (mDelete) {
            db.delete(table, mWhere, mArguments);
            // A delete returns an empty list in this stub; ActiveAndroid's execute() returns null
            // for a Delete.
            return rows;
        }
        Cursor cursor = db.query(table, null, mWhere, mArguments, null, null, null);
        try {
            while (cursor.moveToNext()) {
                T row = (T) mType.getDeclaredConstructor().newInstance();
                row.loadFromCursor(cursor);
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }
}
