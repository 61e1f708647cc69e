package com.evernote.messaging;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import com.evernote.client.AbstractAccount;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.eldaren.R;

import java.util.List;

/**
 * One titled section of the thread info list: a header row, then one row per participant or per
 * attached note/notebook.
 */
public class ParticipantSectionAdapter extends SectionAdapter {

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

    protected boolean lastSection;
    protected boolean removable;

    public ParticipantSectionAdapter(Activity activity, AbstractAccount account, String title, List<?> items) {
        super(activity, account, title, items);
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
    View getItemView(int position, View convertView, ViewGroup parent) {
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
        // A reused row takes the check mark of the person it now shows: checked while that person is selected to remove.
        if (removable && v instanceof Checkable) {
            ((Checkable) v).setChecked(((MessageThreadInfoFragment) ((EvernoteFragmentActivity) activity).getMainFragment()).participants.contains(item));
        }
        // Every section but the last ends with a spacer below its last row.
        int bottom = v.getPaddingTop() + (!lastSection && position == items.size()
                ? v.getResources().getDimensionPixelSize(R.dimen.message_thread_info_section_gap) : 0);
        v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottom);
        return v;
    }
}
