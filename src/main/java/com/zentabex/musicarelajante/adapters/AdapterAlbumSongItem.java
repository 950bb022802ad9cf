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
import com.zentabex.musicarelajante.extras.Utils;
import com.zentabex.musicarelajante.pojo.Album;
import com.zentabex.musicarelajante.pojo.Song;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adaptador para el uso de RecyclerView para listar las canciones del album.
 */


public class AdapterAlbumSongItem extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Position 0 is always the header; every other position is a song.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_HEADER = 2;

    /**
     * This is set only when a header holder is created. It is shared by every instance of this
     * adapter, and updateParallaxEffect moves whichever header was created last.
     */
    private static ImageView mBackgroundImage;
    private FragmentActivity mActivity;
    private ArrayList<Song> mArrayList = new ArrayList<>();
    private Album mAlbum;



    /**
     * Constructor vacio.
     */
    public AdapterAlbumSongItem() {
    }

    /**
     * Constructor para del adapter para asignar los datos del item del album
     *
     * @param mActivity     actividad en la que se esta ejecutando
     * @param mArrayList    lista de canciones
     * @param mAlbum        contenido del album
     */
    public AdapterAlbumSongItem(FragmentActivity mActivity, ArrayList<Song> mArrayList, Album mAlbum) {
        this.mActivity = mActivity;
        this.mArrayList = mArrayList;
        this.mAlbum = mAlbum;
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
        View v;
        RecyclerView.ViewHolder vh;
        Context context = parent.getContext();
        if (viewType == TYPE_ITEM) {
            v = LayoutInflater.from(context).inflate(R.layout.custom_album_song_item, parent, false);
            vh = new ItemViewHolder(v);
        } else if (viewType == TYPE_HEADER) {
            v = LayoutInflater.from(context).inflate(R.layout.custom_album_header, parent, false);
            //fondo del header
            mBackgroundImage = (ImageView) v.findViewById(R.id.iv_header_album_background);
            // This must follow the assignment of mBackgroundImage above. The blurred image loads
            // once per header creation, not on every bind.
            SetBackgroundAlbum(context);
            vh = new HeaderViewHolder(v);
        } else {
            // Only the two types from getItemViewType are expected. Any other value stops here.
            throw new RuntimeException("There is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
        return vh;
    }


    /**
     * Asigna los valores para cada control con el contenido de la subcategoria de la canción, album o artista.
     *
     * @param holder    Holder
     * @param position  posicion de la lista
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!isPositionHeader(position)) {
            // Adapter positions run one ahead of the song list because of the header: position 1
            // shows song 0.
            final Song mSong = mArrayList.get(position-1);
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // The shown number is the adapter position, so numbering starts at 1 below the header.
            itemHolder.songIndex.setText("" + position);
            itemHolder.songName.setText(mSong.getSong());
            // The duration must be a numeric string, or parseInt throws NumberFormatException.
            itemHolder.songDuration.setText(Utils.getTotalDuration(Integer.parseInt(mSong.getDuration())));
            itemHolder.songMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.showMenuOptionsSong(mActivity, v, mSong);
                }
            });
        } else {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            Picasso.with(mActivity).load(mAlbum.getImage()).placeholder(R.drawable.ic_default_img).into(headerHolder.albumImage);
            headerHolder.albumName.setText(mAlbum.getAlbum());
            headerHolder.albumArtist.setText(mAlbum.getArtist());
            // A missing release date shows as "0000". The count excludes the header, e.g. "0000 -
            // 12 canciones".
            String mAlbumYear = (mAlbum.getReleaseDate() == null ? "0000" : mAlbum.getReleaseDate()) + " - "
                    + mArrayList.size() + " canciones";
            headerHolder.albumYear.setText(mAlbumYear);
            headerHolder.albumPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Config.mCurrentTitle = mAlbum.getAlbum();
                    // The play button always starts the album from its first song, index 0.
                    ActivityMain.setSmallPlayer(mArrayList, 0);
                }
            });
        }
    }


    /**
     * Agregamos el efecto parallax al fondo del header.
     *
     * @param offset    desplazamiento vertical de la lista
     */
    public void updateParallaxEffect(float offset) {
        // setTranslationY exists only from Honeycomb on. Older versions get no parallax.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            mBackgroundImage.setTranslationY((int) offset * 0.5f);
    }




    public int getBasicItemCount() {
        // A null list counts as zero songs.
        return mArrayList == null ? 0 : mArrayList.size();
    }



    /**
     * Asignamos los diferentes tipos de vista, hay una solamente pa el header.
     *
     * @param position  posicion del item
     * @return          item en si
     */
    @Override
    public int getItemViewType(int position) {
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    /**
     * Total de items en el adaptador
     */
    @Override
    public int getItemCount() {
        // The extra item is the header, so an empty or null song list still shows the header
        // alone.
        return getBasicItemCount() + 1;
    }


    /**
     * Metodo para verificar la posicion del item
     *
     * @param position  position item
     */
    private boolean isPositionHeader(int position) {
        return position == 0;
    }



    /**
     * Configuramos el fondo de la pantalla de la canción de forma difusa
     *
     * @param mContext  context de la aplicación.
     */
    private void SetBackgroundAlbum(Context mContext) {
        if (mContext != null) {
            // Below Honeycomb nothing is loaded, and the layout's own background stays.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Picasso.with(mContext).load(mAlbum.getImage()).transform(new BlurTransformation(mActivity)).placeholder(R.drawable.img_background_6).into(mBackgroundImage);
            }
        }
    }

    /**
     * Clase para asignar los controles de cada canción y reproducir la canción seleccionada.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView songIndex;
        private TextView songName;
        private TextView songDuration;
        private ImageView songMenu;

        /**
         *
         * @param itemView  view control
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            //controles
            songIndex = (TextView) itemView.findViewById(R.id.tv_song_index);
            songName = (TextView) itemView.findViewById(R.id.tv_song_name);
            songDuration = (TextView) itemView.findViewById(R.id.tv_song_duration);
            songMenu = (ImageView) itemView.findViewById(R.id.iv_menu_options);
        }


        /**
         * Reproducimos la cancion seleccionada.
         *
         * @param v View
         */
        @Override
        public void onClick(View v) {
            Config.mCurrentTitle = mAlbum.getAlbum();
            //set player
            ActivityMain.setSmallPlayer(mArrayList, getPosition()-1);
        }
    }



    /**
     * Clase para asignar los controles y datos del header.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        private ImageView albumImage;
        private TextView albumName;
        private TextView albumArtist;
        private TextView albumYear;
        private ImageButton albumPlay;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            albumPlay = (ImageButton) itemView.findViewById(R.id.ib_header_album_play);
            albumImage = (ImageView) itemView.findViewById(R.id.iv_header_album_image);
            albumName = (TextView) itemView.findViewById(R.id.tv_header_album_name);
            albumArtist = (TextView) itemView.findViewById(R.id.tv_header_album_artist);
            albumYear = (TextView) itemView.findViewById(R.id.tv_header_album_year);
        }
    }
}
