package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.obnevio.eldaren.R;

import java.util.ArrayList;

import logging.Logger;

/**
 * Emails the note named by the intent's "GUID" extra: the user enters the addresses, a subject and
 * a message, and the note is sent in the background. The screen finishes with the outcome.
 */
public class EmailActivity extends ENActivity {

    protected static final Logger LOGGER = Logger.forClass(EmailActivity.class);

    /** Result extras: whether sending failed, and whether the note was sent. */
    public static final String EXTRA_FAILED = "EXTRA_FAILED";
    public static final String EXTRA_SENT = "EXTRA_SENT";

    EditText toField;
    EditText subjectField;
    EditText messageField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_activity);
        toField = findViewById(R.id.email_activity_to);
        subjectField = findViewById(R.id.email_activity_subject);
        messageField = findViewById(R.id.email_activity_message);
        findViewById(R.id.email_activity_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                ArrayList<String> addresses = new ArrayList<>();
                for (String address : toField.getText().toString().split("[,;\\s]+")) {
                    if (!TextUtils.isEmpty(address)) {
                        addresses.add(address);
                    }
                }
                new Thread(new EmailNoteRunnable(EmailActivity.this, addresses)).start();
            }
        });
    }

    /** Finishes with the outcome: RESULT_OK when the note was sent, else RESULT_CANCELED. */
    public void finishWithResult(EmailActivityResult result) {
        Intent data = new Intent();
        data.putExtra(EXTRA_FAILED, result.failed);
        data.putExtra(EXTRA_SENT, result.sent);
        setResult(result.sent ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }
}
