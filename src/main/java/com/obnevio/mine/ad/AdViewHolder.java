/*
 * Holds the two views of one ad carousel item, found once from the inflated item layout so that
 * each later binding can reuse them without looking them up again.
 */
package com.obnevio.mine.ad;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.ui.widget.RoundedFrameLayout;
import com.obnevio.eldaren.R;
import com.obnevio.mine.view.FixedYCropXImageView;

public class AdViewHolder extends RecyclerView.ViewHolder {
    public RoundedFrameLayout backgroundView;
    public FixedYCropXImageView imageView;

    /**
     * findViewById returns null if the layout lacks either id; AdsAdapter casts every holder to
     * this type and uses both fields when binding.
     */
    public AdViewHolder(@NonNull View itemView) {
        super(itemView);
        backgroundView = itemView.findViewById(R.id.mine_area_ad_image_bg);
        imageView = itemView.findViewById(R.id.mine_area_ad_image);
    }
}
