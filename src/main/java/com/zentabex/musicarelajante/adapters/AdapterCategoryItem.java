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
import com.zentabex.musicarelajante.fragments.FragmentGenre;
import com.zentabex.musicarelajante.pojo.Genre;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adaptador para la inyección de los items de la categoría en el homescreen
 */

public class AdapterCategoryItem extends RecyclerView.Adapter<AdapterCategoryItem.CategoryViewHolder>{

    private FragmentActivity mActivity;
    private ArrayList<Genre> mArrayList = new ArrayList<>();
    /**
     * This is a layout resource chosen by the caller. It must contain iv_item_image and
     * tv_item_title, or the holder fields are null.
     */
    private int mLayout;

    /**
     * Constructor vacio
     */
    public AdapterCategoryItem() {
    }


    /**
     * Constructor para el uso de RecyclerView
     *
     * @param mActivity     actividad en donde se esta ejecutando.
     * @param mListArray    lista de generos
     * @param mLayout       layout de uso
     */
    public AdapterCategoryItem(FragmentActivity mActivity, ArrayList<Genre> mListArray, int mLayout) {
        this.mActivity = mActivity;
        // The caller's list is kept by reference, not copied. The empty constructor leaves
        // mActivity null and mLayout zero.
        this.mArrayList = mListArray;
        this.mLayout = mLayout;
    }


    /**
     * Adaptador para obtener los controles
     *
     * @param parent    ViewGroup
     * @param viewType  le asignamos un tipo de vista
     * @return          retornamos el holder
     */
    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The caller's layout is inflated instead of a fixed one, so the same adapter serves
        // different genre lists.
        View v = LayoutInflater.from(parent.getContext()).inflate(mLayout, parent, false);
        return new CategoryViewHolder(v);
    }


    /**
     * Asigna los valores para cada control con el contenido del genero musical.
     *
     * @param holder    Holder
     * @param position  posicion de la lista
     */
    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        // The genre name is uppercased with the device's default locale.
        Genre mGenre = mArrayList.get(position);
        //set genre
        holder.categoryTitle.setText(mGenre.getGenre().toUpperCase());
        //picture
        Picasso.with(MainApplication.getAppContext()).load(mGenre.getImage()).into(holder.categoryImage);
    }


    /**
     * Total de items de la lista
     * @return  size of arraylist
     */
    @Override
    public int getItemCount() {
        return mArrayList.size();
    }


    /**
     * Clase para asignar los controles y asignar el evento para carga el fragmento de las canciones por genero.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView categoryImage;
        public TextView categoryTitle;

        /**
         * Constructor
         *
         * @param itemView  View del item
         */
        public CategoryViewHolder(View itemView) {
            super(itemView);
            // A tap anywhere on the item opens that genre's fragment.
            itemView.setOnClickListener(this);
            //controles
            categoryImage = (ImageView) itemView.findViewById(R.id.iv_item_image);
            categoryTitle = (TextView) itemView.findViewById(R.id.tv_item_title);
        }


        /**
         * Evento click para cargar los genera musicales.
         *
         * @param v View
         */
        @Override
        public void onClick(View v) {
            // The position is read at click time, because holders are reused across rows.
            Genre mGenre = mArrayList.get(getPosition());
            FragmentGenre mFragment = FragmentGenre.newInstance(mGenre);
            FragmentTransaction mFragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
            // The genre screen replaces the main layout and goes on the back stack, so Back
            // returns to this list.
            mFragmentTransaction.replace(R.id.main_layout, mFragment);
            mFragmentTransaction.addToBackStack(null);
            mFragmentTransaction.commit();
        }
    }
}
