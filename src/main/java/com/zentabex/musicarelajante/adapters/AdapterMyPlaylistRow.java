/*
 * Lists the playlists stored on the device for two screens, chosen by a type flag. With type 0
 * each row shows its menu, and a tap opens that playlist's songs in the main layout. With type 1
 * the menu is hidden; a tap adds the pending song or songs to the tapped playlist, then closes the
 * panel through ActivityMain. The constructor used decides what gets added: the song list when one
 * was given, otherwise the single song.
 */
package com.zentabex.musicarelajante.adapters;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentabex.musicarelajante.ActivityMain;
import com.zentabex.musicarelajante.R;
import com.zentabex.musicarelajante.extras.Utils;
import com.zentabex.musicarelajante.fragments.FragmentMyPlaylistSong;
import com.zentabex.musicarelajante.model.Playlist;
import com.zentabex.musicarelajante.pojo.Song;

import java.util.ArrayList;

/**
 * Filas de las playlists guardadas en el dispositivo. Con el tipo 0 (pantalla Mis playlists) un
 * toque abre sus canciones y el menú permite renombrarla o eliminarla. Con el tipo 1 (panel
 * "agregar a playlist") un toque agrega la canción, o las canciones, a esa playlist y cierra el
 * panel.
 */
public class AdapterMyPlaylistRow extends RecyclerView.Adapter<AdapterMyPlaylistRow.PlaylistViewHolder> {

    /**
     * Values of mType. Bind shows the menu only for exactly TYPE_OPEN, while a click treats any
     * value other than TYPE_ADD as TYPE_OPEN.
     */
    private static final int TYPE_OPEN = 0;
    private static final int TYPE_ADD = 1;

    private Activity mActivity;
    private ArrayList<Playlist> mArrayList = new ArrayList<>();
    private int mType;
    /**
     * The one song to add (type 1 from a song's menu or the big player).
     */
    private Song mSong;
    /**
     * The songs to add at once (type 1 from an album's menu). When set, it wins over mSong.
     */
    private ArrayList<Song> mSongData;

    public AdapterMyPlaylistRow(Activity activity, ArrayList<Playlist> arrayList, int type) {
        mActivity = activity;
        // Held by reference; rows are read from it at both bind time and click time.
        mArrayList = arrayList;
        mType = type;
    }

    public AdapterMyPlaylistRow(Activity activity, ArrayList<Playlist> arrayList, int type, Song song) {
        this(activity, arrayList, type);
        mSong = song;
    }

    public AdapterMyPlaylistRow(Activity activity, ArrayList<Playlist> arrayList, int type, ArrayList<Song> songData) {
        this(activity, arrayList, type);
        mSongData = songData;
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_my_playlist_row, parent, false);
        return new PlaylistViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PlaylistViewHolder holder, int position) {
        final Playlist playlist = mArrayList.get(position);

        holder.playlistName.setText(playlist.name);
        // The count comes from the stored playlist's totalSongs field and is formatted into the
        // string resource.
        holder.totalSongs.setText(mActivity.getResources().getString(R.string.lists_total_songs, playlist.totalSongs));

        if (mType == TYPE_OPEN) {
            holder.playlistMenu.setVisibility(View.VISIBLE);
            // The listener is set on every bind, so it captures this row's playlist and not the
            // one the holder showed before it was recycled.
            holder.playlistMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rename and delete (the playlist and its songs), then FragmentMyPlaylist
                    // reloads the list.
                    Utils.showMenuOptionsPlaylist(mActivity, v, playlist);
                }
            });
        } else {
            // The panel only picks a playlist, so its rows have no menu.
            holder.playlistMenu.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mArrayList == null ? 0 : mArrayList.size();
    }

    public class PlaylistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView playlistName;
        public TextView totalSongs;
        public ImageView playlistMenu;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            playlistName = (TextView) itemView.findViewById(R.id.tv_playlist_name);
            totalSongs = (TextView) itemView.findViewById(R.id.tv_playlist_total_songs);
            playlistMenu = (ImageView) itemView.findViewById(R.id.iv_menu_options);
        }

        @Override
        public void onClick(View v) {
            // Read at click time because the holder may have been rebound to another row since it
            // was bound.
            Playlist playlist = mArrayList.get(getPosition());

            if (mType == TYPE_ADD) {
                if (mSongData != null) {
                    // Each song is added with the last argument false, and one toast then reports
                    // the total. For example, a list of 12 songs gives a single message showing
                    // 12.
                    for (int i = 0; i < mSongData.size(); i++) {
                        Utils.AddSongToPlaylist(mActivity, playlist, mSongData.get(i), false);
                    }
                    Toast.makeText(mActivity, String.format(mActivity.getResources().getString(R.string.message_add_3), mSongData.size()), Toast.LENGTH_SHORT).show();
                } else if (mSong != null) {
                    // The three-argument overload is used for a single song.
                    Utils.AddSongToPlaylist(mActivity, playlist, mSong);
                }

                // Runs even when neither song field is set, so the panel then closes with nothing
                // added.
                ActivityMain.hideMyPlayList();
            } else {
                // Opens the playlist's songs; on the back stack so Back returns to My playlists.
                FragmentMyPlaylistSong fragment = FragmentMyPlaylistSong.newInstance(playlist.getId(), playlist.name);
                // The cast requires the activity given to the constructor to be a
                // FragmentActivity.
                FragmentTransaction transaction = ((FragmentActivity) mActivity).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_layout, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }
    }
}
