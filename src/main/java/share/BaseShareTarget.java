/*
 * Collects note-change bundles per broadcast action and later sends them as batched broadcasts,
 * and also reports note actions and saved drafts as events. onNoteUpdated and onNoteUploaded both
 * feed queueNoteBundle, which fills the shared pendingBundles map keyed by action. flush drains
 * that map in batches of up to 25 and then discards it, so bundles go out only when flush runs.
 * The result of isPersonalNote decides whether a note is queued, whether a tracking event is sent
 * and whether a draft event carries a content class. createShareIntent extends the base intent
 * with an attachment extra and an id taken from the note's app data.
 */
package share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.note.composer.draft.NoteMetaInfo;
import com.evernote.ui.helper.NoteAttributeStore;
import com.evernote.util.ServiceLocator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.util.ConvertUtils;
import broadcast.Broadcaster;
import logging.TaggedLogger;
import space.NoteEventBuilder;
import tiers.ConflictInfo;

/**
 * The base class for all ShareTarget implementations.
 */
public abstract class BaseShareTarget extends ShareTarget {

    /**
     * Shared with subclasses and tagged with this class's simple name, even when a subclass logs
     * through it.
     */
    protected static final TaggedLogger LOG =
            TaggedLogger.forName(BaseShareTarget.class.getSimpleName());

    /**
     * Maps a broadcast action string to the bundles queued for it. It stays null until the first
     * queueNoteBundle call creates it, and flush sets it back to null after sending, so each flush
     * starts a fresh set of batches.
     */
    HashMap<String, ArrayList<Bundle>> pendingBundles;

    /**
     * Yields false when there is no account, or when the attribute store throws, in which case the
     * exception is logged. Otherwise it returns the negated isPersonalNoteGuid answer from the
     * account's store.
     */
    private boolean isPersonalNote(AbstractAccount account, String guid) {
        if (account != null) {
            try {
                NoteAttributeStore store = account.getHelperSet();
                return !store.isPersonalNoteGuid(guid);
            } catch (Exception e) {
                LOG.errorWithThrowable("exception while checking if personal note", e);
            }
        }
        return false;
    }

    @Override
    public void onNoteUpdated(final String oldGuid,
                              final String linkedNotebookGuid,
                              final ConflictInfo info,
                              final int noteType,
                              final boolean isEditable) {
        // Queues instead of broadcasting, so nothing is sent until flush runs.
        queueNoteBundle(oldGuid, linkedNotebookGuid, info, noteType, isEditable, "com.obnevio.action.NOTE_UPDATED");
    }

    @Override
    public void onNoteUploaded(final String oldGuid,
                               final String linkedNotebookGuid,
                               final ConflictInfo info,
                               final int noteType,
                               final boolean isEditable) {
        // Takes the same path as onNoteUpdated and differs only in the action the bundle is filed
        // under.
        queueNoteBundle(oldGuid, linkedNotebookGuid, info, noteType, isEditable, "com.obnevio.action.NOTE_UPLOADED");
    }

    @Override
    public void trackNoteAction(String guid, NoteType shareTarget, String skittlesSource, int action, int errorType) {
        Context appCtx = Evernote.getAppContext();
        // Nothing is broadcast or tracked when isPersonalNote returns true for the guid.
        if (!isPersonalNote(ServiceLocator.accountManager().getAccount(),guid)) {
            NoteEventBuilder event = new NoteEventBuilder();
            event.setGuid(guid);
            event.setAction(action);
            event.setTypeFlags(true, shareTarget);
            event.setValue(skittlesSource);
            event.setErrorCode(errorType);
            // The event is broadcast before the labels are built, so it goes out even for codes
            // the switches below do not name.
            Broadcaster.send(appCtx, event.build());
            String category = "SNote";
            String actionStr = "NOTE_TYPE_UNKNOWN";
            // Action codes 1 to 4 map to names, and any other code keeps NOTE_TYPE_UNKNOWN.
            switch (action) {
                case 1:
                    actionStr = "NOTE_TYPE_NEW_NOTE";
                    break;
                case 2:
                    actionStr = "NOTE_TYPE_NOTE_EDIT";
                    break;
                case 3:
                    actionStr = "NOTE_TYPE_NOTE_DELETE";
                    break;
                case 4:
                    actionStr = "NOTE_TYPE_NOTE_MOVE";
                    break;
            }

            String errorStr = "ERROR_UNKNOWN";
            // Error code 4 and any code outside 0 to 8 keep ERROR_UNKNOWN.
            switch (errorType) {
                case 0:
                    errorStr = "NO_ERROR";
                    break;
                case 1:
                    errorStr = "ERROR_NO_ACCOUNT";
                    break;
                case 2:
                    errorStr = "ERROR_INVALID_REQUEST";
                    break;
                case 3:
                    errorStr = "ERROR_SD_CARD_NOT_MOUNTED";
                    break;
                case 5:
                    errorStr = "ERROR_NOTE_SIZE_TOO_BIG";
                    break;
                case 6:
                    errorStr = "ERROR_SD_CARD_FULL";
                    break;
                case 7:
                    errorStr = "ERROR_GUID_NOT_FOUND";
                    break;
                case 8:
                    errorStr = "ERROR_NOTEBOOK_NOT_WRITEABLE";
                    break;
            }
            // Example: action 2 with errorType 5 is tracked with the label
            // NOTE_TYPE_NOTE_EDIT:ERROR_NOTE_SIZE_TOO_BIG and a count of 1.
            Tracker.trackEvent("internal_android_exception",  category,actionStr + ":" + errorStr, 1L);
        }
    }

    @Override
    public void onDraftSaved(NoteMetaInfo info, int action) {
        Context appCtx = Evernote.getAppContext();
        AbstractAccount acc = ServiceLocator.accountManager().getAccount();
        NoteEventBuilder event = new NoteEventBuilder();
        event.setGuid(info.getGuid());
        event.setDraft(true);
        event.setAction(action);
        // The content class is passed as the type only when isPersonalNote is false; otherwise the
        // type argument is null.
        event.setTypeFlags(true, isPersonalNote(acc, info.getGuid()) ? null : info.getContentClass());
        // The app data is looked up by the content class key, so info must have a non-null content
        // class here.
        String appDataValue = info.getAppDataValue(info.getContentClass().getKey());
        event.setValue(appDataValue);
        event.setUpdated(info.getUpdated());
        Broadcaster.send(appCtx, event.build());
    }

    @Override
    public Intent createShareIntent(Context context,
                                    ArrayList<Uri> attachmentUris,
                                    Uri largeFormAttachmentUri,
                                    String noteAppDataValue) {
        final Intent intent = super.createShareIntent(context, attachmentUris, largeFormAttachmentUri, noteAppDataValue);
        // Unlike the base method, this puts EXTRA_STREAM for any non-null list, an empty one
        // included.
        if (attachmentUris != null) {
            intent.putExtra(Intent.EXTRA_STREAM, attachmentUris);
        }
        if (!TextUtils.isEmpty(noteAppDataValue)) {
            String evernoteId = null;
            if (!TextUtils.isEmpty(noteAppDataValue)) {
                // The value has the form "<length>:<json>"; the id is the "e" field of the json
                String jsonBlob;
                // Example: "11:{"e":"abc"}" gives index 2 and length 11, so the json is
                // {"e":"abc"} and evernote_id becomes abc.
                int index = noteAppDataValue.indexOf(":");
                if (index != -1) {
                    String subComponent = noteAppDataValue.substring(0, index);
                    int i = -1;
                    try {
                        // A prefix that is not a number leaves i at -1, so the value is ignored.
                        i = Integer.parseInt(subComponent);
                    } catch (NumberFormatException ignore) {
                    }
                    if (i > 0) {
                        // Only the declared number of characters after the colon is read as json,
                        // and any text beyond that is left out.
                        jsonBlob = noteAppDataValue.substring(index + 1, index + 1 + i);
                        try {
                            // A malformed blob or a missing e field leaves evernoteId null.
                            evernoteId = new JSONObject(jsonBlob).getString("e");
                        } catch (Exception e) {
                        }
                    }
                }
            }
            // The extra is added only when an id was found.
            if (!TextUtils.isEmpty(evernoteId)) {
                intent.putExtra("evernote_id", evernoteId);
            }
        }
        return intent;
    }

    @Override
    public void flush() {
        if (pendingBundles != null && !pendingBundles.isEmpty()) {
            for (String action : pendingBundles.keySet()) {
                ArrayList<Bundle> bundleList = pendingBundles.get(action);
                if (!bundleList.isEmpty()) {
                    // Broadcast in batches of at most 25 notes
                    ArrayList<Bundle> tempList = new ArrayList<Bundle>(25);
                    // With 60 queued bundles this sends three broadcasts of 25, 25 and 10. The
                    // last one is triggered by reaching the final index, not by a full list.
                    for (int i = 0; i < bundleList.size(); i++) {
                        if (tempList.size() < 25) {
                            tempList.add(bundleList.get(i));
                        }
                        if (tempList.size() == 25 || i == bundleList.size() - 1) {
                            LOG.debugWithThrowable("sendNotesModifiedBroadcast()::mBundleList.size()=" + bundleList.size(), null);
                            Context appCtx = Evernote.getAppContext();
                            final Intent intent = new Intent(action);
                            intent.putParcelableArrayListExtra("bundle_list", tempList);
                            // Tags each broadcast with this target's share type so receivers can
                            // tell the targets apart.
                            getShareType().attachTo(intent);
                            Broadcaster.send(appCtx, intent);
                            tempList.clear();
                        }
                    }
                }
            }
            // Dropping the map after every action has been sent means later calls to
            // queueNoteBundle start a new map.
            pendingBundles = null;
        }
    }

    /**
     * Builds one bundle describing the note and appends it to the list for the given action,
     * creating the map and the list on first use. Bundles are not merged, so queuing the same note
     * twice sends it twice.
     */
    public void queueNoteBundle(String oldGuid, String linkedNotebookGuid, ConflictInfo info, int noteType, boolean isEditable, String action) {
        AbstractAccount acc = ServiceLocator.accountManager().getAccount();
        // Notes for which isPersonalNote returns true are dropped here.
        if (isPersonalNote(acc, info.getGuid())) {
            return;
        }
        String str = "appendNoteAdded()lnbGuid=";
        LOG.debugWithThrowable(new StringBuilder(str).append(linkedNotebookGuid).append
                ("::note guid=").append(info.getGuid()).toString(), null);
        int crashCount = Evernote.svgCrashCount;
        final Bundle noteData = new Bundle();
        noteData.putString("guid", info.getGuid());
        noteData.putString("title", info.getTitle());
        noteData.putInt("usn", info.getUpdateSequenceNum());
        noteData.putInt("note_type", noteType);
        // Timestamps are added only when set on info, so receivers must treat updated_ms,
        // created_ms and deleted_ms as optional.
        if (info.isSetUpdated()) {
            noteData.putLong("updated_ms", info.getUpdated());
        }
        if (info.isSetCreated()) {
            noteData.putLong("created_ms", info.getCreated());
        }
        if (info.isSetDeleted()) {
            noteData.putLong("deleted_ms", info.getDeleted());
        }
        // Deleted notes carry no content details
        if (noteType != 3) {
            // For every other note type the bundle also carries the old guid, the linked notebook,
            // the content hash as hex, whether it can be edited, the app data and the attachment
            // uris.
            noteData.putString("old_guid", oldGuid);
            noteData.putString("title", info.getTitle());
            noteData.putString("linked_notebook_guid", linkedNotebookGuid);
            noteData.putString("hash", ConvertUtils.bytesToHex(info.getContentHash()));
            noteData.putBoolean("is_editable", isEditable);
            NoteAttributeStore noteAttrStore = acc.getHelperSet();
            // A non-null linked notebook guid selects the linked lookup for both the app data and
            // the attachment uris.
            boolean isLinked = linkedNotebookGuid != null;
            Map<String, String> noteAppData = noteAttrStore.getNoteAppData(
                    info.getGuid(), isLinked);
            // Without app data for the note, NOTEAPPDATA_VALUE is absent. Otherwise it holds the
            // entry for the note's content class, which is null if that class has no entry.
            if (noteAppData != null) {
                noteData.putString("NOTEAPPDATA_VALUE",
                        noteAppData.get(info.getAttributes()
                                .getContentClass()));
            }
            ArrayList<Uri> attachmentList = acc.getHelperSet()
                    .getUris(info.getGuid(),
                            linkedNotebookGuid != null);
            noteData.putParcelableArrayList(Intent.EXTRA_STREAM, attachmentList);
        }
        // Created lazily, and recreated after each flush.
        if (pendingBundles == null) {
            pendingBundles = new HashMap<String, ArrayList<Bundle>>();
        }
        if (pendingBundles.get(action) == null) {
            pendingBundles.put(action, new ArrayList<Bundle>());
        }
        pendingBundles.get(action).add(noteData);
    }

}
