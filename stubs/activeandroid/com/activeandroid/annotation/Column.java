/*
 * Stand-in for the ActiveAndroid ORM (com.activeandroid), which no package registry serves.
 * Marks a field of a Model subclass as a stored column and names it.
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    /**
     * Required in this stub; in ActiveAndroid, name() is optional and an empty name stands for the
     * field's own name.
     */
    String name();
}
