/*
 * Shows paged search results as note rows followed by one footer row that reflects whether more
 * results exist. updateResults either replaces the list or appends a page, then refreshes the
 * footer. updateNoteCounter patches the saved or liked count of a matching note in place. Tapping
 * a note opens its detail or clipper screen and logs a search-page click event.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.tracker.Tracker;
import com.evernote.util.ServiceLocator;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.model.EverhubNoteCountEvent;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.SearchResultNoteInfo;
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBtmDescHolder;
import com.obnevio.discoveryinxiang.ui.item.PublicNoteViewHolder;
import com.obnevio.eldaren.R;
import listener.NoteClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EverhubSearchResultAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty, so the footer is shown before the first search; a first page replaces this
     * list by reference.
     */
    private List<SearchResultNoteInfo> results = new ArrayList<>();
    /**
     * Handed to the footer holder on bind and overwritten on every updateResults call.
     */
    private boolean hasMore;

    @Override
    public int getItemCount() {
        // The extra 1 is the footer, which is present even with no results, so the count is never
        // below one.
        return  results.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below results.size() are notes (type 0) and the remaining position is the
        // footer (type 1). With 8 results, 0 to 7 are notes and 8 is the footer; with none,
        // position 0 is the footer.
        return results.size() > 0 && position < results.size() ? 0 : 1;
    }

    public void updateResults(List<SearchResultNoteInfo> resultNoteInfos, boolean hasMore, int offset) {
        // An offset of 0 or less is treated as a new search, so the whole list is replaced and
        // redrawn.
        if (offset <= 0) {
            results = resultNoteInfos;
            notifyDataSetChanged();
        } else {
            results.addAll(resultNoteInfos);
            // Announces the new rows at the old end: with 20 results and a page of 10, positions
            // 20 to 29 are inserted and the footer moves to 30.
            notifyItemRangeInserted(results.size() - resultNoteInfos.size(), resultNoteInfos.size());
        }
        this.hasMore = hasMore;
        // The footer is rebound after every update so its state follows hasMore, even when no rows
        // were added.
        notifyItemChanged(getItemCount() - 1);
    }

    public List<SearchResultNoteInfo> getResults() {
        return results;
    }

    public void updateNoteCounter(EverhubNoteCountEvent noteCountEvent) {
        // Events without a guid or tag, or arriving with no results, are ignored.
        if (noteCountEvent == null || TextUtils.isEmpty(noteCountEvent.noteGuid) || TextUtils.isEmpty(noteCountEvent.mTag)) {
            return;
        }
        if (results == null || results.size() <= 0) {
            return;
        }
        // Each result is read as a NoteFeedsItem. Only the first match is changed, and since notes
        // start at position 0, its list index is its adapter position.
        for (int i = 0, count = results.size(); i < count; i++) {
            NoteFeedsItem feedsItem = results.get(i);
            if (feedsItem.noteGuid.equals(noteCountEvent.noteGuid)) {
                if (noteCountEvent.mTag.equals("saved")) {
                    feedsItem.savedCounter = noteCountEvent.mCount;
                } else if (noteCountEvent.mTag.equals("liked")) {
                    feedsItem.likedCounter = noteCountEvent.mCount;
                }
                notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Note rows bind results[position] directly because there is no header offset.
        if (holder instanceof PublicNoteViewHolder) {
            ((PublicNoteViewHolder) holder).bind(results.get(position), false, null, null);
            ((PublicNoteViewHolder) holder).setItemClickListener(new NoteClickListener() {
                @Override
                public void onNoteClick(View view, String noteGuid) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    // Clipper notes open with their source url and add articletype and articlefrom
                    // entries to the event; all other notes open by guid. Both calls pass the
                    // constant 6.
                    if (results.get(position).isWechatClipperType()) {
                        view.getContext().startActivity(
                                EverHubNoteDetailWebActivity.createClipperIntent(
                                        view.getContext(),
                                        noteGuid,
                                        results.get(position).clipperSourceUrl,
                                        6
                                )
                        );
                        hashMap.put("articletype", "clipper");
                        hashMap.put("articlefrom", "weixin");
                    } else {
                        view.getContext().startActivity(
                                EverHubNoteDetailWebActivity.createDetailIntent(
                                        view.getContext(),
                                        noteGuid,
                                        6)
                        );
                    }
                    // The guid and user id are added for both kinds of note before the click event
                    // is logged.
                    hashMap.put("note_id", noteGuid);
                    hashMap.put("user_id", ServiceLocator.accountManager().getAccount().getInfo().getUserId() + "");
                    Tracker.trackEvent("discover", "search_page", "click_note", null, hashMap);
                }
            });
        } else if (holder instanceof NoteFeedsBtmDescHolder) {
            ((NoteFeedsBtmDescHolder) holder).updateState(hasMore, false);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Note rows switch to search mode with the avatar hidden; any view type other than 0 gets
        // the footer layout.
        if (viewType == 0) {
            viewHolder = new PublicNoteViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.open_note_item, parent, false));
            ((PublicNoteViewHolder) viewHolder).enableSearchMode();
            ((PublicNoteViewHolder) viewHolder).hideAvatar();
        } else {
            viewHolder = new NoteFeedsBtmDescHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.note_feeds_btm_desc, parent, false));
        }
        return viewHolder;
    }
}
