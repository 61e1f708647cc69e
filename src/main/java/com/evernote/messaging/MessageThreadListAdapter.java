package com.evernote.messaging;

import android.app.Activity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evernote.client.AbstractAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One titled section of the thread list: a header row, then one row per thread (its title, or without one the
 * other people of the thread, over who sent the last message and when, and its text; the last message's text over
 * who sent it and when while the participants are not known). An empty section shows no header either.
 */
public class MessageThreadListAdapter extends SectionAdapter {

    /** The participants of each thread, by thread id; null until set. */
    HashMap<Long, List<ThreadParticipant>> participants;

    public MessageThreadListAdapter(Activity activity, AbstractAccount account, List<MessageThreadState> threads, String headerTitle) {
        super(activity, account, headerTitle, threads != null ? threads : new ArrayList<MessageThreadState>());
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
        this.items = threads != null ? threads : new ArrayList<MessageThreadState>();
        if (participantsStale) {
            participants = null;
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.isEmpty() ? 0 : items.size() + 1;
    }

    @Override
    View getItemView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
        MessageThreadState thread = (MessageThreadState) items.get(position - 1);
        String text = MessageThreadChatFragment.plainText(thread.subject);
        String from = thread.senderName + ", " + DateUtils.formatDateTime(activity, thread.updatedAt,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
        String title = TextUtils.isEmpty(thread.title) ? otherPeople(thread.lastReadMessageId) : thread.title;
        ((TextView) v.findViewById(android.R.id.text1)).setText(TextUtils.isEmpty(title) ? text : title);
        ((TextView) v.findViewById(android.R.id.text2)).setText(TextUtils.isEmpty(title) ? from : from + ": " + text);
        return v;
    }

    /** The names of the thread's participants other than the user, comma separated; null while not known. */
    private String otherPeople(long threadId) {
        List<ThreadParticipant> people = participants != null ? participants.get(threadId) : null;
        if (people == null) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (ThreadParticipant person : people) {
            if (person.userId != account.getUserId() && person.name != null) {
                names.add(person.name);
            }
        }
        return TextUtils.join(", ", names);
    }
}
