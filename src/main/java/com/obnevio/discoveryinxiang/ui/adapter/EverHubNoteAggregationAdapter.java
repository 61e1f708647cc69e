/*
 * Lists the notes of one aggregation page: an optional header image, then the notes in
 * model.categoryNoteSnapshotReply, then a footer row showing load state. Every note position
 * shifts by one when the model has a mobile image url. Because of that, item count, view type,
 * note lookup, appending, counter updates and binding all apply the same header offset. Built on
 * NoteAdapterWithDisplayCompletelyTracer, each bind calls trackDisplayed, which uses getNoteAt and
 * getTrackedViewType to send one show event per note. setModel loads the first page, appendNotes
 * adds later pages and setFooterEnd refreshes the footer.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.tracker.Tracker;
import com.evernote.share.ShareDialogFragment;
import com.evernote.util.StringUtils;
import com.evernote.util.ServiceLocator;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.model.EverhubNoteCountEvent;
import com.obnevio.discoveryinxiang.model.NoteAggregationModel;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.ui.item.NoteAggregatioHeaderHolder;
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBtmDescHolder;
import com.obnevio.discoveryinxiang.ui.item.PublicNoteViewHolder;
import com.obnevio.eldaren.R;
import listener.NoteClickListener;

import java.util.HashMap;

public class EverHubNoteAggregationAdapter extends NoteAdapterWithDisplayCompletelyTracer {

    /**
     * Null until setModel accepts a non-empty page; appendNotes and the bind paths need it set
     * first.
     */
    private NoteAggregationModel model;
    /**
     * Handed to the footer holder's updateState on each bind; changed only through setFooterEnd.
     */
    private boolean footerEnd;


    public EverHubNoteAggregationAdapter(LinearLayoutManager recyclerView) {
        // The show listener is fixed here, so every note shown logs a topic show_note event with
        // the note guid and the current user id.
        super(recyclerView, new NoteShowListener() {
            @Override
            public void onNoteShown(NoteFeedsItem noteFeedsItem) {
                ShareDialogFragment.trackShareEvent(
                        "discover",
                        "topic",
                        "show_note",
                        "noteId=" + noteFeedsItem.noteGuid
                                + ",userId="
                                + ServiceLocator.accountManager().getAccount().getInfo().getUserId(),
                        "",
                        false);
            }
        });
    }

    /**
     * A non-empty mobile image url is what makes the header row exist; it is read afresh on each
     * call, so all position arithmetic follows the current model.
     */
    private boolean hasHeaderImage() {
        return model != null && !StringUtils.isEmptyText(model.imgUrlMobile);
    }

    @Override
    public int getItemCount() {
        int dataSize = 0;
        if (model != null && model.categoryNoteSnapshotReply != null) {
            dataSize = model.categoryNoteSnapshotReply.size();
        }
        // Counts header, notes and one footer slot, and gives zero when there is neither header
        // nor notes. A header plus 10 notes gives 1 + 1 + 10 = 12; 10 notes without a header give
        // 11.
        return (hasHeaderImage() || dataSize != 0) ? 1 + (hasHeaderImage() ? 1 : 0) + dataSize : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            //有header
            if (hasHeaderImage()) {
                return 0;
            }
            //没有header 首个item是note
            if (model != null && model.categoryNoteSnapshotReply != null && model.categoryNoteSnapshotReply.size() != 0) {
                return 1;
            }
            //没有header  数据为空时显示的item
            return 2;
        } else if (position > 0 && position < (model.categoryNoteSnapshotReply.size() + (hasHeaderImage() ? 1 : 0))) {
            // With a header and 10 notes, positions 1 to 10 are notes and 11 is the footer;
            // without a header, positions 0 to 9 are notes and 10 is the footer.
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    protected NoteFeedsItem getNoteAt(int position) {
        // Returns null for the header, the footer or any out-of-range position, which lets
        // trackDisplayed skip non-note rows; with a header, position 3 maps to note index 2.
        int finalPosition = position;
        if (hasHeaderImage()) {
            finalPosition = finalPosition - 1;
        }
        return (model != null && model.categoryNoteSnapshotReply != null && finalPosition >= 0 && (model.categoryNoteSnapshotReply.size() - 1) >= finalPosition) ? model.categoryNoteSnapshotReply.get(finalPosition) : null;
    }

    public void appendNotes(NoteAggregationModel moreModel) {
        // Null or empty pages are ignored; setModel must have set the model before the first
        // append.
        if (moreModel.categoryNoteSnapshotReply != null && moreModel.categoryNoteSnapshotReply.size() > 0) {
            model.categoryNoteSnapshotReply.addAll(moreModel.categoryNoteSnapshotReply);
            // The start is the old end of the notes. With a header and 10 notes, appending 5 gives
            // 15 + 1 - 5 = 11, so positions 11 to 15 are announced and the footer moves to 16.
            notifyItemRangeInserted((model.categoryNoteSnapshotReply.size() + (hasHeaderImage() ? 1 : 0)) - moreModel.categoryNoteSnapshotReply.size(), moreModel.categoryNoteSnapshotReply.size());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Tracking runs before the holder type check; the note lookup and view type test inside it
        // filter out the header and footer.
        trackDisplayed(position);
        if (holder instanceof NoteAggregatioHeaderHolder) {
            String bgImg = "";
            if (!StringUtils.isEmptyText(model.imgUrlMobile)) {
                bgImg = model.imgUrlMobile;
            }
            ((NoteAggregatioHeaderHolder) holder).loadImage(bgImg);

        } else if (holder instanceof PublicNoteViewHolder) {
            final NoteFeedsItem feedsItem = model.categoryNoteSnapshotReply.get(position - (hasHeaderImage() ? 1 : 0));
            ((PublicNoteViewHolder) holder).bind(feedsItem, false, null, null);
            ((PublicNoteViewHolder) holder).setItemClickListener(new NoteClickListener() {
                @Override
                public void onNoteClick(View view, String noteGuid) {
                    // Clipper notes open the detail screen with their source url and all other
                    // notes open by guid; both calls pass the constant 4.
                    if (feedsItem.isWechatClipperType()) {
                        view.getContext().startActivity(
                                EverHubNoteDetailWebActivity.createClipperIntent(
                                        view.getContext(),
                                        noteGuid,
                                        feedsItem.clipperSourceUrl,
                                        4
                                )
                        );
                    } else {
                        view.getContext().startActivity(
                                EverHubNoteDetailWebActivity.createDetailIntent(
                                        view.getContext(),
                                        noteGuid,
                                        4
                                )
                        );
                    }
                    // The click event is logged after the activity starts, carrying the note guid
                    // and the current user id.
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("note_id", noteGuid);
                    hashMap.put("user_id", "" + ServiceLocator.accountManager().getAccount().getInfo().getUserId());
                    Tracker.trackEvent("discover", "topic", "click_note", null, hashMap);
                }
            });
        } else if (holder instanceof NoteFeedsBtmDescHolder) {
            ((NoteFeedsBtmDescHolder) holder).updateState(footerEnd, false);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 0) {
            viewHolder = new NoteAggregatioHeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.note_aggregation_header_item, parent, false));
        } else if (viewType == 1) {
            viewHolder = new PublicNoteViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.open_note_item, parent, false));
            ((PublicNoteViewHolder) viewHolder).hideRecommend();
        } else if (viewType == 2) {
            viewHolder = new NoteFeedsBtmDescHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.note_feeds_btm_desc, parent, false));
        }
        // Stays null for any other view type; getItemViewType only returns 0, 1 or 2.
        return viewHolder;
    }

    public void updateNoteCounter(EverhubNoteCountEvent noteCountEvent) {
        // Events without a guid or tag, or arriving before any notes are loaded, are ignored.
        if (noteCountEvent == null || TextUtils.isEmpty(noteCountEvent.noteGuid) || TextUtils.isEmpty(noteCountEvent.mTag)) {
            return;
        }
        if (model == null || model.categoryNoteSnapshotReply == null || model.categoryNoteSnapshotReply.size() <= 0) {
            return;
        }
        // Only the first note with a matching guid is changed. A tag other than saved or liked
        // changes no counter but still rebinds the row, which sits one position lower when a
        // header is shown.
        for (int i = 0, count = model.categoryNoteSnapshotReply.size(); i < count; i++) {
            NoteFeedsItem feedsItem = model.categoryNoteSnapshotReply.get(i);
            if (feedsItem.noteGuid.equals(noteCountEvent.noteGuid)) {
                if (noteCountEvent.mTag.equals("saved")) {
                    feedsItem.savedCounter = noteCountEvent.mCount;
                } else if (noteCountEvent.mTag.equals("liked")) {
                    feedsItem.likedCounter = noteCountEvent.mCount;
                }
                notifyItemChanged(i + (hasHeaderImage() ? 1 : 0));
                return;
            }
        }
    }

    public void setModel(NoteAggregationModel model) {
        // A null or empty first page is dropped and any earlier model stays in place.
        if (model.categoryNoteSnapshotReply != null && model.categoryNoteSnapshotReply.size() > 0) {
            this.model = model;
            notifyDataSetChanged();
        }
    }

    public void setFooterEnd(boolean isEnd) {
        this.footerEnd = isEnd;
        // The footer is always the last position, so only that row is rebound.
        notifyItemChanged(getItemCount() - 1);
    }

    @Override
    protected int getTrackedViewType() {
        // Only view type 1, the note rows, count as shown for the base class.
        return 1;
    }
}
