/*
 * Fills a genre screen's grid. Position 0 is a header bound from the genre name, image and song
 * list, and every later position shows one artist taken from a list of maps. getItemViewType
 * separates the header from the items, and onCreateViewHolder inflates the matching layout. It
 * also keeps the header's background view so that updateParallaxEffect can shift it as the list
 * scrolls. Tapping an artist replaces the main layout with that artist's fragment, and the
 * header's play button hands the genre's songs to the small player.
 */
package com.zentabex.musicarelajante.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentabex.musicarelajante.ActivityMain;
import com.zentabex.musicarelajante.R;
import com.zentabex.musicarelajante.extras.BlurTransformation;
import com.zentabex.musicarelajante.extras.Config;
import com.zentabex.musicarelajante.extras.CropCircleTransformation;
import com.zentabex.musicarelajante.fragments.FragmentArtist;
import com.zentabex.musicarelajante.pojo.Artist;
import com.zentabex.musicarelajante.pojo.Song;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pantalla de un género: en la posición 0 un header con el nombre, la imagen y el botón que
 * reproduce las canciones del género; después sus artistas, así que el artista de la posición p
 * es el p-1 de la lista. FragmentGenre hace que el header ocupe las 3 columnas.
 */
public class AdapterGenreSong extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType; onCreateViewHolder throws for any other value.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_HEADER = 2;

    /**
     * Clave bajo la que cada mapa de la respuesta guarda su artista.
     */
    private static final String ARTIST_KEY = "artist";

    private FragmentActivity mActivity;
    /**
     * With the empty constructor this stays an empty list, so getItemCount is 1 and only the
     * header shows.
     */
    private ArrayList<HashMap<String, Artist>> mArtistList = new ArrayList<>();
    /**
     * Held by reference from the caller and read only when the play button is tapped, so it may be
     * null or empty; the click then does nothing.
     */
    private ArrayList<Song> mSongList = new ArrayList<>();
    private String mImage;
    private String mGenre;
    /**
     * Fondo del header de este adaptador; updateParallaxEffect lo desplaza.
     */
    private ImageView mBackgroundImage;

    /**
     * Constructor vacio: solo el header, sin datos.
     */
    public AdapterGenreSong() {
    }

    /**
     * @param activity      actividad en donde se esta ejecutando
     * @param artistList    artistas del género, cada uno bajo la clave "artist"
     * @param songList      canciones del género, las que reproduce el botón del header
     * @param image         imagen del género
     * @param genre         nombre del género
     */
    public AdapterGenreSong(FragmentActivity activity, ArrayList<HashMap<String, Artist>> artistList,
                            ArrayList<Song> songList, String image, String genre) {
        mActivity = activity;
        mArtistList = artistList;
        mSongList = songList;
        mImage = image;
        mGenre = genre;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        Context context = parent.getContext();

        if (viewType == TYPE_ITEM) {
            v = LayoutInflater.from(context).inflate(R.layout.custom_home_artist_item, parent, false);
            return new ItemViewHolder(v);
        } else if (viewType == TYPE_HEADER) {
            v = LayoutInflater.from(context).inflate(R.layout.custom_genre_header, parent, false);
            // Kept in a field so updateParallaxEffect can reach the header background without a
            // holder. It is set only once a header has been inflated.
            mBackgroundImage = (ImageView) v.findViewById(R.id.iv_genre_header_background);
            return new HeaderViewHolder(v);
        }

        // Reached only if getItemViewType returned something other than the two type constants.
        throw new RuntimeException("There is no type that matches the type " + viewType + " + make sure your using types correctly");
    }

    /**
     * Mueve el fondo del header a la mitad del desplazamiento de la lista.
     */
    public void updateParallaxEffect(float y) {
        // setTranslationY exists from Honeycomb on; on older versions the background stays fixed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The cast applies to y alone, so a scroll of 101.7 becomes 101 and the background
            // moves 50.5 pixels.
            mBackgroundImage.setTranslationY((int) y * 0.5f);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Every non-header position is one past its artist index, and getArtist resolves it.
        if (!isPositionHeader(position)) {
            Artist artist = getArtist(position);
            ItemViewHolder itemHolder = (ItemViewHolder) holder;

            itemHolder.artistTitle.setText(artist.getArtist().toUpperCase());
            Picasso.with(mActivity)
                    .load(artist.getImage())
                    .placeholder(R.drawable.ic_default_img)
                    .into(itemHolder.artistImage);

        } else if (mGenre != null) {
            // Without a genre (empty constructor) the header keeps its layout defaults.
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

            headerHolder.genreName.setText(mGenre.toUpperCase());

            // The same image feeds two views: a circle-cropped copy for the genre picture and a
            // blurred, centre-cropped copy that fills the background.
            Picasso.with(mActivity)
                    .load(mImage)
                    .transform(new CropCircleTransformation())
                    .placeholder(R.drawable.ic_default_img)
                    .into(headerHolder.genreImage);

            Picasso.with(mActivity)
                    .load(mImage)
                    .transform(new BlurTransformation(mActivity))
                    .placeholder(R.drawable.img_default)
                    .fit()
                    .centerCrop()
                    .into(headerHolder.backgroundImage);

            headerHolder.genrePlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plays the genre's songs from the first one; an empty list does nothing.
                    if (mSongList != null && mSongList.size() > 0) {
                        // Sets the title the player shows, then starts at index 0 of the genre's
                        // songs.
                        Config.mCurrentTitle = mGenre;
                        ActivityMain.setSmallPlayer(mSongList, 0);
                    }
                }
            });
        }
    }

    /**
     * A null artist list still gives 1, so the header always shows. For example, 3 artists give 4
     * positions, 0 to 3.
     */
    @Override
    public int getItemCount() {
        // One extra slot for the header.
        return (mArtistList == null ? 0 : mArtistList.size()) + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * The artist shown at an adapter position, one past its list index because of the header.
     */
    private Artist getArtist(int position) {
        // Position 1 maps to list index 0 and position 3 to index 2. Callers pass only positions
        // above 0, because the header position would ask for index -1.
        return mArtistList.get(position - 1).get(ARTIST_KEY);
    }

    /**
     * Holds the header's views. onBindViewHolder fills them only when a genre was given.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public ImageView genreImage;
        public ImageView backgroundImage;
        public TextView genreName;
        public ImageButton genrePlay;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            genreImage = (ImageView) itemView.findViewById(R.id.iv_genre_header_image);
            backgroundImage = (ImageView) itemView.findViewById(R.id.iv_genre_header_background);
            genreName = (TextView) itemView.findViewById(R.id.tv_genre_header_name);
            genrePlay = (ImageButton) itemView.findViewById(R.id.ib_genre_play);
        }
    }

    /**
     * Un artista del género; un toque abre su pantalla.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView artistImage;
        public TextView artistTitle;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // The holder is its own click listener, so the artist is resolved from the position at
            // click time rather than at bind time.
            itemView.setOnClickListener(this);

            artistImage = (ImageView) itemView.findViewById(R.id.iv_artist_item_image);
            artistTitle = (TextView) itemView.findViewById(R.id.tv_artist_item_title);
        }

        @Override
        public void onClick(View v) {
            // getArtist subtracts one for the header, so the tapped cell opens the matching
            // artist.
            FragmentArtist mFragment = FragmentArtist.newInstance(getArtist(getPosition()));
            FragmentTransaction mFragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
            mFragmentTransaction.replace(R.id.main_layout, mFragment);
            // Added to the back stack, so Back returns to the genre screen.
            mFragmentTransaction.addToBackStack(null);
            mFragmentTransaction.commit();
        }
    }
}
