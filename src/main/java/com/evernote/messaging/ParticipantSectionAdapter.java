package com.evernote.messaging;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evernote.client.AbstractAccount;
import com.obnevio.eldaren.R;

import java.util.List;

/**
 * One titled section of the thread info list: a header row, then one row per participant or per
 * attached note/notebook.
 */
public class ParticipantSectionAdapter extends BaseAdapter {

    /** A note or notebook row: the attachment it shows and its two lines of text. */
    public static class SectionItem {
        public final AbstractAccount account;
        public final ThreadAttachment attachment;
        public String label;
        public String detail;

        public SectionItem(AbstractAccount account, ThreadAttachment attachment) {
            this.account = account;
            this.attachment = attachment;
        }

        public SectionItem(ThreadAttachment attachment) {
            this(null, attachment);
        }
    }

    protected final Activity activity;
    protected final AbstractAccount account;
    protected final String title;
    protected final List<?> items;
    protected boolean lastSection;
    protected boolean removable;

    public ParticipantSectionAdapter(Activity activity, AbstractAccount account, String title, List<?> items) {
        this.activity = activity;
        this.account = account;
        this.title = title;
        this.items = items;
    }

    public void setLastSection(boolean lastSection) {
        this.lastSection = lastSection;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    @Override
    public int getCount() {
        return items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? title : items.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        return position != 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            View v = convertView != null ? convertView
                    : activity.getLayoutInflater().inflate(R.layout.message_thread_list_header_item, parent, false);
            ((TextView) v.findViewById(R.id.title)).setText(title);
            return v;
        }
        // Removable sections (in RemoveParticipantActivity) show a check mark on each row.
        View v = convertView != null ? convertView : activity.getLayoutInflater().inflate(
                removable ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_2, parent, false);
        Object item = items.get(position - 1);
        String label;
        String detail;
        if (item instanceof Participant) {
            Participant participant = (Participant) item;
            label = participant.contact != null ? participant.contact.getName() : null;
            detail = participant.contactId;
        } else {
            SectionItem sectionItem = (SectionItem) item;
            label = sectionItem.label;
            detail = sectionItem.detail;
        }
        ((TextView) v.findViewById(android.R.id.text1)).setText(label);
        TextView detailView = v.findViewById(android.R.id.text2);
        if (detailView != null) {
            detailView.setText(detail);
        }
        // Every section but the last ends with a spacer below its last row.
        int bottom = v.getPaddingTop() + (!lastSection && position == items.size()
                ? v.getResources().getDimensionPixelSize(R.dimen.message_thread_info_section_gap) : 0);
        v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottom);
        return v;
    }
}
