/*
 * Adapter for notebook rows that inflates item_notebook into NotebookRecycleHolder views. It
 * reports zero items, so the RecyclerView never creates or binds a row while that count stays at
 * zero.
 */
package com.obnevio.notebook.adapter;

import views.InflaterUtils;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.eldaren.R;

/**
 * Notebook adapter
 */
public class NotebookAdapter extends RecyclerView.Adapter {

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NotebookRecycleHolder notebookHolder = (NotebookRecycleHolder) holder;
        throw null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = InflaterUtils.inflate(parent,
                R.layout.item_notebook, parent,
                false);
        return new NotebookRecycleHolder(view);
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
