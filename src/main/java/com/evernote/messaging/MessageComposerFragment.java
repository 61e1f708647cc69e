/*
 * Builds the composer screen from its starting intent. It picks a title to show and a comma-joined
 * list of note or notebook guids, then on send turns the typed recipients into a clean
 * comma-joined list. It wraps text, guids and the user's id in one message and hands it to
 * MessageSendHelper.SendTask with no delay before closing the activity. The guid list uses the
 * same comma form that SendTask splits when it stores attachments.
 */
package com.evernote.messaging;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.ui.EvernoteFragment;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;

import java.util.ArrayList;

import cooperation.CooperationBaseUtils;

/**
 * Writes a message to the recipients the user enters (separated by commas), about the note(s) or
 * notebook the intent names; they all get it in one new thread through the message service.
 */
public class MessageComposerFragment extends EvernoteFragment {

    private EditText recipientsView;
    private EditText messageView;
    /**
     * Comma-joined guids fixed in onCreateView; send reads it, so a send carries the content named
     * when the view was made.
     */
    private String productCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.message_composer_layout, container, false);
        recipientsView = root.findViewById(R.id.message_composer_recipients);
        messageView = root.findViewById(R.id.message_composer_message);
        TextView contextView = root.findViewById(R.id.message_composer_context);

        Intent intent = mActivity.getIntent();
        ArrayList<String> noteGuids = intent.getStringArrayListExtra(MessageComposerIntent.EXTRA_NOTE_GUIDS);
        ArrayList<String> noteTitles = intent.getStringArrayListExtra(MessageComposerIntent.EXTRA_NOTE_TITLES);
        String title = intent.getStringExtra(MessageComposerIntent.EXTRA_TITLE);
        // Title order: EXTRA_TITLE, else the note titles joined, e.g. ["Plan", "Notes"] gives
        // "Plan, Notes", else EXTRA_DISPLAY_NAME; the context line is hidden when all are empty.
        if (TextUtils.isEmpty(title) && noteTitles != null) {
            title = TextUtils.join(", ", noteTitles);
        }
        if (TextUtils.isEmpty(title)) {
            title = intent.getStringExtra(MessageComposerIntent.EXTRA_DISPLAY_NAME);
        }
        contextView.setText(title);
        contextView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

        // The content the message is about: the notes, else the note, else the notebook.
        if (noteGuids != null && !noteGuids.isEmpty()) {
            productCode = TextUtils.join(",", noteGuids);
        } else if (intent.getStringExtra(MessageComposerIntent.EXTRA_NOTE_GUID) != null) {
            productCode = intent.getStringExtra(MessageComposerIntent.EXTRA_NOTE_GUID);
        } else {
            // When none of the three extras is set, productCode stays null and SendTask stores no
            // attachments.
            productCode = intent.getStringExtra(MessageComposerIntent.EXTRA_NOTEBOOK_GUID);
        }

        root.findViewById(R.id.message_composer_send).setOnClickListener(v -> send());
        return root;
    }

    private void send() {
        String text = messageView.getText().toString();
        ArrayList<String> recipients = new ArrayList<>();
        for (String recipient : recipientsView.getText().toString().split(",")) {
            if (!recipient.trim().isEmpty()) {
                recipients.add(recipient.trim());
            }
        }
        if (recipients.isEmpty()) {
            ToastUtils.show(R.string.message_composer_no_recipients);
            return;
        }
        // one thread with all the recipients; only the plain code is sent: the encoded form is left empty
        CooperationBaseUtils.NoteAccessResult message = new CooperationBaseUtils.NoteAccessResult(text, productCode,
                null, getAccount().getUserId());
        message.to = TextUtils.join(",", recipients);
        // The send is posted with no delay to a main-thread handler and storing runs on a new
        // thread, so finishing the activity on the next line doesn't stop it.
        new MessageSendHelper.SendTask(getAccount(), this, new Handler(Looper.getMainLooper()), true).send(message, 0L);
        mActivity.finish();
    }
}
