/*
 * Lists a user's published notes below a home page header, followed by a bottom description row
 * after the notes. Row positions are derived from the notes list and from whether blogUser is set,
 * and getItemCount, getItemViewType, getNoteAt and the bind index all share that mapping. Binding
 * a note row wires a click that opens the note detail page and an unpublish action that asks for
 * confirmation before removing the note from the list. Each bound position is passed to the base
 * class's trackDisplayed, and the constructor hands that base class a NoteShowListener that sends
 * show events.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.ToastUtils;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.model.BlogUser;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.SetReplyPermissionRequest;
import com.obnevio.discoveryinxiang.ui.item.HomePageHeaderHolder;
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBtmDescHolder;
import com.obnevio.discoveryinxiang.ui.item.PublicNoteViewHolder;
import com.obnevio.eldaren.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tracking.AnalyticsKey;
import views.InflaterUtils;
import listener.NoteClickListener;

public class PublicNoteAdapter extends NoteAdapterWithDisplayCompletelyTracer {

    private boolean headerHidden = false;
    private SetReplyPermissionRequest.Permission permission;
    private boolean editable;
    private boolean bottomDescShown;
    private BlogUser blogUser;
    private List<NoteFeedsItem> notes = new ArrayList<>();

    private HomePageHeaderHolder.HomeProxyClickListener headerListener;

    /**
     * Notes where isWechatClipperType holds send a homepage show_note event with article type and
     * source; all other notes send a shitang show_note event. Both are keyed by note id.
     */
    public PublicNoteAdapter(LinearLayoutManager layoutManager) {
        super(layoutManager, new NoteShowListener() {
            @Override
            public void onNoteShown(NoteFeedsItem note) {
                if (note.isWechatClipperType()) {
                    HashMap<AnalyticsKey, String> map = new HashMap<>();
                    map.put(AnalyticsKey.NOTE_ID, note.noteGuid);

                    HashMap<String, String> map2 = new HashMap<>();
                    map2.put("articletype", "clipper");
                    map2.put("articlefrom", "weixin");
                    Tracker.trackEvent(
                            "discover",
                            "homepage",
                            "show_note", map, map2);
                } else {
                    HashMap<AnalyticsKey, String> map = new HashMap<>();
                    map.put(AnalyticsKey.NOTE_ID, note.noteGuid);
                    Tracker.trackEvent("discover", "shitang", "show_note", map);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Notes add one row each plus one footer row, but only when the list is non-empty, and a
        // set blogUser adds one header row; for example, blogUser set with 3 notes gives 5 rows.
        return (notes.size() == 0 ? 0 : notes.size() + 1) + (blogUser != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always type 0 and the last position is type 2; for example, with 5 rows,
        // rows 1 to 3 are notes and row 4 is the bottom description.
        if (position == 0) {
            return 0;
        } else if (position == getItemCount() - 1) {
            return 2;
        } else {
            return 1;
        }
    }


    @Override
    protected NoteFeedsItem getNoteAt(int position) {
        // Returns a note only for type 1 rows whose shifted index is in range; for example, with
        // blogUser set and 3 notes, position 3 maps to notes.get(2), while header and footer rows
        // give null.
        if (getItemViewType(position) == 1 && position >= 0 && notes.size() - 1 >= position - (blogUser == null ? 0 : 1)) {
            int i = blogUser == null ? 0 : 1;
            return notes.get(position - i);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        trackDisplayed(position);
        if (holder instanceof PublicNoteViewHolder) {
            PublicNoteViewHolder holder1 = (PublicNoteViewHolder) holder;
            // Rows are shifted by one when blogUser occupies position 0.
            final NoteFeedsItem noteItem = notes.get(blogUser != null ? position - 1 : position);
            holder1.setItemClickListener(new NoteClickListener() {
                @Override
                public void onNoteClick(View view, String noteGuid) {
                    if (noteItem.isWechatClipperType()) {
                        view.getContext().startActivity(EverHubNoteDetailWebActivity.createClipperIntent(view.getContext(), noteGuid, noteItem.clipperSourceUrl, 2));
                        String paramsStr = "note_id=" + noteGuid + ",articletype=clipper,articlefrom=weixin";
                        Tracker.trackEvent(
                                "discover",
                                "homepage",
                                "click_note",
                                paramsStr
                        );
                    } else {
                        view.getContext().startActivity(EverHubNoteDetailWebActivity.createDetailIntent(view.getContext(), noteGuid, 2));
                        String paramsStr = "note_id=" + noteGuid;
                        Tracker.trackEvent(
                                "discover",
                                "homepage",
                                "click_note", paramsStr
                        );
                    }
                }
            });

            // The unpublish action asks for confirmation in a dialog. Confirming removes the note,
            // lowers blogUser.publishCounter (so blogUser must be set) and redraws everything;
            // cancelling closes the swipe view.
            holder1.bind(noteItem, editable, permission, new Runnable() {
                @Override
                public void run() {
                    new ENAlertDialogBuilder(holder1.itemView.getContext())
                            .setMessage(R.string.unpublish_confirm_dialog_title)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ToastUtils.showLong(R.string.unpublish_suc_toast);
                                    notes.remove(noteItem);
                                    blogUser.publishCounter--;
                                    notifyDataSetChanged();
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            holder1.swipeView.close();
                            dialog.dismiss();
                        }
                    }).create().show();
                }
            });
        } else if (holder instanceof NoteFeedsBtmDescHolder) {
            ((NoteFeedsBtmDescHolder) holder).updateState(bottomDescShown, false);
        } else if (holder instanceof HomePageHeaderHolder) {
            // The flag passed to bindUser is true only when there are no notes and the header has
            // not been hidden.
            boolean shown = isNotesEmpty() && !headerHidden;
            ((HomePageHeaderHolder) holder).bindUser(editable, blogUser, permission, shown);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 0) {
            // The header listener is attached only at creation, so setHeaderListener must be
            // called before the header holder is created.
            viewHolder = new HomePageHeaderHolder(parent.getContext(), InflaterUtils.inflate(parent,
                    R.layout.home_page_header, parent, false));
            ((HomePageHeaderHolder) viewHolder).setProxyClickListener(headerListener);
        } else if (viewType == 1) {
            viewHolder = new PublicNoteViewHolder(InflaterUtils.inflate(parent, R.layout.open_note_item, parent, false));
            ((PublicNoteViewHolder) viewHolder).hideAvatar();
        } else if (viewType == 2) {
            viewHolder = new NoteFeedsBtmDescHolder(InflaterUtils.inflate(parent, R.layout.note_feeds_btm_desc, parent, false));
        }
        // Any view type other than 0, 1 or 2 yields null.
        return viewHolder;
    }

    /**
     * The parameter shadows the field. The inserted range starts just before the footer; for
     * example, with blogUser set and 3 notes, appending 2 gives 7 rows and inserts rows 4 and 5.
     */
    public void appendNotes(final List<NoteFeedsItem> notes) {
        this.notes.addAll(notes);
        notifyItemRangeInserted(getItemCount() - 1 - notes.size(), notes.size());
    }

    /**
     * Removes the notes plus their footer row, starting after the header; for example, with
     * blogUser set and 4 notes it removes 5 rows from position 1.
     */
    public void clearNotes() {
        int n = notes.size();
        notes.clear();
        n = n == 0 ? 0 : (n + 1);
        notifyItemRangeRemoved(blogUser != null ? 1 : 0, n);
    }

    public boolean isBottomDescShown() {
        return bottomDescShown;
    }

    public boolean isNotesEmpty() {
        return notes.isEmpty();
    }

    /**
     * Reports type 1, the note row type, as the tracked view type.
     */
    @Override
    protected int getTrackedViewType() {
        return 1;
    }

    public void setNotes(final List<NoteFeedsItem> notes) {
        this.notes.clear();
        this.notes.addAll(notes);
        notifyDataSetChanged();
    }

    public void setBottomDescShown(boolean bottomDescShown) {
        this.bottomDescShown = bottomDescShown;
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * A null user keeps the previous blogUser, while permission is always replaced; the whole list
     * is redrawn.
     */
    public void setBlogUser(BlogUser user, SetReplyPermissionRequest.Permission permission) {
        if (user != null) {
            this.blogUser = user;
        }
        this.permission = permission;
        notifyDataSetChanged();
    }

    /**
     * Does not notify observers; the flag applies on the next bind.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setHeaderListener(HomePageHeaderHolder.HomeProxyClickListener listener) {
        this.headerListener = listener;
    }

    /**
     * Takes effect on the next header bind, as nothing is redrawn here.
     */
    public void setHeaderHidden(boolean headerHidden) {
        this.headerHidden = headerHidden;
    }
}
