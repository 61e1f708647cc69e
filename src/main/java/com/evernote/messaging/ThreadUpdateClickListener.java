/*
 * Updates a chat thread's participants on a background thread when clicked, then reports the
 * result through the fragment's handler. The worker reads the fragment's pending contact ids and
 * writes isSyncing and contactType directly on the fragment. One of three paths runs: remove a
 * contact, add one, or replace the contact list. The path decides whether a thread sync is
 * requested, and cancel decides between a retry toast and hiding progress.
 */
package com.evernote.messaging;

import android.view.View;

import com.evernote.client.MessageSyncService;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;

import app.value.ContactType;

import tiers.Contact;

import java.util.ArrayList;
import java.util.List;

class ThreadUpdateClickListener implements View.OnClickListener {

    final MessageThreadChatFragment fragment;

    ThreadUpdateClickListener(final MessageThreadChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.isSyncing = true;

        new Thread() {
            @Override
            public void run() {
                boolean cancel = true;
                try {
                    boolean requestSync;
                    // A pending removal wins over an addition. An id below 0 means none of that
                    // kind, and an addition equal to the thread id is not treated as one.
                    if (fragment.removedContactId >= 0) {
                        boolean success = fragment.getAccount().getMessageUtil().updateParticipant(fragment.threadId, fragment.removedContactId, false);
                        cancel = !success;
                        requestSync = success;
                    } else if (fragment.addedContactId >= 0 && fragment.addedContactId != fragment.threadId) {
                        boolean success = fragment.getAccount().getMessageUtil().updateParticipant(fragment.threadId, fragment.addedContactId, true);
                        cancel = !success;
                        requestSync = success;
                    } else {
                        List<Contact> participants = new ArrayList<Contact>(fragment.participants.size());
                        for (Participant p : fragment.participants) {
                            participants.add(p.contact);
                        }
                        // On this path only removeContacts decides cancel; the updateParticipant
                        // result is ignored and no thread sync is requested.
                        if (fragment.getAccount().getMessageUtil().removeContacts(participants, fragment.threadId)) {
                            cancel = false;
                        }

                        if (fragment.addedContactId != fragment.threadId) {
                            fragment.getAccount().getMessageUtil().updateParticipant(fragment.threadId, fragment.removedContactId, false);
                        }
                        requestSync = false;
                    }

                    if (requestSync) {
                        MessageSyncService.requestSync(fragment.getAccount(), fragment.threadId);
                    }
                    if (!cancel) {
                        fragment.contactType = ContactType.NONE;
                    }
                    // Cleared before the send action starts; the catch clears it as well.
                    fragment.isSyncing = false;
                    MessageSyncService.startSyncAction(
                            fragment.getAccount(),
                            "com.evernote.client.MessageStoreSyncService.SEND_MESSAGE_ACTION",
                            null);
                } catch (Exception e) {
                    MessageThreadChatFragment.LOGGER.errorWithThrowable("Couldn't update contacts", e);
                    fragment.isSyncing = false;
                } finally {
                    // cancel starts true, so an exception before it is cleared shows the try-again
                    // toast. The final copy lets the posted Runnable, which runs on the handler's
                    // thread, read it.
                    final boolean finalCancel = cancel;
                    fragment.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (finalCancel) {
                                ToastUtils.showWithGravity(R.string.try_again, 0, 0);
                            } else {
                                fragment.setProgressVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        }.start();
    }
}
