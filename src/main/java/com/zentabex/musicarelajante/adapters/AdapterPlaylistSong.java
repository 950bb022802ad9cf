/*
 * Shows a playlist as a RecyclerView list with one header row above the songs: position 0 is a
 * header with the playlist image drawn twice (cropped to a circle, and blurred as a background)
 * plus a play button, and every later position is a song row. Because of the header, getItemCount
 * is the song count plus one, and songs are read at position minus one both when binding and when
 * a row is tapped. The play button and row taps set Config.mCurrentTitle and hand the whole song
 * list with a start index to ActivityMain.setSmallPlayer. The header's background view is kept in
 * a field when the header holder is created, so updateParallaxEffect can shift it as the list
 * scrolls.
 */
package com.zentabex.musicarelajante.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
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
import com.zentabex.musicarelajante.extras.Utils;
import com.zentabex.musicarelajante.pojo.Playlist;
import com.zentabex.musicarelajante.pojo.Song;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterPlaylistSong extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; any other
     * code reaching onCreateViewHolder throws.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_HEADER = 2;

    private ArrayList<Song> mArrayList = new ArrayList<>();
    private FragmentActivity mActivity;
    private Playlist mPlaylist;
    /**
     * The background of this adapter's header, set when the header is inflated.
     */
    private ImageView mBackgroundImage;

    public AdapterPlaylistSong(){}

    /**
     * The caller's list reference is stored, not copied, so later changes to it show on the next
     * bind; a null playlist leaves the header unbound.
     */
    public AdapterPlaylistSong(FragmentActivity activity, ArrayList<Song> arrayList, Playlist playlist) {
        mArrayList = arrayList;
        mActivity = activity;
        mPlaylist = playlist;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        Context context = parent.getContext();

        if (viewType == TYPE_ITEM) {

            v = LayoutInflater.from(context).inflate(R.layout.custom_song_item, parent, false);
            return new ItemViewHolder(v);
        } else if (viewType == TYPE_HEADER) {

            v = LayoutInflater.from(context).inflate(R.layout.custom_list_header, parent, false);
            // Kept so updateParallaxEffect can move the header background; it is reassigned each
            // time a header holder is created.
            mBackgroundImage  = (ImageView) v.findViewById(R.id.iv_header_background);
            return new HeaderViewHolder(v);
        }

        throw new RuntimeException("There is no type that matches the type " + viewType + " + make sure your using types correctly");
    }

    /**
     * Moves the header background by half the given offset, only on API 11 and above, where
     * setTranslationY exists. The cast applies to y before the multiply, so the fraction is
     * dropped first: y = 7.6 gives 7 and a translation of 3.5. Call it only after the header
     * holder has been created, since that is what sets mBackgroundImage.
     */
    public void updateParallaxEffect( float y ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mBackgroundImage.setTranslationY((int) y * 0.5f);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (!isPositionHeader(position)){

            // Position 0 is the header, so items are shifted by one
            final Song song = mArrayList.get(position-1);
            ItemViewHolder itemHolder = (ItemViewHolder) holder;

            itemHolder.songName.setText(song.getSong());
            itemHolder.artistName.setText(song.getArtist());

            Picasso.with(mActivity)
                    .load(song.getImage())
                    .placeholder(R.drawable.ic_default_img)
                    .into(itemHolder.artistImage);

            // A new listener is set on every bind, replacing the one left from the song this
            // recycled row showed before.
            itemHolder.menuOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    Utils.showMenuOptionsSong(mActivity, v, song);
                }
            });

        } else {

            // Without a playlist the header stays as inflated, with no images and no play
            // listener.
            if( mPlaylist != null) {
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

                Picasso.with(mActivity)
                        .load(mPlaylist.getImage())
                        .transform(new CropCircleTransformation())
                        .placeholder(R.drawable.ic_default_img)
                        .into(headerHolder.playlistImage);

                // The same image is loaded a second time, blurred and cropped to fill the
                // background, with a placeholder of its own.
                Picasso.with(mActivity)
                        .load(mPlaylist.getImage())
                        .transform(new BlurTransformation(mActivity))
                        .placeholder(R.drawable.img_background_6)
                        .fit()
                        .centerCrop()
                        .into(headerHolder.backgroundImage);

                headerHolder.playlistPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        // Play starts from the first song and does nothing on a missing or empty
                        // list.
                        if (mArrayList != null && mArrayList.size() > 0) {
                            Config.mCurrentTitle = mPlaylist.getName();
                            ActivityMain.setSmallPlayer(mArrayList, 0);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty or null song list still shows the header
        // alone.
        return (getBasicItemCount() + 1);
    }

    public int getBasicItemCount() {
        return mArrayList == null ? 0 : mArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public ImageView playlistImage;
        public ImageView backgroundImage;
        public ImageButton playlistPlay;

        public HeaderViewHolder( View itemView ) {
            super(itemView);

            playlistImage = (ImageView) itemView.findViewById(R.id.iv_header_image);
            backgroundImage = (ImageView) itemView.findViewById(R.id.iv_header_background);
            playlistPlay = (ImageButton) itemView.findViewById(R.id.ib_playlist_play);
        }
    }

    /**
     * A row tap plays from this song; the menu icon has its own listener, set in onBindViewHolder.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView artistImage;
        public TextView songName;
        public TextView artistName;
        public ImageView menuOptions;

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            artistImage = (ImageView) itemView.findViewById(R.id.iv_song_image);
            songName = (TextView) itemView.findViewById(R.id.tv_song_name);
            artistName = (TextView) itemView.findViewById(R.id.tv_artist_name);
            menuOptions = (ImageView) itemView.findViewById(R.id.iv_menu_options);
        }

        @Override
        public void onClick(View v) {
            // With no playlist the player shows no list title.
            Config.mCurrentTitle = mPlaylist == null ? "" : mPlaylist.getName();
            // Adapter position 1 is the first song, so it is passed as index 0.
            ActivityMain.setSmallPlayer(mArrayList, getPosition()-1);
        }
    }
}
