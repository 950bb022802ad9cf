package com.zentabex.musicarelajante.rest;

import com.zentabex.musicarelajante.auth.Auth;
import com.zentabex.musicarelajante.pojo.AdvertisingOwnData;
import com.zentabex.musicarelajante.pojo.DataAlbums;
import com.zentabex.musicarelajante.pojo.DataApps;
import com.zentabex.musicarelajante.pojo.DataArtist;
import com.zentabex.musicarelajante.pojo.DataArtists;
import com.zentabex.musicarelajante.pojo.DataArtistsSongs;
import com.zentabex.musicarelajante.pojo.DataGenres;
import com.zentabex.musicarelajante.pojo.DataPlaylist;
import com.zentabex.musicarelajante.pojo.DataSearch;
import com.zentabex.musicarelajante.pojo.DataSongs;
import com.zentabex.musicarelajante.pojo.NeedUpgrade;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/*
 *
 * Funciones de la API de música relajante que
 * son llamadas desde el cliente
 *
 *
 */
public interface API {

    /*
     * Para obtener una lista de canciones destacadas
     */
    @GET("/top.json")
    void GetTopSongs(Callback<DataSongs> dataResponse);


    /*
     * Para obtener los artistas de un género musical en específico
     *
     *@param genreId código del género musical
     */
    @GET("/genre-artists-songs.json")
    void GetGenreDetailArtist(@Query("genreid") String genreId,
                              Callback<DataArtistsSongs> dataResponse);


    /*
     * Para obtener la lista de géneros musicales
     */
    @GET("/genres.json")
    void GetGenres(Callback<DataGenres> dataResponse);


    /*
     * Para obtener la canción seleccionada
     *
     *@param id código para seleccionar la canción
     */
    @GET("/song-detail.json")
    void GetSongDetail(@Query("id") String id,
                       Callback<DataSongs> dataResponse);


    /*
     * Para obtener la lista general de artistas
     */
    @GET("/artists.json")
    void GetArtists(Callback<DataArtists> dataResponse);


    /*
     * Obtener al artista seleccionado
     *
     *@param id código para identificar al artista seleccionado
     */
    @GET("/artist.json")
    void GetArtist(@Query("id") String id,
                   Callback<DataArtist> dataResponse);


    /*
     * Para obtener una lista de canciones de un artista
     *
     *@param artistId código del artista
     *@param cant cantidad de canciones devueltas
     */
    @GET("/artist-songs.json")
    void GetArtistDetailSongs(@Query("artistid") String artistId,
                              @Query("top") int cant,
                              Callback<DataSongs> dataResponse);


    /*
     * Para obtener una lista de los discos de un artista
     */
    @GET("/albums.json")
    void GetArtistDetailAlbums(@Query("artistid") String artistId,
                               Callback<DataAlbums> dataResponse);


    /*
     * Obtener una lista de canciones de un disco
     */
    @GET("/album-songs.json")
    void GetAlbumDetailSongs(@Query("albumid") String albumid,
                             Callback<DataSongs> dataResponse);


    /*
     * Búsqueda amplia en la base de datos según su
     * coincidencia con algún criterio de búsqueda
     */
    @GET("/full-search.json")
    void GetFullSearch(@Query("q") String query,
                       Callback<DataSearch> dataResponse);


    /*
     * Búsqueda de música según su coincidencia con
     * algún criterio de búsqueda
     *
     *@param cant cantidad de registros devueltos
     */
    @GET("/music-search.json")
    void GetSearchDetail(@Query("q") String query,
                         @Query("top") int cant,
                         Callback<DataSearch> dataResponse);


    /*
     * Búsqueda de lista general con playlist recomendadas
     */
    @GET("/playlist.json")
    void GetPlaylistRecommended(Callback<DataPlaylist> dataResponse);


    /*
     * Búsqueda del detalle de una playlist
     */
    @GET("/playlist-songs.json")
    void GetPlaylistDetail(@Query("playlistid") String playlistid,
                           Callback<DataSongs> dataResponse);


    /*
     * Consultar si se requiere actualizar la aplicación
     */
    @GET("/upgrade.admin")
    void GetNeedUpgrade(Callback<NeedUpgrade> dataResponse);


    /*
     * Obtener la lista de anuncios de otras aplicaciones
     */
    @GET("/ad-list.json")
    void GetMoreApps(Callback<DataApps> dataResponse);


    /*
     * Obtener los datos y anuncios del widget
     */
    @GET("/wdg-ads-list.json")
    void GetWDGAds(Callback<AdvertisingOwnData> dataResponse);


    /*
     * Obtener la llave pública del servidor
     */
    @GET("/get-public-key.secure")
    void GetPublicKey(Callback<Auth.PublicKey> dataResponse);


    /*
     * Obtener el token de seguridad para la comunicación
     * con el servidor
     *
     *@param cipher campo "c" de la solicitud
     *@param message campo "m" de la solicitud
     *@param email campo "e" de la solicitud
     */
    @FormUrlEncoded
    @POST("/get-token.secure")
    void GetToken(@Field("c") String cipher,
                  @Field("m") String message,
                  @Field("e") String email,
                  Callback<Auth.ResponseToken> dataResponse);


}
