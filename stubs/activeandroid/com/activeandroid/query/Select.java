/*
 * Stand-in for the ActiveAndroid ORM (com.activeandroid), which no package registry serves.
 * new Select().from(Model.class)[.where(sql, args...)].execute() returns the matching rows.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {

    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
