package com.obnevio.discoveryinxiang.ui.item;

import androidx.recyclerview.widget.RecyclerView;

public class FeedsBannerHolder extends RecyclerView.ViewHolder {
    /**
     * Protected no-argument constructor, usable only in this package or by subclasses.
     */
    protected FeedsBannerHolder() {
        super(null);
    }
}
