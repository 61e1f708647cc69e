/*
 * Binds one card item into its view. It loads the mobile image through Glide with a card image
 * transformation, sets the title, and picks which footer to show from viewType and cardType. With
 * viewType 1, ordinary cards show save and like counters plus the author nickname. Any other
 * viewType hides the counter group. A cardType of 2 shows the college tip in place of the counters
 * in both cases.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.obnevio.discoveryinxiang.model.EverhubCardItem;
import com.obnevio.eldaren.R;

import image.CardImageTransformation;

import ui.DialogWindowUtil;

public class CardItemHolder extends RecyclerView.ViewHolder {
    ImageView cardImage;
    TextView descView;
    TextView savedCounterView;
    TextView likeCounterView;
    TextView userDescView;
    Group bottomGroup;
    TextView collegeTipView;

    public CardItemHolder(@NonNull View itemView) {
        super(itemView);
        cardImage = itemView.findViewById(R.id.card_img);
        descView = itemView.findViewById(R.id.card_desc);
        savedCounterView = itemView.findViewById(R.id.save_counter);
        likeCounterView = itemView.findViewById(R.id.like_counter);
        userDescView = itemView.findViewById(R.id.user_desc);
        bottomGroup = itemView.findViewById(R.id.card_btm_view_group);
        collegeTipView = itemView.findViewById(R.id.card_college_tip);
    }

    public void bind(final int viewType, final EverhubCardItem item) {
        // A fresh options object is built per bind and carries the card transformation into this
        // single load.
        BaseRequestOptions<RequestOptions> options = new RequestOptions();
        options.transform(new CardImageTransformation());
        Glide.with(cardImage)
                .load(item.imageUrlMobile)
                .apply(options)
                .into(cardImage);
        // An empty or null title clears the text explicitly, so a recycled holder does not keep
        // the previous card's title.
        if (!TextUtils.isEmpty(item.title)) {
            descView.setText(item.title);
        } else {
            descView.setText("");
        }
        if (viewType == 1) {
            if (item.cardType == 2) {
                collegeTipView.setVisibility(View.VISIBLE);
                bottomGroup.setVisibility(View.GONE);
            } else {
                collegeTipView.setVisibility(View.GONE);
                bottomGroup.setVisibility(View.VISIBLE);
                // Counts of zero or below show blank text rather than a zero. A positive count
                // picks the plural form from the raw number, while the displayed number goes
                // through formatCount.
                if (item.savedCounter <= 0) {
                    savedCounterView.setText("");
                } else {
                    savedCounterView.setText(savedCounterView.getResources().getQuantityString(
                            R.plurals.everhub_save, item.savedCounter, DialogWindowUtil.formatCount(item.savedCounter)));
                }
                if (item.likedCounter <= 0) {
                    likeCounterView.setText("");
                } else {
                    likeCounterView.setText(likeCounterView.getResources().getQuantityString(
                            R.plurals.everhub_like, item.likedCounter, DialogWindowUtil.formatCount(item.likedCounter)));
                }
                // The localized prefix string is followed directly by the nickname.
                userDescView.setText(userDescView.getResources().getString(R.string.everhub_from) + item.userNickname);
            }
        } else {
            // Other view types never show counters; only the college tip is toggled.
            bottomGroup.setVisibility(View.GONE);
            if (item.cardType == 2) {
                collegeTipView.setVisibility(View.VISIBLE);
            } else {
                collegeTipView.setVisibility(View.GONE);
            }
        }
    }
}
