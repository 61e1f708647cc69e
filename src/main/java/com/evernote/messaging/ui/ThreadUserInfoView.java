/*
 * Fills a TextView with one label per contact, joined with ", ". Each item is read as a
 * Participant if it is one, and any other item is cast to ParticipantEntry.
 */
package com.evernote.messaging.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.evernote.messaging.Participant;
import com.evernote.messaging.ParticipantEntry;

import java.util.ArrayList;
import java.util.List;

import tiers.Contact;

/**
 * The names of a thread's people on one line, comma separated (a person without a name shows its
 * contact id).
 */
public class ThreadUserInfoView extends AppCompatTextView {

    public ThreadUserInfoView(Context context) {
        super(context);
    }

    public ThreadUserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThreadUserInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Takes Participant or ParticipantEntry items. */
    public void setMessageContacts(List<?> contacts) {
        List<String> names = new ArrayList<>();
        for (Object item : contacts) {
            // Items whose contact is null are skipped, so they leave no empty slot between commas.
            Contact contact = item instanceof Participant ? ((Participant) item).contact : ((ParticipantEntry) item).contact;
            if (contact != null) {
                names.add(TextUtils.isEmpty(contact.getName()) ? contact.getId() : contact.getName());
            }
        }
        // An empty list, or one whose contacts are all null, sets empty text.
        setText(TextUtils.join(", ", names));
    }
}
