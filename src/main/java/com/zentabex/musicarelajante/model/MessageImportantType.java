/*
 * Lists the message kinds, passed by ordinal, so the order of the constants must not change.
 */
package com.zentabex.musicarelajante.model;

/**
 * Kind of message FragmentMessageImportant shows. It travels in the fragment's arguments as
 * toInt() and is read back with values()[index].
 */
public enum MessageImportantType {
    NEED_UPGRADE;

    public int toInt() {
        return ordinal();
    }
}
