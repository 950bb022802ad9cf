/*
 * getItemCount always returns 0, so RecyclerView never asks this adapter for a holder or a bind.
 * The create and bind methods exist only to satisfy the abstract adapter contract.
 */
package com.zentabex.musicarelajante.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adaptador sin filas. Se asigna a una lista mientras sus datos se cargan, para que el
 * RecyclerView tenga un adaptador desde el principio.
 */
public class AdapterEmpty extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public AdapterEmpty() {
    }

    /**
     * Nunca se llama, porque no hay filas; devuelve una vista vacía para cumplir el contrato.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new View(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        // Zero rows means the RecyclerView draws nothing while this adapter is set.
        return 0;
    }
}
