package com.obnevio.discoveryinxiang.ui.item;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.discoveryinxiang.ui.FeedsBannerIndicator;
import com.obnevio.discoveryinxiang.ui.NoteFeedsBannerVpView;
import com.obnevio.eldaren.R;

/**
 * Banner row made of a view pager and its page indicator.
 */
public class NoteFeedsBannerHolder extends RecyclerView.ViewHolder {
    public NoteFeedsBannerVpView viewPager;
    public FeedsBannerIndicator indicator;

    public NoteFeedsBannerHolder(@NonNull View itemView) {
        super(itemView);
        viewPager = itemView.findViewById(R.id.feeds_banner_vp);
        indicator = itemView.findViewById(R.id.feeds_banner_indicator);
        // The indicator is tied to this holder's pager once, when the holder is created.
        indicator.setViewPager(viewPager);
    }
}
