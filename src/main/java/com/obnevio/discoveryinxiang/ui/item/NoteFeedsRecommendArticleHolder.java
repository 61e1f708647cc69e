/*
 * Feed row for recommended articles that holds the article RecyclerView, a title and a more
 * button. Tapping more records a tracking event, then opens EverhubTopicListActivity with the
 * popular-content title resource and page_type 3. bindTitle shows the button and sets the title,
 * falling back to the popular-content string when the given title is empty.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.tracker.Tracker;
import com.evernote.util.LocaleUtils;
import com.evernote.util.StringUtils;
import com.obnevio.discoveryinxiang.EverhubTopicListActivity;
import com.obnevio.eldaren.R;

public class NoteFeedsRecommendArticleHolder extends RecyclerView.ViewHolder {
    public RecyclerView articleList;
    public TextView moreButton;
    private TextView titleView;

    public NoteFeedsRecommendArticleHolder(@NonNull View itemView) {
        super(itemView);
        articleList = itemView.findViewById(R.id.feeds_recommend_article);
        titleView = itemView.findViewById(R.id.title);
        moreButton = itemView.findViewById(R.id.tv_btn_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.trackEvent("discover", "recommend","click_more",null);
                Context context = v.getContext();
                Intent intent = androidx.appcompat.app.GeneralUtils.intentWithExtra(context, EverhubTopicListActivity.class, "everhub_rec_title", R.string.popularcontent);
                intent.putExtra("page_type", 3);
                context.startActivity(intent);
            }
        });
    }

    public void bindTitle(String title) {
        moreButton.setVisibility(View.VISIBLE);
        InputFilter[] filters = new InputFilter[1];
        // The cap is 20 characters only when the title is empty and the locale is not a Chinese
        // country, and 10 otherwise. Because an empty title shows the default string, the longer
        // cap applies to that string outside Chinese locales.
        if(StringUtils.isEmptyText(title) && !LocaleUtils.isChineseCountry()){
            filters[0]= new InputFilter.LengthFilter(20);
        }else {
            filters[0]= new InputFilter.LengthFilter(10);
        }
        // The filters are set before the text, so the length cap already applies to the setText
        // call that follows.
        titleView.setFilters(filters);
        titleView.setText(StringUtils.isEmptyText(title) ? titleView.getContext().getResources().getString(R.string.popularcontent) : title );
    }
}
