/*
 * Shows the cards of one CardGroupInfo as a RecyclerView list, with one CardItemHolder per entry
 * in groupInfo.card. The group comes in through setGroupInfo, and that method does not notify the
 * adapter, so the caller must refresh it after a swap. On bind, each card sends a show event once,
 * guarded by its hadTrack flag. Each card also gets a click listener that uses the card's cardType
 * and the group's type to choose which screen opens and which click event is logged.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.tracker.Tracker;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.EverhubTopicListActivity;
import com.obnevio.discoveryinxiang.college.EverHubCollegeActivity;
import com.obnevio.discoveryinxiang.model.CardGroupInfo;
import com.obnevio.discoveryinxiang.model.EverhubCardItem;
import com.obnevio.discoveryinxiang.ui.item.CardItemHolder;
import com.obnevio.eldaren.R;
import tracking.AnalyticsKey;

import java.util.HashMap;

public class CardGroupAdapter extends RecyclerView.Adapter {
    /**
     * Null until setGroupInfo is called; while it or its card list is null, getItemCount reports
     * zero, so no bind happens.
     */
    private CardGroupInfo groupInfo;

    @Override
    public int getItemCount() {
        return groupInfo != null && groupInfo.card != null ? groupInfo.card.size() : 0;
    }

    public CardGroupInfo getGroupInfo() {
        return groupInfo;
    }

    /**
     * Only stores the reference; a caller that replaces the group must notify the adapter itself
     * before the list redraws.
     */
    public void setGroupInfo(CardGroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CardItemHolder cardItemHolder = (CardItemHolder) holder;
        // The position indexes groupInfo.card directly with no header offset, because getItemCount
        // is exactly the card list size.
        final EverhubCardItem cardItem = groupInfo.card.get(position);
        // hadTrack is kept on the card object, so a card that scrolls away and back logs its show
        // event only once for as long as that object lives.
        if (!cardItem.hadTrack) {
            HashMap<String, String> hashMap = new HashMap<>();
            // cardType 2 marks a college course card, reported by its jumpId; every other card is
            // reported as a note by its cardId.
            if (cardItem.cardType == 2) {  //大学
                hashMap.put("type", "courses");
                hashMap.put("coursesid", String.valueOf(cardItem.jumpId));
            } else {//笔记
                hashMap.put("noteid", String.valueOf(cardItem.cardId));
            }
            Tracker.trackEvent("discover", "shitang", "show_cardgroup_card", null, hashMap);
            cardItem.hadTrack = true;
        }
        cardItemHolder.bind(groupInfo.type, cardItem);
        // A new listener replaces the one a recycled holder carried, so the captured cardItem
        // always matches the position just bound.
        cardItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardItem.cardType == 2) {//大学
                    {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("coursesid", String.valueOf(cardItem.jumpId));
                        hashMap.put("type", "courses");
                        Tracker.trackEvent("discover", "shitang", "click_cardgroup_note", null, hashMap);
                    }
                    EverHubCollegeActivity.IntentLauncher.startWithUrl(v.getContext(), cardItem.url, "cardgroup");
                } else {//笔记
                    // For note cards the group type picks the destination: type 2 opens the topic
                    // list for jumpId, type 1 opens the note detail page with the card url, and
                    // any other type opens nothing but still logs the click below.
                    if (groupInfo.type == 2) {//专辑
                        Context context = v.getContext();
                        context.startActivity(EverhubTopicListActivity.getTopicIntent(context, String.valueOf(cardItem.jumpId)));
                    } else if (groupInfo.type == 1) {//普通笔记
                        Context context = v.getContext();
                        Intent intent = new Intent(v.getContext(), EverHubNoteDetailWebActivity.class);
                        intent.putExtra("extra_data_type", 1);
                        intent.putExtra("extra_url", cardItem.url);
                        context.startActivity(intent);
                    }
                    AnalyticsKey key = AnalyticsKey.NOTE_ID;
                    HashMap<AnalyticsKey, String> hashMap = new HashMap<>();
                    hashMap.put(key, String.valueOf(cardItem.cardId));
                    // The event name follows the group type: type 1 logs a note click and any
                    // other type logs a subject click, both keyed by AnalyticsKey.NOTE_ID with the
                    // cardId.
                    Tracker.trackEvent("discover", "shitang", groupInfo.type == 1 ? "click_cardgroup_note" : "click_subject", hashMap);
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every position uses the same card layout, so viewType is not consulted.
        return new CardItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_item_layout, parent, false));
    }
}
