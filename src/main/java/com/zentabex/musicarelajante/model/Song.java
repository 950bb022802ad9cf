/*
 * Maps a song kept in a user playlist to the Song table through ActiveAndroid, with one row per
 * song in each playlist. Callers set the public fields directly before saving; the getters only
 * read them back, and there is no getter for playlist.
 */
package com.zentabex.musicarelajante.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A song saved in one of the user's playlists: a copy of the API song's data plus the playlist
 * it belongs to (stored as that playlist's Id).
 */
@Table(name = "Song")
public class Song extends Model {

    /**
     * Holds the API song's id as text; no unique constraint is declared, so the same id can appear
     * in several playlists or more than once in one.
     */
    @Column(name = "SongId")
    public String songId;

    @Column(name = "Album")
    public String album;

    @Column(name = "Artist")
    public String artist;

    @Column(name = "Duration")
    public String duration;

    @Column(name = "Image1")
    public String image1;

    @Column(name = "Mp3")
    public String mp3;

    @Column(name = "Song")
    public String song;

    @Column(name = "Url")
    public String url;

    @Column(name = "Playlist")
    public Playlist playlist;

    public Song() {
        super();
    }

    public String getSongId() {
        return songId;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getDuration() {
        return duration;
    }

    public String getImage1() {
        return image1;
    }

    public String getMp3() {
        return mp3;
    }

    public String getSong() {
        return song;
    }

    public String getUrl() {
        return url;
    }
}
