/*
 * Adapts a thread's participants into list rows with avatar, name and checkbox, and records
 * checkbox changes in a map shared with the caller. Rows come from the visible list, which skips
 * entries whose id is 0. Checked states, however, are keyed by index in the full list passed in. A
 * participant with no entry in the map falls back to the messaging index.
 */
package com.evernote.messaging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.evernote.client.AbstractAccount;
import com.evernote.messaging.ui.ThreadUserInfoView;
import com.evernote.ui.avatar.AvatarImageView;
import com.obnevio.eldaren.R;

import logging.TaggedLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ThreadParticipantAdapter extends BaseAdapter {
    protected static final TaggedLogger log = TaggedLogger.forClass(ThreadParticipantAdapter.class);

    private static class ViewHolder {
        AvatarImageView photo;
        ThreadUserInfoView name;
        CheckBox checkbox;
    }

    List<ParticipantEntry> participants;
    List<ParticipantEntry> visibleParticipants;
    protected Map<Integer, Boolean> checkedStates;
    private Context context;
    private final AbstractAccount account;

    public ThreadParticipantAdapter(final Context context,
                                    final AbstractAccount account,
                                    final List<ParticipantEntry> contacts,
                                    final Map<Integer, Boolean> checkedStates) {
        this.context = context;
        this.account = account;
        participants = contacts;
        visibleParticipants = new ArrayList<>();
        // For example, contacts with ids 0, 7 and 9 give two visible rows, 7 and 9, which are keys
        // 1 and 2 in checkedStates.
        for(ParticipantEntry participant: contacts) {
            if(participant.id != 0) {
                visibleParticipants.add(participant);
            }
        }
        this.checkedStates = checkedStates;
    }

    @Override
    public int getCount() {
        return visibleParticipants.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleParticipants.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows reuse the ViewHolder stored in the tag, so the child views are looked up
        // only when a row is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.message_thread_info_list_item_participant_checkbox, null);
            holder = new ViewHolder();

            holder.photo = convertView.findViewById(R.id.participant_photo);
            holder.name = convertView.findViewById(R.id.participant_name);
            holder.checkbox = convertView.findViewById(R.id.participant_checkbox);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ParticipantEntry entry = visibleParticipants.get(position);
        holder.photo.loadAvatar(entry.contact != null ? entry.contact.getPhotoUrl() : null);

        // Set before setChecked below. A recycled checkbox whose state changes fires its listener,
        // and replacing the listener first sends that write to this row's entry rather than the
        // one the view last showed.
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // indexOf returns the first equal entry in the full list, so equal entries share
                // one key.
                int position = participants.indexOf(entry);
                log.debugWithThrowable("Checked position " + position + " to " + isChecked, null);
                checkedStates.put(position, isChecked);
            }
        });

        boolean checked;
        // A state already in the map, from an earlier toggle or bind, overrides the messaging
        // index.
        if (checkedStates.containsKey(participants.indexOf(entry))) {
            checked = checkedStates.get(participants.indexOf(entry));
        } else {
            checked = account.getMessagingIndex().isParticipantChecked(entry.id);
        }

        holder.checkbox.setChecked(checked);

        holder.name.setMessageContacts(Collections.singletonList(entry));
        return convertView;
    }
}
