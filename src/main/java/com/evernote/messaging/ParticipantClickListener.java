package com.evernote.messaging;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Checkable;

/**
 * A tap on a thread info row. In RemoveParticipantActivity a participant row toggles that person
 * in the selection to remove (and its check mark).
 */
class ParticipantClickListener implements AdapterView.OnItemClickListener {
    final MessageThreadInfoFragment fragment;

    ParticipantClickListener(MessageThreadInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof Participant && fragment.getActivity() instanceof RemoveParticipantActivity) {
            Participant participant = (Participant) item;
            boolean selected = fragment.participants.add(participant);
            if (!selected) {
                fragment.participants.remove(participant);
            }
            if (view instanceof Checkable) {
                ((Checkable) view).setChecked(selected);
            }
        }
    }
}
