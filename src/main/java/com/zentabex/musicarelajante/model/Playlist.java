/*
 * Maps a user playlist to the Playlist table through ActiveAndroid, with a stored song count.
 */
package com.zentabex.musicarelajante.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A playlist made by the user, stored in the local database. Its songs are Song rows whose
 * Playlist column holds this row's Id; totalSongs is kept by the callers as songs are added or
 * removed.
 */
@Table(name = "Playlist")
public class Playlist extends Model {

    @Column(name = "Name")
    public String name;

    @Column(name = "TotalSongs")
    public int totalSongs;

    /**
     * ActiveAndroid builds rows through this no-argument constructor.
     */
    public Playlist() {
        super();
    }
}
