/*
 * Feed row holding the recommended-author RecyclerView. Its decoration adds 4dp on the left of the
 * first item and 4dp on the right of the last, so the scrolled list has padded ends.
 */
package com.obnevio.discoveryinxiang.ui.item;

import text2.AppUtils2;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.eldaren.R;

public class NoteFeedsRecommendAuthorHolder extends RecyclerView.ViewHolder {
    public RecyclerView authorList;

    public NoteFeedsRecommendAuthorHolder(@NonNull View itemView) {
        super(itemView);
        authorList = itemView.findViewById(R.id.feeds_recommend_author);
        authorList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getChildLayoutPosition(view) == 0) {
                    outRect.left = AppUtils2.dpToPx(view.getContext(), 4);
                }
                // The last position comes from the adapter's item count at offset time, so an
                // adapter must be set before items are laid out. With 5 items, position 4 gets the
                // right inset.
                if (authorList != null) {
                    if (parent.getChildLayoutPosition(view) == authorList.getAdapter().getItemCount() - 1) {
                        outRect.right = AppUtils2.dpToPx(view.getContext(), 4);
                    }
                }
            }
        });
    }
}
