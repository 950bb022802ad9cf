package com.zentabex.musicarelajante.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentabex.musicarelajante.R;
import com.zentabex.musicarelajante.extras.Config;
import com.zentabex.musicarelajante.extras.Utils;
import com.zentabex.musicarelajante.pojo.App;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adaptador para el uso de RecyclerView para listar las aplicaciones.
 */


public class AdapterApp extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mActivity;
    private ArrayList<App> mArrayList = new ArrayList<>();


    /**
     * Constructor vacio.
     */
    public AdapterApp() {
    }


    /**
     * The caller's list is kept by reference, not copied, so later changes to it appear after the
     * adapter is notified.
     */
    public AdapterApp(Activity mActivity, ArrayList<App> mArrayList) {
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
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Apps are shown with the same row layout as categories.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_category_row, parent, false);
        return new ItemViewHolder(v);
    }


    /**
     * Asigna los valores de la aplicación a los controles si no esta instalada.
     *
     * @param holder    Holder
     * @param position  posicion de la lista
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        App mApp = mArrayList.get(position);
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // This is true when a package with this app's id is installed. Only apps that are not
        // installed get their image, title and category filled in.
        boolean isAppInstalled = Utils.isPackageInstalled(mApp.getId(), mActivity);
        if (!isAppInstalled) {
            Picasso.with(mActivity).load(mApp.getImage()).placeholder(R.drawable.ic_default_img).into(itemHolder.itemImage);
            itemHolder.itemTitle.setText(mApp.getTitle());
            itemHolder.itemSubTitle.setVisibility(View.VISIBLE);
            // The subtitle reads the localized category label, a colon, then the app type.
            itemHolder.itemSubTitle.setText(mActivity.getResources().getString(R.string.category) + ": " + mApp.getType());
        } else {
            // An installed app's row is left blank, also in a holder reused from another app.
            Picasso.with(mActivity).cancelRequest(itemHolder.itemImage);
            itemHolder.itemImage.setImageResource(R.drawable.ic_default_img);
            itemHolder.itemTitle.setText("");
            itemHolder.itemSubTitle.setVisibility(View.GONE);
        }
    }


    /**
     * Total de items que tiene la lista.
     *
     * @return  tamaño de la lista
     */
    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return (mArrayList == null ? 0 : mArrayList.size());
    }


    /**
     * Manejo de la vista y evento de los elementos, clase clave del RecyclerView
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView itemImage;
        public TextView itemTitle;
        public TextView itemSubTitle;

        /**
         * Constructor para el holder de la aplicación
         *
         * @param itemView  View del contenedor
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemImage = (ImageView) itemView.findViewById(R.id.iv_item_image);
            itemTitle = (TextView) itemView.findViewById(R.id.tv_item_title);
            itemSubTitle = (TextView) itemView.findViewById(R.id.tv_item_subtitle);
        }



        @Override
        public void onClick(View v) {
            // The position is read at click time, because holders are reused across rows.
            App mApp = mArrayList.get(getPosition());
            Intent i = new Intent(Intent.ACTION_VIEW);
            // The market scheme opens the store page for the package id. With no installed app
            // handling it, the tap opens nothing.
            i.setData(Uri.parse("market://details?id=" + mApp.getId()));
            // The analytics event is sent only after startActivity returns.
            try {
                mActivity.startActivity(i);
                //google analytics
                Utils.gaSendEvent(mActivity, "WDG Banner Ad", Config.GAAd_Category);
            } catch (ActivityNotFoundException e) {
                // No store app on the device.
            }
        }
    }
}
