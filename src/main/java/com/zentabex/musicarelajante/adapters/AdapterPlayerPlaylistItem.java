/*
 * Shows the player's queue with the playing song highlighted by its index. A tap records the new
 * index, starts that song through ActivityMain on the same list, and redraws every row so the
 * highlight moves. The index changes only through the constructor and taps.
 */
package com.zentabex.musicarelajante.adapters;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentabex.musicarelajante.ActivityMain;
import com.zentabex.musicarelajante.R;
import com.zentabex.musicarelajante.pojo.Song;

import java.util.ArrayList;

/**
 * La cola del reproductor: una fila por canción, con la que suena resaltada. Un toque reproduce
 * esa canción dentro de la misma cola.
 */
public class AdapterPlayerPlaylistItem extends RecyclerView.Adapter<AdapterPlayerPlaylistItem.SongViewHolder> {

    private Activity mActivity;
    private ArrayList<Song> mArrayList = new ArrayList<>();
    /**
     * Index of the song playing, whose row is highlighted.
     */
    private int mCurrent;

    /**
     * current should be an index into arrayList. A value outside it leaves every row
     * unhighlighted, because no position can equal it.
     */
    public AdapterPlayerPlaylistItem(Activity activity, ArrayList<Song> arrayList, int current) {
        mActivity = activity;
        mArrayList = arrayList;
        mCurrent = current;
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_player_playlist_item, parent, false);
        return new SongViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SongViewHolder holder, int position) {
        Song song = mArrayList.get(position);

        holder.songTitle.setText(song.getSong());
        holder.songSubTitle.setText(song.getArtist());

        // Both branches set a color, so a recycled row never keeps another row's highlight.
        if (position == mCurrent) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.color_200));
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.color_1000w));
        }
    }

    @Override
    public int getItemCount() {
        return mArrayList == null ? 0 : mArrayList.size();
    }

    public class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView songTitle;
        public TextView songSubTitle;

        public SongViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            songTitle = (TextView) itemView.findViewById(R.id.tv_song_name);
            songSubTitle = (TextView) itemView.findViewById(R.id.tv_artist_name);
        }

        @Override
        public void onClick(View v) {
            // The queue is the player's current list, so the title stays as it is.
            mCurrent = getPosition();
            // The same list object is passed back with the tapped index, so playback continues
            // within this queue.
            ActivityMain.setSmallPlayer(mArrayList, mCurrent);
            // A full refresh rebinds both the previously highlighted row and the new one.
            // Notifying only the tapped row would leave the old highlight drawn.
            notifyDataSetChanged();
        }
    }
}
