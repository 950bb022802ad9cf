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
import com.zentabex.musicarelajante.fragments.FragmentArtist;
import com.zentabex.musicarelajante.pojo.Artist;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adaptador para la inyección de los items del artista en el homescreen
 */

public class AdapterArtistItem extends RecyclerView.Adapter<AdapterArtistItem.ArtistViewHolder>{

    private FragmentActivity mActivity;
    private ArrayList<Artist> mArrayList = new ArrayList<>();



    /**
     * Constructor vacio
     */
    public AdapterArtistItem() {
    }


    /**
     * Constructor para el uso de RecyclerView
     *
     * @param mActivity     actividad en donde se esta ejecutando.
     * @param mListArray    lista de artistas
     */
    public AdapterArtistItem(FragmentActivity mActivity, ArrayList<Artist> mListArray) {
        this.mActivity = mActivity;
        // The caller's list is kept by reference, not copied. The empty constructor leaves
        // mActivity null.
        this.mArrayList = mListArray;
    }


    /**
     * Adaptador para obtener los controles
     *
     * @param parent    ViewGroup
     * @param viewType  le asignamos un tipo de vista
     * @return          retornamos el holder
     */
    @Override
    public AdapterArtistItem.ArtistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every item inflates the same fixed layout.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_home_artist_item, parent, false);
        return new ArtistViewHolder(v);
    }


    /**
     * Asigna los valores para cada control con el contenido del artista.
     *
     * @param holder    Holder
     * @param position  posicion de la lista
     */
    @Override
    public void onBindViewHolder(AdapterArtistItem.ArtistViewHolder holder, int position) {
        // The name is uppercased with the device's default locale.
        Artist mArtist = mArrayList.get(position);
        //set artist
        holder.artistTitle.setText(mArtist.getArtist().toUpperCase());
        //load picture
        Picasso.with(MainApplication.getAppContext()).load(mArtist.getImage()).into(holder.artistImage);
    }


    /**
     * Total de items de la lista
     * @return  size of arraylist
     */
    @Override
    public int getItemCount() {
        // The count comes straight from the list given to the constructor.
        return mArrayList.size();
    }


    /**
     * Clase para asignar los controles y asignar el evento para carga el fragmento de las canciones del artista.
     */
    public class ArtistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView artistImage;
        public TextView artistTitle;

        /**
         * Constructor
         *
         * @param itemView  View del item
         */
        public ArtistViewHolder(View itemView) {
            super(itemView);
            // A tap anywhere on the item opens that artist's fragment.
            itemView.setOnClickListener(this);
            //controles
            artistImage = (ImageView) itemView.findViewById(R.id.iv_artist_item_image);
            artistTitle = (TextView) itemView.findViewById(R.id.tv_artist_item_title);
        }


        /**
         * Evento click para cargar los artistas.
         *
         * @param v View
         */
        @Override
        public void onClick(View v) {
            // The position is read at click time, because holders are reused across rows.
            Artist mArtist = mArrayList.get(getPosition());
            FragmentArtist mFragment = FragmentArtist.newInstance(mArtist);
            FragmentTransaction mFragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
            // The artist screen replaces the main layout and is added to the back stack, so Back
            // returns here.
            mFragmentTransaction.replace(R.id.main_layout, mFragment);
            mFragmentTransaction.addToBackStack(null);
            mFragmentTransaction.commit();
        }
    }
}
