/*
 * Shows the songs of a saved playlist, each row with a delete icon. A delete removes one matching
 * Song record for this playlist from the ActiveAndroid database, lowers the playlist's stored song
 * count, then calls the static FragmentMyPlaylistSong.getSongList; this adapter's own list is not
 * changed in that handler. Tapping a row calls FragmentMyPlaylistSong.setTitlePlayer and plays the
 * list from that row's position.
 */
package com.zentabex.musicarelajante.adapters;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Delete;
import com.zentabex.musicarelajante.ActivityMain;
import com.zentabex.musicarelajante.R;
import com.zentabex.musicarelajante.fragments.FragmentMyPlaylistSong;
import com.zentabex.musicarelajante.model.Playlist;
import com.zentabex.musicarelajante.pojo.Song;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterSongDeleteRow extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Song> mArrayList = new ArrayList<>();
    private Activity mActivity;
    /**
     * Database id of the model Playlist whose songs are shown; used both in the delete filter and
     * to load the playlist when its count is updated.
     */
    private long mPlaylistId;

    public AdapterSongDeleteRow(FragmentActivity activity, ArrayList<Song> arrayList, long playlistId) {
        mActivity = activity;
        mArrayList = arrayList;
        mPlaylistId = playlistId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_song_remove_item, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final Song song = mArrayList.get(position);
        ItemViewHolder itemHolder = (ItemViewHolder) holder;

        Picasso.with(mActivity)
                .load(song.getImage())
                .placeholder(R.drawable.ic_default_img)
                .into(itemHolder.songImage);

        itemHolder.songTitle.setText(song.getSong());
        itemHolder.songSubTitle.setText(song.getArtist());

        // The song is captured per bind, so the icon deletes whichever song was bound to this row
        // last.
        itemHolder.songDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {

                // One row of the song is removed, from this playlist only.
                Delete query = new Delete();
                // The LIMIT 1 subquery picks a single row id, so if the same song was added to
                // this playlist twice, only one copy is removed. song.getId() is matched against
                // the SongId column and mPlaylistId against the Playlist column.
                query.from(com.zentabex.musicarelajante.model.Song.class)
                        .where("Id IN (SELECT Id FROM Song WHERE SongId = ? AND Playlist = ? LIMIT 1)", song.getId(), mPlaylistId)
                        .execute();

                // The stored count is kept in step with the deletion by loading, decrementing and
                // saving the playlist record, so a count of 5 becomes 4.
                Playlist tPlaylist = Playlist.load(Playlist.class, mPlaylistId);
                tPlaylist.totalSongs--;
                tPlaylist.save();

                FragmentMyPlaylistSong.getSongList();

                Toast.makeText(mActivity, mActivity.getString(R.string.message_remove), Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mArrayList == null ? 0 : mArrayList.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView songImage;
        public TextView songTitle;
        public TextView songSubTitle;
        public ImageView songDelete;

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            songImage = (ImageView) itemView.findViewById(R.id.iv_song_image);
            songTitle = (TextView) itemView.findViewById(R.id.tv_song_name);
            songSubTitle = (TextView) itemView.findViewById(R.id.tv_artist_name);
            songDelete = (ImageView) itemView.findViewById(R.id.iv_song_delete);
        }

        @Override
        public void onClick(View v) {

            FragmentMyPlaylistSong.setTitlePlayer();
            // There is no header here, so the adapter position is the list index.
            ActivityMain.setSmallPlayer(mArrayList, getPosition());
        }
    }
}
