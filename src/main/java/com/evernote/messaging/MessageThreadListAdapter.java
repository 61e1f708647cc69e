package com.evernote.messaging;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evernote.client.AbstractAccount;
import com.obnevio.eldaren.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One titled section of the thread list: a header row, then one row per thread (its title, or its
 * subject without one, over the subject). An empty section shows no header either.
 */
public class MessageThreadListAdapter extends BaseAdapter {

    protected final Activity activity;
    protected final AbstractAccount account;
    protected final String headerTitle;
    protected List<MessageThreadState> threads;
    /** The participants of each thread, by thread id; null until set. */
    HashMap<Long, List<ThreadParticipant>> participants;

    public MessageThreadListAdapter(Activity activity, AbstractAccount account, List<MessageThreadState> threads, String headerTitle) {
        this.activity = activity;
        this.account = account;
        this.headerTitle = headerTitle;
        this.threads = threads != null ? threads : new ArrayList<MessageThreadState>();
    }

    public void setParticipants(HashMap<Long, List<ThreadParticipant>> participants) {
        this.participants = participants;
        notifyDataSetChanged();
    }

    /**
     * Shows the given threads (none for null). With participantsStale the participants are dropped
     * until the next setParticipants; with notify the list is redrawn.
     */
    public void updateThreads(List<MessageThreadState> threads, boolean participantsStale, boolean notify) {
        this.threads = threads != null ? threads : new ArrayList<MessageThreadState>();
        if (participantsStale) {
            participants = null;
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return threads.isEmpty() ? 0 : threads.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? headerTitle : threads.get(position - 1);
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
            ((TextView) v.findViewById(R.id.title)).setText(headerTitle);
            return v;
        }
        View v = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
        MessageThreadState thread = threads.get(position - 1);
        ((TextView) v.findViewById(android.R.id.text1)).setText(TextUtils.isEmpty(thread.title) ? thread.subject : thread.title);
        ((TextView) v.findViewById(android.R.id.text2)).setText(TextUtils.isEmpty(thread.title) ? null : thread.subject);
        return v;
    }
}
