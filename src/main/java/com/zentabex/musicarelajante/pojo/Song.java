/*
 * Holds one song as Gson reads it from the API. Most fields have both a getter and a setter;
 * artistId and lyrics have only getters, and image1 has only a setter because it is read through
 * getImage.
 */
package com.zentabex.musicarelajante.pojo;

import com.zentabex.musicarelajante.extras.Config;
import com.zentabex.musicarelajante.extras.Utils;

import java.io.Serializable;

/**
 * Canción tal como la entrega la API. Los campos son públicos porque varias pantallas los leen
 * directamente (id, album, artistId, artist, image1, url).
 */
public class Song implements Serializable {

    public String id;
    public String song;
    public String artist;
    /**
     * Set only by Gson or by a direct write; there is no setter, so a song built in code keeps it
     * null until the field is written.
     */
    public String artistId;
    /**
     * Nombre del disco; null o vacío cuando la canción no pertenece a ningún disco.
     */
    public String album;
    /**
     * Duración en segundos, como texto ("245").
     */
    public String duration;
    /**
     * Imagen en el tamaño 1 (sufijo "-1.jpg"); getImage la convierte al tamaño que se carga.
     */
    public String image1;
    public String mp3;
    /**
     * Ruta web de la canción, para compartirla.
     */
    public String url;
    /**
     * Letra; solo la trae "song-detail". Las líneas vienen separadas por "\r".
     */
    public String lyrics;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSong() {
        return song;
    }

    public void setSong(String song) {
        this.song = song;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getArtistId() {
        return artistId;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    /**
     * Returns the stored text unparsed, so callers convert it themselves: "245" seconds is 4:05.
     */
    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * La imagen en el tamaño que indica Config.imageToLoad; "" si no tiene imagen.
     */
    public String getImage() {
        // Computed on every call from image1 and the current Config.imageToLoad, so changing that
        // setting changes the next result without touching the song.
        return Utils.ReplaceImage(image1, Config.imageToLoad);
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }

    public String getMp3() {
        return mp3;
    }

    public void setMp3(String mp3) {
        this.mp3 = mp3;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLyrics() {
        return lyrics;
    }
}
