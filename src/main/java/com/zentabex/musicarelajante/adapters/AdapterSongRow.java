/*
 * Shows a flat list of song rows, choosing the subtitle by typeList and tinting the row whose song
 * id equals mCurrentId. Each row loads its image with Picasso, and its menu icon opens the song
 * options menu from Utils. Tapping a row sets Config.mCurrentTitle from a string resource and
 * starts the small player on the whole list at that position. It then clears the highlight id and
 * rebinds all rows.
 */
package com.zentabex.musicarelajante.adapters;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentabex.musicarelajante.ActivityMain;
import com.zentabex.musicarelajante.R;
import com.zentabex.musicarelajante.extras.Config;
import com.zentabex.musicarelajante.extras.Utils;
import com.zentabex.musicarelajante.pojo.Song;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterSongRow extends RecyclerView.Adapter<AdapterSongRow.SongViewHolder> {

    private ArrayList<Song> mArrayList = new ArrayList<>();
    private FragmentActivity mActivity;
    /**
     * 0 shows the artist as the subtitle; any other value shows the album, or the artist when the
     * album is null.
     */
    private int typeList = 0;
    /**
     * Song id whose row gets the highlight color in onBindViewHolder; only the four-argument
     * constructor sets it.
     */
    private String mCurrentId = "";

    public AdapterSongRow() {}

    public AdapterSongRow(FragmentActivity activity, ArrayList<Song> arrayList, int type) {
        mActivity = activity;
        mArrayList = arrayList;
        typeList = type;
    }

    public AdapterSongRow(FragmentActivity activity, ArrayList<Song> arrayList, int type, String id) {
        mActivity   = activity;
        mArrayList  = arrayList;
        typeList    = type;
        mCurrentId  = id;
    }

    public AdapterSongRow(ArrayList<Song> arrayList,int type) {
        mArrayList = arrayList;
        typeList = type;
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_song_item, parent, false);
        return new SongViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final SongViewHolder holder, int position) {

        final Song song = mArrayList.get(position);

        // The cast requires the image's parent in custom_song_item to be a LinearLayout, which is
        // where the row color is applied.
        LinearLayout l = (LinearLayout) holder.songImage.getParent();

        // Highlight the row of the current song
        if(song.getId().equals(mCurrentId)) {
            l.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.color_200));
        } else {
            // The else branch resets the color because holders are reused and may still carry the
            // highlight from a song bound earlier.
            l.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.color_1000w));
        }

        Picasso.with(mActivity)
                .load(song.getImage())
                .placeholder(R.drawable.ic_default_img)
                .into(holder.songImage);

        holder.songTitle.setText(song.getSong());
        if(typeList == 0){
            holder.songSubTitle.setText(song.getArtist());
        } else {
            // For a song with a null album and artist X, the subtitle is X whenever typeList is
            // not 0.
            holder.songSubTitle.setText(song.getAlbum() == null ?  song.getArtist() : song.getAlbum());
        }

        holder.songMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Utils.showMenuOptionsSong(mActivity, v, song);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mArrayList.size();
    }

    public class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView songImage;
        public TextView songTitle;
        public TextView songSubTitle;
        public ImageView songMenu;

        public SongViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            songImage = (ImageView) itemView.findViewById(R.id.iv_song_image);
            songTitle = (TextView) itemView.findViewById(R.id.tv_song_name);
            songSubTitle = (TextView) itemView.findViewById(R.id.tv_artist_name);
            songMenu = (ImageView) itemView.findViewById(R.id.iv_menu_options);
        }

        @Override
        public void onClick(View v) {

            Config.mCurrentTitle = mActivity.getResources().getString(R.string.home_title_4);
            ActivityMain.setSmallPlayer(mArrayList, getPosition());

            // Clearing the id and rebinding every row removes the highlight once a song is picked
            // from this list.
            mCurrentId = "";
            AdapterSongRow.this.notifyDataSetChanged();
        }
    }
}
