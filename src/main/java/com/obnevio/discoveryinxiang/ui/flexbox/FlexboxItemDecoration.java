/*
 * RecyclerView decoration that zeroes the offsets of every item not at adapter position 0 and
 * draws nothing.
 */
package com.obnevio.discoveryinxiang.ui.flexbox;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class FlexboxItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, RecyclerView rv, @NonNull RecyclerView.State state) {
        // Every item except the first one gets no offsets
        if (rv.getChildAdapterPosition(view) != 0) {
            // The item at position 0 keeps whatever outRect already holds, because outRect is
            // never written for it.
            outRect.set(0, 0, 0, 0);
        }
    }

    /**
     * The body is empty, so nothing is painted beneath the items.
     */
    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
    }
}
