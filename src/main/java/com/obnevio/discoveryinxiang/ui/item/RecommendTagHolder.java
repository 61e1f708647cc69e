/*
 * View holder type whose only constructor is protected and passes no item view.
 */
package com.obnevio.discoveryinxiang.ui.item;

import androidx.recyclerview.widget.RecyclerView;

public class RecommendTagHolder extends RecyclerView.ViewHolder {
    protected RecommendTagHolder(){
        super(null);
    }
}
