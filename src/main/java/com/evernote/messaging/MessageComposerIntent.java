/*
 * Two builders fill an Intent with extras for the messaging screens. Builder targets the composer
 * from the start and its build hands back a copy, so calls made after build leave earlier results
 * unchanged; several of its setters write the same key, so the later call wins.
 * ComposerIntentBuilder collects extras on a bare Intent, also keeps the new-thread flag, thread
 * id and manage mode in fields, and only at build chooses between the thread screen and the
 * composer from them.
 */
package com.evernote.messaging;

import android.content.Context;
import android.content.Intent;

import com.evernote.messaging.recipient.RecipientItem;

import java.util.ArrayList;

/**
 * Intents that open the message composer ({@link MessageComposerActivity}): a new message, or a
 * share of notes or a notebook with other people. The context extras are the ones the messaging
 * screens read (EXTRA_CONTEXT_TYPE, EXTRA_NOTE_GUID, EXTRA_NOTEBOOK_GUID, EXTRA_TITLE, EXTRA_IS_LINKED,
 * EXTRA_IS_BUSINESS).
 */
public final class MessageComposerIntent {

    public static final String EXTRA_CONTEXT_TYPE = "EXTRA_CONTEXT_TYPE";
    public static final String EXTRA_NOTE_GUID = "EXTRA_NOTE_GUID";
    public static final String EXTRA_NOTEBOOK_GUID = "EXTRA_NOTEBOOK_GUID";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_IS_LINKED = "EXTRA_IS_LINKED";
    public static final String EXTRA_IS_BUSINESS = "EXTRA_IS_BUSINESS";
    public static final String EXTRA_NOTE_GUIDS = "EXTRA_NOTE_GUIDS";
    public static final String EXTRA_NOTE_TITLES = "EXTRA_NOTE_TITLES";
    public static final String EXTRA_LINKED_NOTEBOOK_GUID = "EXTRA_LINKED_NOTEBOOK_GUID";
    public static final String EXTRA_SHARE_MODE = "EXTRA_SHARE_MODE";
    public static final String EXTRA_SHOW_CONTACTS = "EXTRA_SHOW_CONTACTS";
    public static final String EXTRA_SHOW_PUBLIC_LINK = "EXTRA_SHOW_PUBLIC_LINK";
    public static final String EXTRA_NOTE_SHARED = "EXTRA_NOTE_SHARED";
    public static final String EXTRA_NOTE_EDITABLE = "EXTRA_NOTE_EDITABLE";
    public static final String EXTRA_NEW_MESSAGE = "EXTRA_NEW_MESSAGE";
    public static final String EXTRA_DISPLAY_NAME = "EXTRA_DISPLAY_NAME";
    public static final String EXTRA_INCLUDE_NOTEBOOK = "EXTRA_INCLUDE_NOTEBOOK";
    /**
     * The same key MessagePagerAdapter reads from its arguments for the thread id.
     */
    public static final String EXTRA_THREAD_ID = "ExtraThreadId";
    public static final String EXTRA_ADD_DIRECTLY = "EXTRA_ADD_DIRECTLY";
    public static final String EXTRA_MANAGE_MODE = "EXTRA_MANAGE_MODE";
    public static final String EXTRA_RECIPIENTS = "EXTRA_RECIPIENTS";
    public static final String EXTRA_REQUEST_CODE = "EXTRA_REQUEST_CODE";

    private MessageComposerIntent() {
    }

    /** A new message or a share, from a note list or a notebook. */
    public static class Builder {
        private final Intent intent;

        public Builder(Context context) {
            // The component is set here, so every intent built from this builder opens
            // MessageComposerActivity.
            intent = new Intent(context, MessageComposerActivity.class);
        }

        public void setShareMode(boolean shareMode) {
            intent.putExtra(EXTRA_SHARE_MODE, shareMode);
        }

        /**
         * setAttachmentType and setType write the same extra; whichever runs last decides the
         * context type.
         */
        public void setAttachmentType(int type) {
            intent.putExtra(EXTRA_CONTEXT_TYPE, type);
        }

        public void setType(int type) {
            intent.putExtra(EXTRA_CONTEXT_TYPE, type);
        }

        public void setShowContacts(boolean show) {
            intent.putExtra(EXTRA_SHOW_CONTACTS, show);
        }

        public void setShowPublicLink(boolean show) {
            intent.putExtra(EXTRA_SHOW_PUBLIC_LINK, show);
        }

        /**
         * setLinkedNotebook and setLinked share EXTRA_IS_LINKED, as setBusinessUser and
         * setBusiness share EXTRA_IS_BUSINESS; the last call wins.
         */
        public void setLinkedNotebook(boolean linked) {
            intent.putExtra(EXTRA_IS_LINKED, linked);
        }

        public void setLinked(boolean linked) {
            intent.putExtra(EXTRA_IS_LINKED, linked);
        }

        public void setBusinessUser(boolean business) {
            intent.putExtra(EXTRA_IS_BUSINESS, business);
        }

        public void setBusiness(boolean business) {
            intent.putExtra(EXTRA_IS_BUSINESS, business);
        }

        public void setRequestCode(int requestCode) {
            intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        }

        /**
         * The composer joins these guids with commas as the content the message is about; there
         * they take precedence over EXTRA_NOTE_GUID and EXTRA_NOTEBOOK_GUID.
         */
        public void setNoteGuids(ArrayList<String> guids) {
            intent.putStringArrayListExtra(EXTRA_NOTE_GUIDS, guids);
        }

        public void setNoteTitles(ArrayList<String> titles) {
            intent.putStringArrayListExtra(EXTRA_NOTE_TITLES, titles);
        }

        public void setLinkedNotebookGuid(String guid) {
            intent.putExtra(EXTRA_LINKED_NOTEBOOK_GUID, guid);
        }

        public void setNoteGuid(String guid) {
            intent.putExtra(EXTRA_NOTE_GUID, guid);
        }

        /**
         * setNoteTitle and setTitle both write EXTRA_TITLE, which the composer shows before any
         * note titles or display name.
         */
        public void setNoteTitle(String title) {
            intent.putExtra(EXTRA_TITLE, title);
        }

        public void setTitle(String title) {
            intent.putExtra(EXTRA_TITLE, title);
        }

        public void setNoteShared(boolean shared) {
            intent.putExtra(EXTRA_NOTE_SHARED, shared);
        }

        public void setNoteEditable(boolean editable) {
            intent.putExtra(EXTRA_NOTE_EDITABLE, editable);
        }

        public void setIsNewMessage(boolean newMessage) {
            intent.putExtra(EXTRA_NEW_MESSAGE, newMessage);
        }

        public void setDisplayName(String name) {
            intent.putExtra(EXTRA_DISPLAY_NAME, name);
        }

        public void setIncludeNotebook(boolean include) {
            intent.putExtra(EXTRA_INCLUDE_NOTEBOOK, include);
        }

        public Intent build() {
            // Copies the collected intent with its extras, so the builder can keep being changed
            // and built again without touching intents already returned.
            return new Intent(intent);
        }
    }

    /** A message in a work chat thread: a new thread, or one that exists, about a note or notebook. */
    public static class ComposerIntentBuilder {
        private final Context context;
        /**
         * No component yet: build picks the target class, so the setters can run in any order.
         */
        private final Intent intent = new Intent();
        private boolean newThread;
        /**
         * -1 means no thread; build treats any id of 0 or more as an existing thread unless
         * newThread is set.
         */
        private long threadId = -1;
        private boolean manageMode;

        public ComposerIntentBuilder(Context context) {
            this.context = context;
        }

        public void setNewThread(boolean newThread) {
            // Kept in a field as well as the extra because build needs it to choose the target.
            this.newThread = newThread;
            intent.putExtra(EXTRA_NEW_MESSAGE, newThread);
        }

        public void setThreadId(long threadId) {
            this.threadId = threadId;
            intent.putExtra(EXTRA_THREAD_ID, threadId);
        }

        public void setAddDirectly(boolean addDirectly) {
            intent.putExtra(EXTRA_ADD_DIRECTLY, addDirectly);
        }

        public void setContextType(int type) {
            intent.putExtra(EXTRA_CONTEXT_TYPE, type);
        }

        public void setNoteGuid(String guid) {
            intent.putExtra(EXTRA_NOTE_GUID, guid);
        }

        public void setNotebookGuid(String guid) {
            intent.putExtra(EXTRA_NOTEBOOK_GUID, guid);
        }

        public void setIsLinked(boolean linked) {
            intent.putExtra(EXTRA_IS_LINKED, linked);
        }

        public void setIsBusiness(boolean business) {
            intent.putExtra(EXTRA_IS_BUSINESS, business);
        }

        public void setTitle(String title) {
            intent.putExtra(EXTRA_TITLE, title);
        }

        public void setManageMode(boolean manageMode) {
            // Only changes the target's extras when the thread exists; the EXTRA_MANAGE_MODE extra
            // itself is written either way.
            this.manageMode = manageMode;
            intent.putExtra(EXTRA_MANAGE_MODE, manageMode);
        }

        public void setRecipients(RecipientItem[] recipients) {
            intent.putExtra(EXTRA_RECIPIENTS, recipients);
        }

        public void setRequestCode(int requestCode) {
            intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        }

        /**
         * An existing thread (not new, with an id) opens in its thread screen, on its info tab in
         * manage mode; anything else opens the composer.
         */
        public Intent build() {
            // e.g. setThreadId(42) with newThread false gives MessageThreadActivity, with manage
            // mode also EXTRA_JUMP_TO_SUMMARY_TAB; setNewThread(true) or no thread id gives
            // MessageComposerActivity, whatever the manage flag.
            boolean existingThread = !newThread && threadId >= 0;
            // Works on a copy, so build may be called again after more setter calls.
            Intent result = new Intent(intent);
            result.setClass(context, existingThread ? MessageThreadActivity.class : MessageComposerActivity.class);
            if (existingThread && manageMode) {
                result.putExtra("EXTRA_JUMP_TO_SUMMARY_TAB", true);
            }
            return result;
        }
    }
}
