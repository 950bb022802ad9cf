/*
 * Stand-in for the ActiveAndroid ORM (com.activeandroid), which no package registry serves.
 * Holds the app's SQLite database; each model's table is created the first time it is used.
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {

    private static final String DATABASE_NAME = "musicarelajante.db";
    private static final int DATABASE_VERSION = 1;

    private static SQLiteOpenHelper sHelper;
    private static final Set<String> sCreatedTables = new HashSet<>();

    private ActiveAndroid() {
    }

    /**
     * Opens (lazily) the database of the given context. Calling it again, as a new Application
     * does, replaces the previous database.
     */
    public static synchronized void initialize(Context context) {
        if (sHelper != null) {
            sHelper.close();
        }
        sCreatedTables.clear();
        sHelper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are created from the model classes on first use (getTableName).
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized SQLiteDatabase getDatabase() {
        return sHelper.getWritableDatabase();
    }

    /**
     * The table of a model class (its @Table name). Creates the table, if missing, the first time
     * the class is used: "Id" INTEGER PRIMARY KEY AUTOINCREMENT, then one column per @Column
     * field (String -> TEXT; numbers and Model references, stored as the row's Id -> INTEGER).
     */
    public static synchronized String getTableName(Class<? extends Model> type) {
        String table = type.getAnnotation(Table.class).name();
        // Tables are made lazily here, one model class at a time on first use; ActiveAndroid
        // itself creates the tables of all its model classes when the database is created.
        if (sCreatedTables.add(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(table).append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : Model.getColumnFields(type)) {
                sql.append(", ").append(field.getAnnotation(Column.class).name())
                        .append(field.getType() == String.class ? " TEXT" : " INTEGER");
            }
            getDatabase().execSQL(sql.append(")").toString());
        }
        return table;
    }
}
