/*
 * Shows a topic's note list: an optional header with image and description, the notes, and a
 * bottom description row that is always present. Row types follow from whether topicHeader is set
 * and from the note count. Binding, click routing and click tracking vary by listType, which is
 * also read when holders are created. Adding or clearing notes and setting the header do not
 * notify observers, so the caller refreshes the list; updateNoteCounter and setFooterShown each
 * notify a single row.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.ServiceLocator;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.college.EverHubCollegeActivity;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.TopicHeaderInfo;
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBtmDescHolder;
import com.obnevio.discoveryinxiang.ui.item.PublicNoteViewHolder;
import com.obnevio.discoveryinxiang.ui.item.TopicHeaderHolder;
import com.obnevio.eldaren.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tracking.AnalyticsKey;
import text2.AppUtils2;
import views.InflaterUtils;
import listener.NoteClickListener;

public class TopicListAdapter extends RecyclerView.Adapter {

    private List<NoteFeedsItem> notes = new ArrayList<>();
    private TopicHeaderInfo topicHeader;
    private boolean footerShown;
    /**
     * Selects click routing and tracking: 3 and 4 also change holder creation; 0, 1 and 4 pick the
     * click event; 0 also sends a one-time show event.
     */
    private int listType;

    private int getHeaderCount() {
        return topicHeader == null ? 0 : 1;
    }

    /**
     * Always includes the footer row; for example, a header and 3 notes give 5 rows, and no header
     * with no notes gives 1.
     */
    @Override
    public int getItemCount() {
        return getHeaderCount() + notes.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // headerCount - 1 is 0 with a header and -1 without, so only a set header yields a type 0
        // row; for example, with a header and 3 notes, rows 1 to 3 are notes and row 4 is type 2.
        if (position == getHeaderCount() - 1) {
            return 0;
        } else if (position < getHeaderCount() + notes.size()) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * A null list is ignored; neither this method nor clearNotes notifies observers.
     */
    public void addNotes(List<NoteFeedsItem> notes) {
        if (notes == null)
            return;
        this.notes.addAll(notes);
    }

    public void clearNotes() {
        notes.clear();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Log.e("Robin", "onBindViewHolder: 当前条目个数为" + getItemCount());
        if (holder instanceof TopicHeaderHolder) {
            TopicHeaderHolder holder1 = (TopicHeaderHolder) holder;
            // An empty url hides the image; otherwise Glide loads it with 8 dp rounded corners.
            if (TextUtils.isEmpty(topicHeader.url)) {
                holder1.image.setVisibility(View.GONE);
            } else {
                holder1.image.setVisibility(View.VISIBLE);
                RequestOptions options = new RequestOptions();
                options.transform(new RoundedCorners(AppUtils2.dpToPx(holder1.image.getContext(), 8)));
                Glide.with(holder1.image.getContext()).load(topicHeader.url).apply(options).into(holder1.image);
            }
            if (TextUtils.isEmpty(topicHeader.desc)) {
                holder1.desc.setVisibility(View.GONE);
            } else {
                holder1.desc.setVisibility(View.VISIBLE);
                holder1.desc.setText(topicHeader.desc);
            }
        } else if (holder instanceof PublicNoteViewHolder) {
            final PublicNoteViewHolder holder1 = (PublicNoteViewHolder) holder;
            // Subtracting the header count maps the row back to the note index.
            final NoteFeedsItem noteItem = notes.get(position - getHeaderCount());
            holder1.bind(noteItem, false, null, null);
            holder1.setItemClickListener(new NoteClickListener() {
                @Override
                public void onNoteClick(View view, String noteGuid) {
                    // In list type 3, clipper notes open the clipper page, notes where
                    // isRecBlogCursorType holds open the college screen with htmlContent as the
                    // URL, and others open the detail page, all with source 1. The early return
                    // skips the tracking below.
                    if (listType == 3) {
                        // 更多推荐列表
                        if (noteItem.isWechatClipperType()) {
                            view.getContext().startActivity(EverHubNoteDetailWebActivity.createClipperIntent(view.getContext(), noteItem.noteGuid, noteItem.clipperSourceUrl, 1));
                        } else if (noteItem.isRecBlogCursorType()) {
                            String catchArgs = noteItem.htmlContent;
                            EverHubCollegeActivity.IntentLauncher.startWithUrl(view.getContext(), catchArgs, "");
                        } else {
                            view.getContext().startActivity(EverHubNoteDetailWebActivity.createDetailIntent(view.getContext(), noteItem.noteGuid, 1));
                        }
                        Tracker.trackEvent("discover",
                                "recommend",
                                "note_more_feed_click", null);
                        return;
                    } else {
                        // Other list types open the clipper or detail page with source 5.
                        if (noteItem.isWechatClipperType()) {
                            view.getContext().startActivity(EverHubNoteDetailWebActivity.createClipperIntent(holder1.itemView.getContext(), noteGuid, noteItem.clipperSourceUrl, 5));
                        } else {
                            view.getContext().startActivity(EverHubNoteDetailWebActivity.createDetailIntent(holder1.itemView.getContext(), noteItem.noteGuid, 5));
                        }
                    }
                    // Only types 0, 1 and 4 send a click event; other values send none.
                    if (listType == 0) {
                        HashMap<AnalyticsKey, String> map = new HashMap<>();
                        map.put(AnalyticsKey.NOTE_ID, noteItem.noteGuid);
                        Tracker.trackEvent("discover", "theme", "click_note", map);
                    } else if (listType == 1) {
                        HashMap<String, String> map = new HashMap<>();
                        if (noteItem.isWechatClipperType()) {
                            map.put("articletype", "clipper");
                            map.put("articlefrom", "weixin");
                        }
                        // Reads topicHeader.desc, so type 1 lists need a header set before any
                        // click.
                        map.put("tag_name", topicHeader.desc);
                        map.put("noteid", noteItem.noteGuid);
                        Tracker.trackEvent("discover",
                                "tag_special", "click_note", null, map);
                    } else if (listType == 4) {
                        HashMap<String, String> map = new HashMap<>();
                        // Sends the current account's user id from ServiceLocator together with
                        // the note's category id.
                        map.put("userid", String.valueOf(ServiceLocator.accountManager().getAccount().getUserId()));
                        map.put("noteid", noteItem.noteGuid);
                        map.put("channelid", String.valueOf(noteItem.discoveryCategoryId));
                        Tracker.trackEvent("discover",
                                "channel", "click_note", null, map);
                    }
                }
            });
            // hadTrack is on the note object, so each note sends its theme show event once,
            // however often it is rebound.
            if (listType == 0 && !noteItem.hadTrack) {
                HashMap<AnalyticsKey, String> map = new HashMap<>();
                map.put(AnalyticsKey.NOTE_ID, noteItem.noteGuid);
                Tracker.trackEvent("discover", "theme", "show_note", map);
                noteItem.hadTrack = true;
            }
        } else if (holder instanceof NoteFeedsBtmDescHolder) {
            ((NoteFeedsBtmDescHolder) holder).updateState(footerShown, false);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 0) {
            viewHolder = new TopicHeaderHolder(InflaterUtils.inflate(parent,
                    R.layout.topic_header_layout, parent, false));
        } else if (viewType == 1) {
            viewHolder = new PublicNoteViewHolder(InflaterUtils.inflate(parent, R.layout.open_note_item, parent, false));
            ((PublicNoteViewHolder) viewHolder).hideRecommend();
            ((PublicNoteViewHolder) viewHolder).hideAvatar();
            // listType is read here, so setListType must come before holders are created to take
            // effect.
            if (listType == 3) {
                ((PublicNoteViewHolder) viewHolder).enableMoreRecTrack();
            }
            if (listType == 4) {
                ((PublicNoteViewHolder) viewHolder).enableChannelTrack();
            }
        } else if (viewType == 2) {
            viewHolder = new NoteFeedsBtmDescHolder(InflaterUtils.inflate(parent, R.layout.note_feeds_btm_desc, parent, false));
        }
        return viewHolder;
    }

    public int getNoteCount() {
        return notes == null ? 0 : notes.size();
    }

    public boolean hasHeader() {
        return topicHeader != null;
    }

    public boolean isNotesEmpty() {
        return notes == null || notes.size() == 0;
    }

    /**
     * Updates the first note with a matching guid. Types other than liked or saved change nothing
     * but still refresh that row at i plus the header count; for example, a match at index 2 with
     * a header refreshes row 3.
     */
    public void updateNoteCounter(String noteGuid, String type, int counter) {
        for (int i = 0; i < notes.size(); i++) {
            NoteFeedsItem item = notes.get(i);
            if (item.noteGuid.equals(noteGuid)) {
                if (type.equals("liked")) {
                    item.likedCounter = counter;
                } else if (type.equals("saved")) {
                    item.savedCounter = counter;
                }
                notifyItemChanged(i + getHeaderCount());
                break;
            }
        }
    }

    public void setFooterShown(boolean footerShown) {
        this.footerShown = footerShown;
        // Refreshes only the last row, which is always the footer.
        notifyItemChanged(getItemCount() - 1);
    }

    public void setListType(int type) {
        this.listType = type;
    }

    /**
     * Adding or removing a header shifts every row, and this change is not notified here.
     */
    public void setTopicHeader(TopicHeaderInfo header) {
        this.topicHeader = header;
    }

}
