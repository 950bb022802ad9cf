/*
 * Shows recommended playlists in whichever layout the caller supplies. Each row binds the
 * upper-cased name and an image loaded by Picasso with a placeholder. A tap builds a
 * FragmentPlaylist from the tapped Playlist and swaps it into the main layout. The empty
 * constructor sets no activity and leaves the layout id at 0, so working rows need the
 * three-argument constructor.
 */
package com.zentabex.musicarelajante.adapters;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentabex.musicarelajante.MainApplication;
import com.zentabex.musicarelajante.R;
import com.zentabex.musicarelajante.fragments.FragmentPlaylist;
import com.zentabex.musicarelajante.pojo.Playlist;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adaptador para los items de las playlists recomendadas, en el homescreen y en su lista.
 */
public class AdapterPlaylistItem extends RecyclerView.Adapter<AdapterPlaylistItem.PlaylistViewHolder> {

    private FragmentActivity mActivity;
    /**
     * Replaced by the caller's list, which getItemCount reads without a null check, so the list
     * passed in must not be null.
     */
    private ArrayList<Playlist> mArrayList = new ArrayList<>();
    /**
     * Layout elegido por quien llama (custom_home_item o custom_playlist_row). Debe contener
     * iv_item_image y tv_item_title.
     */
    private int mLayout;

    /**
     * Constructor vacio
     */
    public AdapterPlaylistItem() {
    }

    /**
     * Constructor para el uso de RecyclerView
     *
     * @param mActivity     actividad en donde se esta ejecutando.
     * @param mListArray    lista de playlists
     * @param mLayout       layout de uso
     */
    public AdapterPlaylistItem(FragmentActivity mActivity, ArrayList<Playlist> mListArray, int mLayout) {
        this.mActivity = mActivity;
        this.mArrayList = mListArray;
        this.mLayout = mLayout;
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is not consulted.
        View v = LayoutInflater.from(parent.getContext()).inflate(mLayout, parent, false);
        return new PlaylistViewHolder(v);
    }

    /**
     * Asigna el nombre y la imagen de la playlist.
     */
    @Override
    public void onBindViewHolder(PlaylistViewHolder holder, int position) {
        Playlist mPlaylist = mArrayList.get(position);
        holder.playlistTitle.setText(mPlaylist.getName().toUpperCase());
        // Loads with the application context, which is set only once MainApplication's onCreate
        // has run.
        Picasso.with(MainApplication.getAppContext())
                .load(mPlaylist.getImage())
                .placeholder(R.drawable.ic_default_img)
                .into(holder.playlistImage);
    }

    @Override
    public int getItemCount() {
        return mArrayList.size();
    }

    /**
     * Controles del item; un toque abre las canciones de la playlist.
     */
    public class PlaylistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView playlistImage;
        public TextView playlistTitle;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            playlistImage = (ImageView) itemView.findViewById(R.id.iv_item_image);
            playlistTitle = (TextView) itemView.findViewById(R.id.tv_item_title);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, because holders are reused across rows.
            Playlist mPlaylist = mArrayList.get(getPosition());
            // newInstance receives the whole Playlist object, not just an id.
            FragmentPlaylist mFragment = FragmentPlaylist.newInstance(mPlaylist);
            FragmentTransaction mFragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
            // On the back stack, so Back returns to the list or to Home.
            mFragmentTransaction.replace(R.id.main_layout, mFragment);
            mFragmentTransaction.addToBackStack(null);
            mFragmentTransaction.commit();
        }
    }
}
