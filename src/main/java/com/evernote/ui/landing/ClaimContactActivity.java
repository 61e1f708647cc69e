package com.evernote.ui.landing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evernote.ui.ENActivity;
import com.evernote.ui.HomeActivity;
import com.obnevio.eldaren.R;

import logging.Logger;

/**
 * Shows who invited the user, from the invitation of the message named by "MESSAGE_ID_EXTRA". The
 * invite info is fetched on a worker thread ({@link FetchMessageInviteInfoTask}); "continue" goes on
 * to the home route with it ("MSG_INVITE_INFO_EXTRA"), and a failed fetch falls back to the home
 * route without it. The outcome is the activity result: its code, and a status in
 * "CLAIM_STATUS_EXTRA" (1 shown, 2 no network, 3 message not found, 4 other failure).
 */
public class ClaimContactActivity extends ENActivity {

    static final Logger LOGGER = Logger.forClass(ClaimContactActivity.class);

    /** Gets the fetched invite info, on the thread that fetched it. */
    interface InviteInfoCallback {
        void onInviteInfoFetched(MessageInviteInfo inviteInfo);
    }

    /** Runs work on the main thread. */
    final Handler handler = new Handler(Looper.getMainLooper());

    /** The fetched invite info; null until the fetch succeeds. */
    volatile MessageInviteInfo inviteInfo;

    private View progress;
    private TextView inviterView;
    private View continueButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.claim_contact_activity);
        progress = findViewById(R.id.claim_contact_progress);
        inviterView = findViewById(R.id.claim_contact_inviter);
        continueButton = findViewById(R.id.claim_contact_continue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportClaimResult(RESULT_OK, 1);
                openHome(inviteInfo);
            }
        });

        String messageId = getIntent().getStringExtra("MESSAGE_ID_EXTRA");
        new FetchMessageInviteInfoTask(this, messageId, new InviteInfoCallback() {
            @Override
            public void onInviteInfoFetched(final MessageInviteInfo info) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showInviteInfo(info);
                    }
                });
            }
        }).start();
    }

    private void showInviteInfo(MessageInviteInfo info) {
        if (isExited()) {
            return;
        }
        progress.setVisibility(View.GONE);
        inviterView.setText(getString(R.string.claim_contact_invited_by, info.mInviterName));
        inviterView.setVisibility(View.VISIBLE);
        continueButton.setVisibility(View.VISIBLE);
    }

    /** Sets the activity result: resultCode, with status in "CLAIM_STATUS_EXTRA". */
    void reportClaimResult(int resultCode, int status) {
        LOGGER.info("reportClaimResult: resultCode=" + resultCode + " status=" + status);
        setResult(resultCode, new Intent().putExtra("CLAIM_STATUS_EXTRA", status));
    }

    /** Falls back to the home route, which leads on to landing or the main screen. */
    void handleFetchFailure() {
        openHome(null);
    }

    private void openHome(MessageInviteInfo info) {
        Intent intent = new Intent(this, HomeActivity.class);
        if (info != null) {
            intent.putExtra("MSG_INVITE_INFO_EXTRA", info);
        }
        startActivity(intent);
        finish();
    }
}
