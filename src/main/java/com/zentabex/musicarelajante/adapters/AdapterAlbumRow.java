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
import com.zentabex.musicarelajante.extras.Utils;
import com.zentabex.musicarelajante.fragments.FragmentAlbum;
import com.zentabex.musicarelajante.pojo.Album;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adaptador para el uso de RecyclerView para listar los albums.
 */

public class AdapterAlbumRow extends RecyclerView.Adapter<AdapterAlbumRow.AlbumViewHolder> {

    private FragmentActivity mActivity;
    /**
     * Each map must hold its Album under the key "album"; the row reads only that entry.
     */
    private ArrayList<HashMap<String, Album>> mArrayList = new ArrayList<>();


    /**
     * Constructor vacio.
     */
    public AdapterAlbumRow() {
    }


    /**
     * Constructor para asignar los valores del la actividad y el arraylist que contiene la lista de albumes.
     *
     * @param mActivity     actividad en la que se ejecuta
     * @param mArrayList    arraylist que contiene la lista de albumnes.
     */
    public AdapterAlbumRow(FragmentActivity mActivity, ArrayList<HashMap<String, Album>> mArrayList) {
        // Only this constructor sets mActivity. The empty one leaves it null and the list empty.
        this.mActivity = mActivity;
        this.mArrayList = mArrayList;
    }


    /**
     * Adaptador para obtener los controles
     *
     * @param parent    ViewGroup
     * @param viewType  le asignamos un tipo de vista
     * @return          retornamos el holder
     */
    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_album_row, parent, false);
        return new AlbumViewHolder(v);
    }


    /**
     * Asigna los valores para cada control con el contenido del album
     *
     * @param holder    Holder
     * @param position  posicion de la lista
     */
    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        // The key must match the one used by whoever fills the list. A map without it gives a null
        // album here.
        final Album mAlbum = mArrayList.get(position).get("album");
        Picasso.with(mActivity).load(mAlbum.getImage()).placeholder(R.drawable.ic_default_img).into(holder.albumImage);
        holder.albumName.setText(mAlbum.getAlbum().toUpperCase());
        holder.totalSongs.setText(mAlbum.getSongs() + " Canciones");
        // The listener is set again on every bind, so a recycled holder's menu acts on the album
        // it now shows, not an earlier one.
        holder.albumMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showMenuOptionsAlbum(mActivity, v, mAlbum);
            }
        });
    }


    /**
     * Total de items contenidos en la lista
     *
     * @return  tamaño del arraylist
     */
    @Override
    public int getItemCount() {
        return mArrayList.size();
    }


    /**
     * Clase Holder para el manejo de las vistas de cada item
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView albumImage;
        public TextView albumName;
        public TextView totalSongs;
        public ImageView albumMenu;

        /**
         * Constructor para el holder
         *
         * @param itemView   View del custom
         */
        public AlbumViewHolder(View itemView) {
            super(itemView);
            // A tap on the whole row opens the album. The menu icon has its own listener, set in
            // onBindViewHolder.
            itemView.setOnClickListener(this);
            albumImage = (ImageView) itemView.findViewById(R.id.iv_album_image);
            albumName = (TextView) itemView.findViewById(R.id.tv_album_name);
            totalSongs = (TextView) itemView.findViewById(R.id.tv_total_songs);
            albumMenu = (ImageView) itemView.findViewById(R.id.iv_menu_options);
        }



        /**
         * Evento click para abrir el fragmento del album seleccionado.
         *
         * @param v View
         */
        @Override
        public void onClick(View v) {
            // The position is read at click time rather than stored, because one holder is reused
            // for different rows.
            Album mAlbum = mArrayList.get(getPosition()).get("album");
            FragmentAlbum mFragment = FragmentAlbum.newInstance(mAlbum);
            FragmentTransaction mFragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
            // The album screen replaces the main layout and goes on the back stack, so Back
            // returns to this list.
            mFragmentTransaction.replace(R.id.main_layout, mFragment);
            mFragmentTransaction.addToBackStack(null);
            mFragmentTransaction.commit();
        }
    }
}
