/*
 * Stand-in for the ActiveAndroid ORM (com.activeandroid), which no package registry serves.
 * new Delete().from(Model.class)[.where(sql, args...)].execute() removes the matching rows.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
