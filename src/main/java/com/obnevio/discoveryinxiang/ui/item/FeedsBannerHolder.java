package com.obnevio.discoveryinxiang.ui.item;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class FeedsBannerHolder extends RecyclerView.ViewHolder {
    /**
     * Protected constructor, usable only in this package or by subclasses.
     */
    protected FeedsBannerHolder(View itemView) {
        super(itemView);
    }
}
