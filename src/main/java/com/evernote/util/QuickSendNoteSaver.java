/*
 * Turns parsed notes and their resources into locally saved drafts. Callers give the note a guid
 * with assignNoteGuid and each resource a guid with prepareResource. saveResource then writes each
 * resource body to a file, and saveNewNote writes the note content to a file and saves a
 * DraftNote. That DraftNote reads everything through a QuickSendDraftNote supplier. The resource
 * file path is built from the note guid and the resource's body hash, and it is cached under the
 * resource guid, so saveResource and createDraft resolve the same File for a resource. Failures in
 * saveNewNote reach the OnSaveListener with an error message, and the nested supplier forwards the
 * draft's own completion to the same listener.
 */
package com.evernote.util;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.collection.LruCache;

import com.evernote.Evernote;
import com.evernote.android.edam.EDAMHashUtil;
import com.evernote.android.multishotcamera.util.IoUtil;
import com.evernote.client.AbstractAccount;
import com.evernote.location.Position;
import com.evernote.note.Reminder;
import com.evernote.note.composer.draft.DraftNote;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.NoteMetaInfo;
import com.obnevio.eldaren.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import draft.ContentSupplier;
import draft.DraftInterface;
import logging.TaggedLogger;
import share.NoteType;
import tiers.ConflictInfo;
import tiers.NoteAttributes;
import tiers.ResourceAttributes;
import tiers.ResourceData;
import tiers.Resource;

/**
 * Saves quick send notes and their resources as drafts.
 */
public class QuickSendNoteSaver implements NoteParseListener {
    /**
     * Static and shared with the nested supplier class, which logs its save completion through it.
     */
    protected static final TaggedLogger LOG = TaggedLogger.forClass(QuickSendNoteSaver.class);
    private final Context context;
    private final AbstractAccount account;
    private final String notebookGuid;
    private final String sharedNotebookGuid;
    private final String userName;
    /**
     * Maps a resource guid to its file, holding at most 20 entries. An evicted entry is rebuilt on
     * the next lookup from the same hash and note guid, so eviction only costs recomputation.
     */
    private final LruCache<String, File> fileCache;
    /**
     * Passed straight to saveDraft, so it has to be set through setSkipSync before saveNewNote
     * runs to take effect.
     */
    private boolean skipSync;
    private final OnSaveListener saveListener;

    /**
     * defaultNotebook is only used for notes that arrive without a notebook guid. A null
     * sharedNotebookGuid selects the DraftNote constructor without a shared notebook.
     */
    public QuickSendNoteSaver(Context context, AbstractAccount account, @Nullable String username, String defaultNotebook, @Nullable String sharedNotebookGuid, OnSaveListener saveListener) {
        this.context = context;
        this.account = account;
        notebookGuid = defaultNotebook;
        this.sharedNotebookGuid = sharedNotebookGuid;
        userName = username;
        fileCache = new LruCache<>(20);
        this.saveListener = saveListener;
    }

    /**
     * Returns the cached File when the resource guid was seen before, even if a different note is
     * passed. Otherwise it builds the file name from the hex of the body hash and the directory
     * from the note guid, then caches the result.
     */
    private File getResourceFile(ConflictInfo note, Resource resInfo) throws FileNotFoundException {
        String guid = resInfo.getGuid();
        File res = fileCache.get(guid);
        if (res != null) {
            return res;
        }
        // The resource must carry data with a body hash, because the file name is derived only
        // from that hash, not from the guid.
        final String resHashHex = EDAMHashUtil.bytesToHex(resInfo.getData().getBodyHash());
        final String fileName = account.getLinkedProvider().getResourceFileName(resHashHex);
        final String path = account.getLinkedProvider().getNoteDirectory(note.getGuid(),
                false,
                true
        );
        final File resFile = new File(path, fileName);
        fileCache.put(guid, resFile);
        return resFile;
    }

    /**
     * Builds one DraftResource per note resource, pointing at the file from getResourceFile and
     * copying only the fields that are marked as set. It wraps the list and the content Uri in a
     * QuickSendDraftNote.
     */
    protected DraftInterface createDraft(ConflictInfo note, Uri contentUri) throws FileNotFoundException {
        List<Resource> resources = note.getResources();
        final List<DraftResource> draftResources;
        if (resources != null && !resources.isEmpty()) {
            draftResources = new ArrayList<>(resources.size());
            for (Resource res : resources) {
                ResourceData data = res.getData();
                ResourceAttributes attrs = res.getAttributes();
                // Uses the same path lookup as saveResource, so the draft points at the bytes that
                // saveResource wrote.
                Uri uri = Uri.fromFile(getResourceFile(note, res));
                DraftResource r = new DraftResource(uri, data.getBodyHash(), res.getMime());
                if (res.isSetGuid()) {
                    r.mGuid = res.getGuid();
                }
                if (res.isSetNoteGuid()) {
                    r.mNoteGuid = res.getNoteGuid();
                }
                if (res.isSetWidth()) {
                    r.mWidth = res.getWidth();
                }
                if (res.isSetHeight()) {
                    r.mHeight = res.getHeight();
                }
                if (res.isSetUpdateSequenceNum()) {
                    r.mUSN = res.getUpdateSequenceNum();
                }
                if (data.isSetSize()) {
                    r.mLength = data.getSize();
                }
                // Resource attributes may be absent. In that case the file name, app data, camera
                // and attachment fields keep their DraftResource defaults.
                if (attrs != null) {
                    if (attrs.isSetFileName()) {
                        r.mFileName = attrs.getFileName();
                    }
                    if (attrs.isSetApplicationData()) {
                        // Application data is copied entry by entry into a Bundle of strings, so
                        // the draft holds its own copy, not the map itself.
                        final Map<String, String> map = attrs.getApplicationData().getFullMap();
                        r.mAppData = new Bundle();
                        for (String key : map.keySet()) {
                            r.mAppData.putString(key, map.get(key));
                        }
                    }
                    if (attrs.isSetCameraMake()) {
                        r.mCameraMake = attrs.getCameraMake();
                    }
                    if (attrs.isSetCameraModel()) {
                        r.mCameraModel = attrs.getCameraModel();
                    }
                    if (attrs.isSetAttachment()) {
                        r.mIsAttachment = attrs.isAttachment();
                    }
                }
                draftResources.add(r);
            }
        } else {
            // A note with no resources, or a null list, gives the draft a null list rather than an
            // empty one.
            draftResources = null;
        }
        return new QuickSendDraftNote(context, note, contentUri, draftResources, saveListener);
    }

    /**
     * Makes the note look new before saving: it fills in the default notebook when none is set,
     * resets the USN to 0, marks the note active, and replaces an unusable title. It then writes
     * the content and saves the draft. Any exception inside the try is logged and reported to the
     * listener with the note guid and false.
     */
    public void saveNewNote(ConflictInfo note) {
        if (TextUtils.isEmpty(note.getNotebookGuid())) {
            note.setNotebookGuid(notebookGuid);
        }
        note.setUpdateSequenceNum(0);
        note.setActive(true);
        // Needs a non-null title. The trim and the title check run before the try block.
        String title = note.getTitle().trim();
        // After trimming, the title must be 1 to 255 characters long. Its first and last
        // characters may not be control or separator characters, and the inner characters may not
        // be control, line or paragraph separators. For example, "Trip notes" passes, while a
        // 300-character title fails and is replaced.
        boolean isValidTitle = !TextUtils.isEmpty(title) && android.support.v4.media.session.SessionUtils.matchesRegex("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$", title);
        if (!isValidTitle) { // fall back to a default title when the title is empty or invalid
            note.setTitle(context.getString(R.string.untitled_note));
        }
        try {
            String noteGuid = note.getGuid();
            String content = note.getContent();
            // The content file is written before the draft is created, because the draft reads the
            // content back only through this file's Uri.
            String notePath = ServiceLocator.file().getNotePath(noteGuid, true);
            File contentFile = new File(notePath, "content.enml");
            // getBytes with no argument encodes the content in the platform default charset.
            BitmapFileUtil.writeFile(contentFile.getAbsolutePath(), content.getBytes());
            DraftInterface contentSupplier = createDraft(note, Uri.fromFile(contentFile));
            final DraftNote draftNote;
            // The only difference between the two branches is whether the shared notebook guid is
            // handed to the draft.
            if (sharedNotebookGuid == null) {
                draftNote = new DraftNote(context, userName, note.getNotebookGuid(), false, false, contentSupplier, account);
            } else {
                draftNote = new DraftNote(context, userName, note.getNotebookGuid(), false, false, contentSupplier, account, sharedNotebookGuid);
            }
            // skipSync is the one flag here that callers control; the other arguments are fixed
            // for every quick-send save.
            draftNote.saveDraft(true, skipSync, null, false);
        } catch (Exception e) {
            LOG.errorWithThrowable("failed to save content", e);
            saveListener.onSaveFinish2(e.getLocalizedMessage(), note.getGuid(), false);
        }
    }

    /**
     * The resource is added to the note before its bytes are written. An IOException is only
     * logged, so the resource stays in the note's list, and createDraft will still point at its
     * file.
     */
    public void saveResource(ConflictInfo note, Resource resource) {
        note.addToResources(resource);
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(getResourceFile(note, resource));
            os.write(resource.getData().getBody());
        } catch (IOException e) {
            LOG.infoWithThrowable("Failed to save resource", e);
        } finally {
            // Runs on both success and failure. os is still null when the stream could not be
            // opened.
            IoUtil.close(os);
        }
    }

    public void setSkipSync(boolean skipSync) {
        this.skipSync = skipSync;
    }

    public void assignNoteGuid(ConflictInfo note) {
        // Must run before prepareResource and before any file lookup, because resource guids and
        // file directories are derived from the note guid.
        note.setGuid(Evernote.generateUuid());
    }

    /**
     * Links the resource to the note's current guid, gives it a fresh guid to use as its cache
     * key, and resets its USN to 0 so it is treated as new.
     */
    public void prepareResource(ConflictInfo note, Resource resourceInfo) {
        resourceInfo.setNoteGuid(note.getGuid());
        resourceInfo.setGuid(Evernote.generateUuid());
        resourceInfo.setUpdateSequenceNum(0);
    }

    public interface OnSaveListener {
        void onSaveFinish2(String errorMessage, String guid, boolean isBusinessNotebook);
    }

    /**
     * Content supplier that serves a quick-send draft from the in-memory note, the written content
     * file and the prepared resource list. Completion callbacks are routed to the saver's
     * listener.
     */
    private static class QuickSendDraftNote extends ContentSupplier {

        protected final ConflictInfo note;
        protected final Uri uri;
        protected final List<DraftResource> resources;
        private final OnSaveListener saveListener;

        public QuickSendDraftNote(Context context, ConflictInfo note, Uri uri, List<DraftResource> resources, OnSaveListener saveListener) {
            this.note = note;
            this.uri = uri;
            this.resources = resources;
            this.saveListener = saveListener;
        }

        @Override
        public List<DraftResource> getResources() {
            return resources;
        }

        /**
         * Empty because the supplier holds no open streams or handles of its own.
         */
        @Override
        public void close() {

        }

        /**
         * Shows an error toast only when a message is present. It then forwards the callback
         * unchanged to the listener, if one was given.
         */
        @Override
        public void onSaveFinish2(String errorMsg, String guid, boolean isBusinessNotebook) {
            LOG.debugWithThrowable("Quick_send::onSaveFinish()::" + errorMsg, null);
            if (!TextUtils.isEmpty(errorMsg)) {
                ToastUtils.showWithGravity(R.string.create_error, 0, 0);
            }
            if (saveListener != null) {
                saveListener.onSaveFinish2(errorMsg, guid, isBusinessNotebook);
            }
        }

        @Override
        public String getContentType() throws IOException {
            return null;
        }

        @Override
        public List<String> getTags() {
            return note.getTagNames();
        }

        /**
         * Copies onto the draft metadata only those note and attribute values that are marked as
         * set. The USN defaults to 0, the position defaults to EMPTY, and a Reminder is always
         * built from the attributes. For example, latitude 10 and longitude 20 with no altitude
         * give Position(10, 20, null).
         */
        @Override
        public void applyMetaInfo(NoteMetaInfo meta) {
            // The note's attributes must be non-null, because every branch below reads them.
            NoteAttributes attrs = note.getAttributes();
            if (attrs.isSetAuthor()) meta.setAuthor(attrs.getAuthor());
            Position loc = Position.EMPTY;
            // A location is applied only when both coordinates are set. A lone latitude or
            // longitude leaves the position EMPTY.
            if (attrs.isSetLatitude() && attrs.isSetLongitude()) {
                double latitude = attrs.getLatitude();
                double longitude = attrs.getLongitude();
                Double altitude = attrs.isSetAltitude() ? attrs.getAltitude() : null;
                loc = new Position(latitude, longitude, altitude);
            }
            meta.setPosition(loc);
            meta.setReminder(new Reminder(attrs));
            if (attrs.isSetSourceURL()) meta.setSourceUrl(attrs.getSourceURL());
            if (note.isSetTitle()) meta.setTitle2(note.getTitle());
            meta.setUsn(note.isSetUpdateSequenceNum() ? note.getUpdateSequenceNum() : 0);
            if (note.isSetNotebookGuid()) meta.setNotebookGuid(note.getNotebookGuid(), false);
            if (note.isSetCreated()) meta.setCreated(note.getCreated());
            if (note.isSetUpdated()) meta.setUpdated(note.getUpdated());
            if (attrs.isSetSource()) meta.setSource(attrs.getSource());
            if (attrs.isSetSourceApplication())
                meta.setSourceApplication(attrs.getSourceApplication());
            if (attrs.isSetSubjectDate()) meta.setSubjectDate(attrs.getSubjectDate());
            if (note.isSetContentHash()) meta.setContentHash(note.getContentHash());
            if (note.isSetContentLength()) meta.setContentLength(note.getContentLength());
            if (attrs.isSetContentClass())
                meta.setContentClass(NoteType.fromValue(attrs.getContentClass()));
            if (attrs.isSetNoteTitleQuality()) meta.setTitleQuality(attrs.getNoteTitleQuality());
            if (attrs.isSetConflictSourceNoteGuid())
                meta.setConflictNoteGuid(attrs.getConflictSourceNoteGuid());
            if (attrs.isSetApplicationData())
                meta.putAllAppData(attrs.getApplicationData().getFullMap());
            if (attrs.isSetPlaceName()) meta.setPlaceName(attrs.getPlaceName());
            if (attrs.isSetFormerServiceLevel())
                meta.setHighestServiceLevel(attrs.getFormerServiceLevel());
        }

        @Override
        public Uri getContentUri() throws IOException {
            return uri;
        }

        /**
         * Left empty: quick-send drafts add no extra metadata beyond applyMetaInfo.
         */
        @Override
        public void applyExtras(NoteMetaInfo metaInfo) {
        }

        @Override
        public void setForceSave(boolean newNote) {
        }

        /**
         * Returns the same mode for every note, whatever its state.
         */
        @Override
        public int getSaveMode(ConflictInfo note) {
            return 3;
        }
    }
}
