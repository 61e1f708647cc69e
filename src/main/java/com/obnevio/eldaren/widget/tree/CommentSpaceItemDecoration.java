/*
 * Item decoration that sets a bottom offset of zero for each item, adding no space below items in
 * the list.
 */
package com.obnevio.eldaren.widget.tree;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class CommentSpaceItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.bottom =0;
    }
}
