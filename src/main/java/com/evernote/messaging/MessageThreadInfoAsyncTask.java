/*
 * Gathers everything the thread info page shows, on a background thread. It collects participants
 * split into two lists and resolved through the messaging index, plus section items for
 * attachments and linked notes. doInBackground fills these instance lists and wraps them in a
 * MessageThreadInfo, which the callback receives on the main thread. Because the lists are filled
 * during execution, each instance serves one run, as the platform's AsyncTask also requires.
 */
package com.evernote.messaging;

import android.content.Context;
import android.os.AsyncTask;

import com.evernote.asynctask.AsyncCallback;
import com.evernote.client.AbstractAccount;

import java.util.ArrayList;
import java.util.List;

import logging.TaggedLogger;

public class MessageThreadInfoAsyncTask extends AsyncTask<Void, Void, MessageThreadInfo> {
    protected static final TaggedLogger LOG = TaggedLogger.forClass(MessageThreadInfoAsyncTask.class);

    private Context context;
    private final AbstractAccount account;
    private long threadId;
    private boolean summaryRequested;
    private AsyncCallback<MessageThreadInfo> callback;
    private List<Participant> participants = new ArrayList<>();
    private List<Participant> selfParticipants = new ArrayList<>();
    private List<ParticipantSectionAdapter.SectionItem> linkedItems = new ArrayList<>();
    private List<ParticipantSectionAdapter.SectionItem> attachmentItems = new ArrayList<>();

    public MessageThreadInfoAsyncTask(Context context, AbstractAccount acct, long threadId, boolean summaryRequested, AsyncCallback<MessageThreadInfo> callback) {
        this.context = context;
        this.account = acct;
        this.threadId = threadId;
        this.summaryRequested = summaryRequested;
        this.callback = callback;
    }

    /**
     * Attachments are built with the account and linked notes without it, and each item copies its
     * label and detail. A null list from the message util adds nothing.
     */
    private void populateAttachments() {
        List<ThreadAttachment> attachments = account.getMessageUtil().getAttachments(threadId);
        if (attachments != null) {
            for (ThreadAttachment attachment : attachments) {
                ParticipantSectionAdapter.SectionItem sectionItem = new ParticipantSectionAdapter.SectionItem(account, attachment);
                sectionItem.label = attachment.getLabel();
                sectionItem.detail = attachment.getDetail();
                attachmentItems.add(sectionItem);
            }
        }
        List<ThreadAttachment> notes = account.getMessageUtil().getLinkedNotes(threadId, true);
        if (notes != null) {
            for (ThreadAttachment note : notes) {
                ParticipantSectionAdapter.SectionItem sectionItem = new ParticipantSectionAdapter.SectionItem(note);
                sectionItem.label = note.getLabel();
                sectionItem.detail = note.getDetail();
                linkedItems.add(sectionItem);
            }
        }
    }

    /**
     * If getParticipants returns null, both lists stay empty and the messaging index is not
     * touched.
     */
    private void populateParticipants() {
        List<ParticipantEntry> items = account.getMessageUtil().getParticipants(context, threadId);
        if (items != null) {
            // On a business account, people of the business go to selfParticipants (shown as the
            // business's section); otherwise everyone lands in participants.
            boolean hideSelf = account.getInfo().isBusinessAccount();
            for (ParticipantEntry item : items) {
                if (hideSelf && item.sameBusiness) {
                    selfParticipants.add(item.toParticipant());
                } else {
                    participants.add(item.toParticipant());
                }
            }
            // The index is refreshed before either list is resolved, so both lists are resolved
            // against the same current data.
            account.getMessagingIndex().refresh();
            account.getMessagingIndex().resolveParticipants(selfParticipants, true, true, MessageAddressFormatter.SyncMode.FULL);
            account.getMessagingIndex().resolveParticipants(participants, true, true, MessageAddressFormatter.SyncMode.FULL);
        }
    }


    @Override
    protected void onCancelled() {
        LOG.debugWithThrowable("onCancelled - called", null);
        super.onCancelled();
        if (callback != null) {
            callback.onCancelled();
        }
    }

    @Override
    protected MessageThreadInfo doInBackground(Void... params) {
        populateParticipants();
        populateAttachments();
        return new MessageThreadInfo(threadId, summaryRequested, selfParticipants, participants, attachmentItems, linkedItems);
    }

    @Override
    protected void onPostExecute(MessageThreadInfo se) {
        super.onPostExecute(se);
        if (callback != null) {
            callback.onResult(null, se);
        }
    }
}
