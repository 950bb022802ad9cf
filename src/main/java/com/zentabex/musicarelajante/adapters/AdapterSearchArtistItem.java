/*
 * Lists artist search results, one row per artist with a circular image and the artist name.
 * Positions map straight to list indices, with no header row. Tapping a row builds a
 * FragmentArtist for that artist and swaps it into the main layout through the activity's support
 * fragment manager.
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

import com.zentabex.musicarelajante.R;
import com.zentabex.musicarelajante.extras.CropCircleTransformation;
import com.zentabex.musicarelajante.fragments.FragmentArtist;
import com.zentabex.musicarelajante.pojo.Artist;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterSearchArtistItem extends RecyclerView.Adapter<AdapterSearchArtistItem.ArtistViewHolder>{

    private ArrayList<Artist> mArrayList = new ArrayList<>();
    private FragmentActivity mActivity;


    public AdapterSearchArtistItem() {}

    /**
     * The list must not be null, since getItemCount reads its size directly; the reference is
     * stored, not copied.
     */
    public AdapterSearchArtistItem(ArrayList<Artist> arrayList, FragmentActivity activity) {
        mArrayList = arrayList;
        mActivity = activity;
    }

    @Override
    public ArtistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_search_artist_item, parent, false);
        return new ArtistViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ArtistViewHolder holder, int position) {

        Artist artist = mArrayList.get(position);
        holder.artistName.setText(artist.getArtist());

        // Picasso shows the placeholder until the image loads, then crops the result to a circle.
        Picasso.with(mActivity)
                .load(artist.getImage())
                .transform(new CropCircleTransformation())
                .placeholder(R.drawable.ic_default_img)
                .into(holder.artistImage);

    }

    @Override
    public int getItemCount() {
        return mArrayList.size();
    }

    public class ArtistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView artistImage;
        public TextView artistName;

        public ArtistViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            artistImage = (ImageView) itemView.findViewById(R.id.iv_artist_image);
            artistName = (TextView) itemView.findViewById(R.id.tv_artist_name);
        }

        @Override
        public void onClick( View v ) {
            // Opens the tapped artist's screen on the back stack, so Back returns to this list.
            FragmentArtist mFragment = FragmentArtist.newInstance(mArrayList.get(getPosition()));
            // Taps need mActivity for its fragment manager, and only this two-argument constructor
            // sets it.
            FragmentTransaction mFragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
            mFragmentTransaction.replace(R.id.main_layout, mFragment);
            mFragmentTransaction.addToBackStack(null);
            mFragmentTransaction.commit();
        }
    }
}
