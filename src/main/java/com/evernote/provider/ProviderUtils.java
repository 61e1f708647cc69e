/*
 * Keeps a per-account local note cache consistent on disk and in the content provider: it stores,
 * moves and deletes thumbnails in a per-user thumbnail store, clears cached note files and resets
 * their cached flags, empties trash directories, and removes linked notebooks that were revoked or
 * left. Disk removal is often two-phase: moveFileToTrash renames a path into a trash directory,
 * and deleteFiles later removes the trashed entries, often on a new thread. Per-note work runs
 * under ResourceLocker locks keyed by guid and skips notes flagged dirty. The thumbnail store is
 * reached through openThumbnailDb, which can delete and reopen a failing store, recording this in
 * package preferences that clearCache also resets.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import broadcast.Broadcaster;

import com.evernote.Evernote;
import com.evernote.PreferenceHelper;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.asynctask.MoveNotesAsyncTask;
import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteSession;
import com.evernote.client.LinkedNotebookRevokes;
import com.evernote.client.LinkInfo;
import com.evernote.client.SyncService;
import com.evernote.offlineSearch.OfflineSearchManager;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.helper.NoteInfoUtils;
import com.evernote.util.AppConfig;
import com.evernote.util.BitmapFileUtil;
import com.evernote.util.BitmapFileUtil.CancelledException;
import com.evernote.util.BitmapFileUtil.ProgressMonitor;
import com.evernote.util.ServiceLocator;
import com.evernote.util.StorageMemoryUtils;

import data.CoSpaceSyncManager;

import tiers.ErrorDetail;
import tiers.NotFoundException;
import tiers.UserException;

import feature.InkFeature;

import function.NoteStoreCall;

import imagecache.ThumbnailCache;

import ink.InkSignature;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import locking.ResourceLocker;

import logging.TaggedLogger;

import com.evernote.client.NoteStoreClient;

import share.NoteType;

import query.CursorConverter;
import query.QueryBuilder;

import sync.ManageRevokeResult;

import sync.NotifyMode;

import thumbnail.ThumbnailDb;
import thumbnail.ThumbnailStore;

import tiers.LinkInfoOptions;
import tiers.NoteMetadata;
import tiers.RecipientSettings;
import tiers.RecipientStatus;
import tiers.ServiceLevel;

/**
 * Holder of static helpers only; the private constructor below prevents instances.
 */
public class ProviderUtils {

    protected static final TaggedLogger logger = TaggedLogger.forName(ProviderUtils.class.getSimpleName());

    public static final int NO_FLAGS = 0;

    // Set once a failure to open the thumbnail db has been reported
    private static boolean thumbnailFallbackUsed = false;

    /**
     * Selection for linked notes that are cached, not dirty and not in a linked notebook whose
     * sync_mode equals NotifyMode.ALL; the value is fixed when the class loads.
     * clearCacheOlderThan appends " AND ..." to it and clearCache uses it alone, so it must stay a
     * complete condition with no trailing conjunction.
     */
    private static final String notebookCacheFilter =
            "cached=1 AND dirty=0 AND notebook_guid NOT IN (SELECT notebook_guid FROM remote_notebooks WHERE sync_mode=" + NotifyMode.ALL.getValue() + ")";

    private ProviderUtils() {
    }

    /**
     * Store a bitmap in the persistent thumbnails data store.
     *
     * @param guid Key under which the bitmap is stored.
     * @param b    Bitmap to be stored.
     * @return True if successful, false otherwise.
     */
    public static boolean putThumbnailBitmap(String guid, Bitmap b, AbstractAccount account) throws Exception {
        // A null bitmap is rejected before any copy or store access, so the caller gets false and
        // an error log rather than an exception.
        if (b == null) {
            logger.errorWithThrowable("putThumbnailBitmap bitmap is null.", null);
            return false;
        }

        System.currentTimeMillis();
        // Stores an immutable RGB_565 copy; the local variable is rebound to the copy and the
        // caller's bitmap is left as it was. copy returns null when the conversion cannot be made,
        // which the next check handles.
        b = b.copy(Bitmap.Config.RGB_565, false);
        if (b == null) {
            logger.errorWithThrowable("Unable to create RGB_565 bitmap from thumbnail data.", null);
            return false;
        }

        // getThumbnailDb opens without recovery, so once a corrupted store has been deleted, a
        // later open failure returns null here instead of rebuilding the store.
        ThumbnailDb db = getThumbnailDb(account);
        if (db == null) {
            logger.errorWithThrowable("Cannot put thumbnail, db is null", null);
            return false;
        }

        try {
            // Keys are the guid's bytes in the platform default charset; getThumbnail,
            // deleteThumbnail and moveThumbnailData build keys the same way, so all of them must
            // agree for lookups to match.
            db.putBitmap(guid.getBytes(), b);
            return true;
        } catch (Throwable e) {
            // A closed store returns false quietly, with no report and no log.
            if (e instanceof ThumbnailStore.StoreClosedException) {
                return false;
            }
            boolean outOfMemory = e instanceof OutOfMemoryError;
            // Reporting is wrapped in its own try, so a failure inside the reporter cannot replace
            // the original error.
            try {
                AppConfig.reportHandledException(e);
            } catch (Exception exc) {
            }
            logger.error("Unable to put bitmap into thumbnail data store", e);
            // An OutOfMemoryError is not swallowed: after being reported and logged it becomes an
            // unchecked RuntimeException, while every other throwable falls through to return
            // false.
            if (outOfMemory) {
                throw new RuntimeException("out of memory error");
            }
        }

        return false;
    }

    /**
     * Store a byte[] of image data in the persistent thumbnails data store.
     *
     * @param guid Key under which the thumbnail is stored.
     * @param b    Bytes of the thumbnail.
     * @return True if successful, false otherwise.
     */
    public static boolean putThumbnailBytes(String guid, byte[] b, AbstractAccount account) throws Exception {
        // Null data returns false without logging, unlike putThumbnailBitmap.
        if (b == null) {
            return false;
        }

        System.currentTimeMillis();

        ThumbnailDb db = getThumbnailDb(account);
        if (db == null) {
            logger.errorWithThrowable("Cannot put thumbnail, db is null", null);
            return false;
        }

        try {
            // Raw bytes are stored as given, with no RGB_565 conversion.
            db.putBytes(guid.getBytes(), b);
        } catch (Throwable e) {
            // Here logging comes first, so even a closed store is logged before false is returned.
            logger.error("Unable to put bitmap into thumbnail data store", e);
            if (e instanceof ThumbnailStore.StoreClosedException) {
                return false;
            }
            boolean outOfMemory = e instanceof OutOfMemoryError;
            try {
                AppConfig.reportHandledException(e);
            } catch (Exception exc) {
            }
            if (outOfMemory) {
                throw new RuntimeException("out of memory error");
            }
            return false;
        }

        // The in-memory ThumbnailCache entry is dropped only after a successful put, so the next
        // read goes to the store and sees the new image; putThumbnailBitmap does not drop this
        // entry.
        ThumbnailCache.getInstance().remove(guid);

        return true;
    }

    /**
     * Deletes a list of files or directories on the filesystem.
     *
     * @param folders
     */
    public static void deleteFiles(List<File> folders) {
        // Null or empty input is a no-op.
        if (folders == null || folders.isEmpty()) {
            return;
        }

        // Each entry has its own try, so one failure is logged and the rest are still deleted.
        // Nulls and missing paths are skipped, directories go through
        // BitmapFileUtil.deleteRecursively, and plain files go through File.delete, whose result
        // is ignored.
        for (File f : folders) {
            try {
                if (f != null && f.exists()) {
                    if (f.isDirectory()) {
                        BitmapFileUtil.deleteRecursively(f);
                    } else {
                        f.delete();
                    }
                }
            } catch (Throwable e) {
                logger.error("", e);
            }
        }
    }

    /**
     * Given a parent directory, deletes its children who's names match the supplied file filter
     */
    private static boolean deleteFilesMatching(File parentDir, FileFilter fileFilter) {
        // listFiles returns null when parentDir is not a readable directory, so a missing note
        // directory deletes nothing. Only direct children are removed, File.delete fails on
        // non-empty subdirectories, and the method returns true regardless of the individual
        // results.
        File[] files = parentDir.listFiles(fileFilter);
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        return true;
    }

    /**
     * Deletes a list of files on the filesystem on a background thread.
     *
     * @param folders
     */
    public static void deleteFilesInBackground(final List<File> folders) {
        // An empty list starts no thread. The caller's list is read later by the new thread, so
        // changing it after the call changes what gets deleted. The thread is not joined, so
        // callers cannot learn when deletion finishes.
        if (!folders.isEmpty()) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    deleteFiles(folders);
                }
            });
            t.start();
        }
    }

    /**
     * Removes the linked notebook and associated notes.
     */
    public static List<String> revokeLinkedNotebooks(@NonNull AbstractAccount account, EvernoteSession cache, Context context, List<String> linkedNotebookGuids, boolean fullyRevoked) throws FileNotFoundException {
        // For business accounts, if any guid being revoked equals the stored default business
        // notebook guid, that default is reset to the personal default notebook guid before any
        // rows are removed.
        if (account.getAccountInfo().getServiceLevel() == ServiceLevel.BUSINESS) {
            final String businessNoteStoreUrl = account.getAccountInfo().getDefaultBusinessNotebookGuid();
            for (String guid : linkedNotebookGuids) {
                if (guid.equals(businessNoteStoreUrl)) {
                    account.getAccountInfo().setDefaultBusinessNotebookGuid(account.getAccountInfo().getDefaultNotebookGuid(), true);
                    break;
                }
            }
        }

        // The input list is the fallback set to wipe. If manageRevokes throws, every requested
        // guid is wiped and localNotebooks stays empty, so the fully-revoked branch below never
        // takes the not-in-my-list path.
        List<String> notebooksToWipe = linkedNotebookGuids;
        List<String> localNotebooks = Collections.emptyList();
        try {
            ManageRevokeResult manageRevokeResult = LinkedNotebookRevokes.manageRevokes(account, linkedNotebookGuids);
            notebooksToWipe = manageRevokeResult.getRemoteNbsToWipe();
            localNotebooks = manageRevokeResult.getNonLinkedNotebooks();
        } catch (Exception e) {
            logger.error("Failed to manage revokes ", e);
            AppConfig.reportHandledException(e);
        }
        // Nothing to wipe ends the method early and returns that empty list: no rows are deleted,
        // no unlinking happens even when fullyRevoked is true, and no broadcast is sent.
        if (notebooksToWipe.isEmpty()) {
            return notebooksToWipe;
        }


        // Before any rows are deleted, notes in each wiped notebook that exist only locally
        // (usn=0) or were moved (was_moved=1) are moved to a default notebook, so they survive the
        // deletes below. A failure for one notebook is logged and the loop continues with the
        // next.
        for (String linkedNotebookGuid : notebooksToWipe) {
            try {
                String notebookGuid = account.getProviderCache().getNotebookGuid(linkedNotebookGuid);
                // Waits for the notebook refresh to finish before the linked_notes query runs; the
                // query then blocks in blockingGet and yields guids as strings.
                account.getProviderCache().refreshNotebook(notebookGuid, null, false).blockingAwait();
                List<String> localOnlyGuids = (List<String>) QueryBuilder.from("linked_notes").columns("guid")
                        .where("linked_notebook_guid='" + linkedNotebookGuid
                                + "' AND (usn=0 OR was_moved=1)")
                        .query(account.getDatabase().getReadableDatabase(), CursorConverter.STRING)
                        .toList()
                        .blockingGet();
                if (!localOnlyGuids.isEmpty()) {
                    // Business notebooks move into the default business notebook and others into
                    // the personal default. isWritable is forced true for business and otherwise
                    // depends on whether the target is itself a linked notebook; it also selects
                    // which form of getNotebookName supplies the target's name.
                    boolean isBusiness = account.getProviderCache().isBusinessNotebook(notebookGuid);
                    String personalNotebook = isBusiness ?
                            account.getAccountInfo().getDefaultBusinessNotebookGuid() : account.getAccountInfo().getDefaultNotebookGuid();

                    boolean isWritable = isBusiness ||
                            account.getProviderCache().isLinkedNotebook(personalNotebook);
                    String stack = null;
                    if (isWritable) {
                        stack = account.getProviderCache().getNotebookName(personalNotebook, true);
                    } else {
                        stack = account.getProviderCache().getNotebookName(personalNotebook, false);
                    }
                    String user = isBusiness ? account.getAccountInfo().getBusinessUsername() : account.getAccountInfo().getUsername();
                    // The same account is passed as both source and destination, together with the
                    // target notebook, its name, its writability and the matching username.
                    MoveNotesAsyncTask.moveNote(account, account, localOnlyGuids,
                            true, personalNotebook, stack, isWritable,
                            user);
                }
            } catch (Exception e) {
                logger.error("Couldn't move unsynced notes in " + linkedNotebookGuid, e);
            }
        }
        // Delete all rows that belong to the wiped linked notebooks
        String listGuids = " IN (\"" + TextUtils.join("\",\"", notebooksToWipe) + "\")";
        logger.debugWithThrowable("revokeLinkedNotebook()::" + listGuids + "::unlink=" + fullyRevoked, null);
        // These deletes cover saved searches, linked resources, tags, note-tag links, linked
        // thumbnail rows and search history. The linked note rows themselves are kept until the
        // file loop below has read them.
        account.getNoteCache().delete(ProviderContract.SavedSearches.CONTENT_URI, "linked_notebook_guid" + listGuids, null);
        account.getNoteCache().delete(ProviderContract.LinkedResources.CONTENT_URI, "linked_notebook_guid" + listGuids, null);
        account.getNoteCache().delete(ProviderContract.LinkedTags.CONTENT_URI, "linked_notebook_guid" + listGuids, null);
        account.getNoteCache().delete(ProviderContract.LinkedNoteTags.CONTENT_URI, "linked_notebook_guid" + listGuids, null);
        account.getNoteCache().delete(ProviderContract.Thumbnails.LINKED_CONTENT_URI, "linked_notebook_guid" + listGuids, null);
        account.getNoteCache().delete(ProviderContract.LinkedSearchHistory.CONTENT_URI, "linked_notebook_guid" + listGuids, null);

        // delete shortcuts of the linked notebooks and notebook shortcuts pointing at them
        boolean deletedShortcut = account.getNoteCache().delete(ProviderContract.Shortcuts.CONTENT_URI, "linked_notebook_guid" + listGuids, null)
                + account.getNoteCache().delete(ProviderContract.Shortcuts.CONTENT_URI, "identifier" + listGuids + " AND shortcut_type=?",
                new String[]{ShortcutType.NOTEBOOK.getValue()}) > 0;

        // The two delete counts are summed before the comparison, so removing either kind of
        // shortcut is enough: the shortcuts update time is stamped, the notebook cache is marked
        // dirty, and a shortcuts-updated broadcast is sent.
        if (deletedShortcut) {
            account.getAccountInfo().setShortcutsUpdateTime(System.currentTimeMillis());
            account.getNotebookCache().setDirty(true);

            // notify UI to refresh shortcuts
            Intent intent = new Intent("com.obnevio.action.SHORTCUTS_UPDATED");
            Broadcaster.send(context, intent);
        }

        // Each linked note's directory is removed under that note's resource lock, unless
        // hasOtherNotesInNotebook finds another row sharing its notebook. An emptied parent
        // directory and the note's thumbnail are removed as well. Per-note failures are logged and
        // the loop continues; unlock failures are ignored.
        Cursor resourcesCursor = null;
        try {
            resourcesCursor = account.getProviderFactory().query(ProviderContract.LinkedNotes.ALL_CONTENT_URI,
                    new String[]{"guid"}, "linked_notebook_guid" + listGuids,
                    null, null);
            if (null != resourcesCursor && resourcesCursor.moveToFirst()) {
                String resGuid;
                File resDir;
                for (; !resourcesCursor.isAfterLast(); resourcesCursor.moveToNext()) {
                    resGuid = resourcesCursor.getString(0);
                    try {
                        ResourceLocker.getInstance().lock(resGuid);
                        if (!hasOtherNotesInNotebook(account, resGuid)) {
                            try {
                                resDir = new File(account.getLinkedProvider().getNotePath(resGuid, false, false));
                                if (resDir.exists() && resDir.isDirectory()) {
                                    BitmapFileUtil.deleteRecursively(resDir);
                                    File parentDir = resDir.getParentFile();
                                    if (parentDir != null) {
                                        String[] children = parentDir.list();
                                        // Only an empty parent is removed; list returns null when
                                        // the parent cannot be read, and that also keeps the
                                        // parent.
                                        if (children != null && children.length <= 0) {
                                            parentDir.delete();
                                        }
                                    }
                                }
                                deleteThumbnail(resourcesCursor.getString(0), true, account);
                            } catch (Exception e) {
                                logger.error("revokeLinkedNotebook()::", e);
                            }
                        }
                    } finally {
                        try {
                            ResourceLocker.getInstance().unlock(resGuid);
                        } catch (IOException e) {

                        }
                    }
                }
            }
        } finally {
            if (resourcesCursor != null) {
                resourcesCursor.close();
            }
        }

        // Linked note rows are deleted only now, because the file loop above had to read their
        // guids first.
        account.getNoteCache().delete(ProviderContract.LinkedNotes.ALL_CONTENT_URI, "linked_notebook_guid" + listGuids, null);

        // When fully revoked, the loop walks the originally requested guids, not only the wiped
        // ones. A notebook with no notes left by getNoteCount(guid, true) is deleted locally. One
        // listed in localNotebooks is first marked not-in-my-list on the service and then deleted
        // locally. Any other is unlinked through the business session when the link's business id
        // matches the account's, or through the main session otherwise.
        if (fullyRevoked) {
            for (String linkedNotebookGuid : linkedNotebookGuids) {
                try {
                    int canWriteOwnedNotesLeft = account.getProviderCache().getNoteCount(linkedNotebookGuid, true);
                    if (canWriteOwnedNotesLeft == 0) {
                        account.getNoteCache().delete(ProviderContract.LinkedNotebooks.CONTENT_URI,
                                "guid=?", new String[]{linkedNotebookGuid});

                    } else {
                        if (localNotebooks.contains(linkedNotebookGuid)) {
                            setNotebookNotInMyList(account, cache, linkedNotebookGuid); //If it fails, proceed
                            account.getNoteCache().delete(ProviderContract.LinkedNotebooks.CONTENT_URI,
                                    "guid=?", new String[]{linkedNotebookGuid});
                        } else {
                            LinkInfo notePair = account.getProviderCache().findLinkInfo(linkedNotebookGuid);
                            if (notePair != null
                                    && account.getAccountInfo().getBusinessId() == notePair.linkedNotebook.getBusinessId()) {
                                cache.getBusinessSession(context).unlinkLinkedNotebook(notePair.linkedNotebook);
                            } else {
                                cache.unlinkLinkedNotebook(linkedNotebookGuid);
                            }
                        }
                    }
                } catch (NotFoundException e) {
                    logger.error("revokeLinkedNotebook()::error", e);
                    if ("LinkedNotebook.guid".equals(e.getIdentifier())) {
                        //If we got not found for the linked notebook, it means it no longer exists, assume it was already unlinked
                        account.getNoteCache().delete(ProviderContract.LinkedNotebooks.CONTENT_URI,
                                "guid=?", new String[]{linkedNotebookGuid});
                    } else {
                        // Any other not-found identifier, like the failures caught below, returns
                        // at once: the remaining guids are not unlinked, sync_mode is not set to
                        // REVOKED and no broadcast is sent, although the rows deleted above stay
                        // deleted.
                        return notebooksToWipe;
                    }
                } catch (Exception e) {
                    // Failed to unlink. Bail out.
                    logger.error("revokeLinkedNotebook()::error", e);
                    return notebooksToWipe;
                }
            }
        }

        // Mark the wiped linked notebooks as revoked
        ContentValues values = new ContentValues();
        // Linked notebook rows that are still present get sync_mode REVOKED; the selection comes
        // from AccountLookupUtils.concat applied to guid and the IN suffix.
        values.put("sync_mode", NotifyMode.REVOKED.getValue());
        account.getSearchCache().update(ProviderContract.LinkedNotebooks.CONTENT_URI, values,
                androidx.appcompat.view.AccountLookupUtils.concat("guid", listGuids), null);

        Intent intent = new Intent();
        intent.setAction("com.obnevio.action.NOTEBOOK_LOCAL_DELETED");
        intent.putExtra("is_linked_flag", true);
        // The extra needs an ArrayList, so the wipe list is passed directly when it already is one
        // and copied into a new one otherwise.
        if (notebooksToWipe instanceof ArrayList<?>) {
            intent.putStringArrayListExtra("notebook_guids", (ArrayList<String>) notebooksToWipe);
        } else {
            intent.putStringArrayListExtra("notebook_guids", new ArrayList<>(notebooksToWipe));
        }
        Broadcaster.send(context, intent);

        return notebooksToWipe;
    }

    /**
     * Asks the service to set the recipient status of the notebook behind a linked notebook guid
     * to NOT_IN_MY_LIST, using the linked notebook's session and the main authentication token. A
     * guid with no local notebook does nothing. A thrift TException is logged and rethrown; any
     * other throwable is only logged.
     */
    private static void setNotebookNotInMyList(@NonNull AbstractAccount account, EvernoteSession cache, final String linkedNotebookGuid) throws com.evernote.thrift.TException {
        final String notebookGuid = account.getProviderCache().getNotebookGuid(linkedNotebookGuid);

        if (notebookGuid != null) {
            try {
                final RecipientSettings recipientSettings = new RecipientSettings();
                recipientSettings.setRecipientStatus(RecipientStatus.NOT_IN_MY_LIST);
                cache.getLinkedNotebookSession(linkedNotebookGuid).callNoteStore(
                        new NoteStoreCall() {
                            @Override
                            public Object invoke(Object input1, Object input2) throws Exception {
                                // The NoteStoreCall receives the note store client and the token
                                // as untyped inputs, which are cast here; notebookGuid and
                                // recipientSettings are captured from the enclosing method, which
                                // is why they are final.
                                NoteStoreClient noteStore1 = (NoteStoreClient) input1;
                                String authenticationToken1 = (String) input2;
                                return noteStore1.setNotebookRecipientSettings(authenticationToken1, notebookGuid, recipientSettings);
                            }
                        },
                        cache.getAuthenticationToken()
                );
            } catch (com.evernote.thrift.TException e) {
                logger.errorWithThrowable("Network error, throwing ", null);
                throw e;
            } catch (Throwable e) {
                logger.error("Failed to set in my list false", e);
            }
        }
    }

    /**
     * Adds an ink_signature JSON entry to values when an InkSignature loads for the key and
     * creation time. The note counts as a shared ink note if the signature is marked shared or the
     * content class of sharedGuid equals NoteType.INK; such notes get the entry only while
     * InkFeature is enabled, and other notes get it whenever a signature loads. Any exception is
     * logged and values keeps whatever it held at that point.
     */
    public static void addInkSignatureIfApplicable(ContentValues values, String sharedGuid, String inkKey,
                                                   String inkCreationTime, boolean isLinked) {
        try {
            InkSignature inkSignature;
            if ((inkSignature = InkSignature.load(Evernote.getAppContext(), inkKey,
                    inkCreationTime)) != null) {
                boolean isSharedInkNote = false;
                String senderMessageType = ServiceLocator.accountManager().getAccount().noteHelper().
                        getContentClass(sharedGuid, isLinked);
                // A null content class leaves isSharedInkNote false, so only the signature's own
                // shared flag decides.
                if (senderMessageType != null) {
                    isSharedInkNote = senderMessageType.equals(NoteType.INK.getValue());
                }
                isSharedInkNote = inkSignature.shared || isSharedInkNote;
                if (!isSharedInkNote || InkFeature.isEnabled()) {
                    values.put("ink_signature", inkSignature.toJson().toString());
                }
            }
        } catch (Exception e) {
            logger.error("addInkSignatureIfApplicable", e);
        }

    }

    /**
     * Deletes old temporary files unless a resource is currently locked.
     */
    public static void cleanOldTempFiles(AbstractAccount account) {
        try {
            if (ResourceLocker.getInstance().isLocked()) {
                logger.debugWithThrowable("don't wipe temp directory if there could be critical data", null);
                return;
            }
            // The per-account temp directory is aged out only when an account is given, while the
            // shared temp directory is cleaned either way. deleteOlderThan takes milliseconds:
            // 86400000 is 24×60×60×1000, and 604800000 is seven times that.
            if (account != null) {
                // older than one day
                File tempDir = new File(ServiceLocator.file().getTempPath(0));
                if (tempDir.exists()) {
                    BitmapFileUtil.deleteOlderThan(tempDir, 86400000L, false);
                }
            }
            // older than one week
            File sharedTempDir = new File(ServiceLocator.file().getSharedTempPath());
            if (sharedTempDir.exists()) {
                BitmapFileUtil.deleteOlderThan(sharedTempDir, 604800000L, false);
            }
        } catch (Exception e) {
            logger.error("cleanOldTempFiles failed: ", e);
        }
    }

    /**
     * Clean old file trashes for previously attempted deletions.
     *
     * @param synchronous Whether to delete on the calling thread instead of a background thread
     */
    public static void cleanTrashes(boolean synchronous) {
        // Collects the children of both trash roots rather than the roots themselves, so the root
        // directories stay in place.
        final List<File> dirsForDeletion = new ArrayList<File>();

        try {
            // Each root is read in its own try, so a failure while resolving the external path
            // still lets the internal trash be collected.
            File thumbnailTrashRoot = new File(ServiceLocator.file().getExternalTrashPath(false));
            if (thumbnailTrashRoot.exists()) {
                File[] trashes = thumbnailTrashRoot.listFiles();
                dirsForDeletion.addAll(Arrays.asList(trashes));
            }
        } catch (Exception e) {
            logger.error("cleanTrashes()::", e);
        }

        try {
            File htmlTrashRoot = new File(ServiceLocator.file().getInternalTrashPath(false));
            if (htmlTrashRoot.exists()) {
                File[] trashes = htmlTrashRoot.listFiles();
                dirsForDeletion.addAll(Arrays.asList(trashes));
            }
        } catch (Exception e) {
            logger.error("cleanTrashes()::", e);
        }

        if (synchronous) {
            deleteFiles(dirsForDeletion);
        } else {
            deleteFilesInBackground(dirsForDeletion);
        }
    }

    /**
     * Clear the html from all cached notes and linked notes.
     */
    public static void clearAllHtml(AbstractAccount account) {
        // Criterion 5 reaches the generic branch of clearCacheRows, which deletes only the files
        // that match CacheFileFilter(5) in each cached note's directory and leaves the cached
        // flags untouched. Any exception is swallowed.
        try {
            clearCacheRows(ProviderContract.Notes.CONTENT_URI, "cached=1", false, 5, null, account, null, "ProviderUtils.clearAllHtml");
            clearCacheRows(ProviderContract.LinkedNotes.CONTENT_URI, "cached=1", true, 5, null, account, null, "ProviderUtils.clearAllHtml");
        } catch (Exception e) {
        }
    }

    /**
     * Clear the cache for all cached notes that are older than 'pointInTime'
     */
    public static boolean clearCacheOlderThan(long pointInTime, AbstractAccount account, ContentValues reusable, ProgressMonitor pm) throws CancelledException {
        // Selection for cached, clean personal notes outside notebooks marked offline. It ends in
        // AND, so each use appends one last_viewed condition; for pointInTime 1000 the first pass
        // selects last_viewed>0 AND last_viewed<1000.
        String cacheFilter = "cached=1 AND dirty=0 AND notebook_guid NOT IN (SELECT guid FROM notebooks WHERE offline=1) AND ";

        String c = cacheFilter +
                "last_viewed>0 AND " +
                "last_viewed<" + pointInTime;
        boolean ret_value = clearCacheRows(ProviderContract.Notes.CONTENT_URI, c, false, 2, reusable, account, pm, "ProviderUtils.clearCache");

        // Again, but for linked notes
        String lnc = " AND " +
                "last_viewed>0 AND " +
                "last_viewed<" + pointInTime;
        // |= combines both passes, so the result is true if either personal or linked notes
        // matched, even when the other pass found none. Criterion 2 resets flags and removes files
        // but not thumbnails.
        ret_value |= clearCacheRows(ProviderContract.LinkedNotes.CONTENT_URI, notebookCacheFilter + lnc, true, 2, reusable, account, pm, "ProviderUtils.clearCache");

        // This second pass runs only when the first matched something, and its results do not
        // change the return value.
        if (ret_value) {
            // Also clear the notes that have never been viewed (last_viewed=0)
            c = cacheFilter +
                    "last_viewed=0";
            clearCacheRows(ProviderContract.Notes.CONTENT_URI, c, false, 2, reusable, account, pm, "ProviderUtils.clearCache");

            lnc = " AND " +
                    "last_viewed=0";
            clearCacheRows(ProviderContract.LinkedNotes.CONTENT_URI, notebookCacheFilter + lnc, true, 2, reusable, account, pm, "ProviderUtils.clearCache");
        }
        return ret_value;
    }

    /**
     * Clear the cache for the note criterion.
     */
    public static void clearCache(Context context, AbstractAccount account, boolean clearThumbnailToo, ProgressMonitor pm) throws CancelledException {
        // The same broadcast with free and total space is sent again at the end, so receivers get
        // the figures from before and after clearing.
        Intent intent = new Intent("com.obnevio.action.LOG_IN");
        intent.putExtra("free_mem", StorageMemoryUtils.getAvailableSpace());
        intent.putExtra("total_mem", StorageMemoryUtils.getTotalSpace());
        Broadcaster.send(context, intent);

        try {
            // The trash roots themselves are deleted here, unlike cleanTrashes, which removes only
            // their children. A failure on either root is logged and does not stop the clear.
            File trash = new File(ServiceLocator.file().getExternalTrashPath(false));
            BitmapFileUtil.deleteRecursively(trash);
        } catch (Exception e) {
            logger.error("clearCache::", e);
        }

        // Cancellation is checked between phases; a CancelledException ends the clear with the
        // later phases not run.
        ProgressMonitor.checkCancelled(pm, "ProviderUtils.clearCache");

        try {
            File trash = new File(ServiceLocator.file().getInternalTrashPath(false));
            BitmapFileUtil.deleteRecursively(trash);
        } catch (Exception e) {
            logger.error("clearCache::", e);
        }

        ProgressMonitor.checkCancelled(pm, "ProviderUtils.clearCache");

        ContentValues cv = new ContentValues();
        // Criterion 3 resets resource cached flags and deletes the files matching
        // CacheFileFilter(3) for each clean cached note outside offline notebooks, over both the
        // allnotes and alllinkednotes URIs. One ContentValues is reused for every pass.
        clearCacheRows(Uri.withAppendedPath(ProviderContract.BASE_URI, "allnotes"),
                "cached=1 AND dirty=0 AND notebook_guid NOT IN (SELECT guid FROM notebooks WHERE offline=1)",
                false, 3, cv, account, pm, "ProviderUtils.clearCache");

        clearCacheRows(Uri.withAppendedPath(ProviderContract.BASE_URI, "alllinkednotes"),
                notebookCacheFilter,
                true, 3, cv, account, pm, "ProviderUtils.clearCache");

        clearAllHtml(account);
        ProgressMonitor.checkCancelled(pm, "ProviderUtils.clearCache");

        // Remove the files of notes that are not cached
        clearCacheRows(ProviderContract.Notes.CONTENT_URI, "cached=0 AND dirty=0", false, 6, cv, account, pm, "ProviderUtils.clearCache");
        clearCacheRows(ProviderContract.LinkedNotes.CONTENT_URI, "cached=0 AND dirty=0", true, 6, cv, account, pm, "ProviderUtils.clearCache");

        // finally, clear inactive notes
        clearCacheRows(Uri.withAppendedPath(ProviderContract.Notes.CONTENT_URI, "inactive"), null, false, 1, cv, account, pm, "ProviderUtils.clearCache");
        clearCacheRows(Uri.withAppendedPath(ProviderContract.LinkedNotes.CONTENT_URI, "inactive"), null, true, 1, cv, account, pm, "ProviderUtils.clearCache");

        // Thumbnail store maintenance happens only without a progress monitor; with one, the store
        // and the in-memory thumbnail cache are left alone.
        if (pm == null) {
            // Remove the thumbnail store files in the background
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    logger.debugWithThrowable("clearing krati if it exits", null);
                    removeKratiFiles(account.getUserId());
                }
            })).start();
            // The in-memory thumbnail cache is cleared right away, while the thread started above
            // trashes the thumbdb directories.
            ThumbnailCache.getInstance().clear();
            if (clearThumbnailToo) {
                try {
                    logger.debugWithThrowable("removing thumbnails", null);
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final List<File> krati_directories = new ArrayList<File>();
                            try {
                                // Closing the store and trashing its files both happen while
                                // holding the CoSpaceSyncManager class monitor, so other code
                                // synchronizing on that class sees them as one step; the trashed
                                // directories are deleted after the monitor is released.
                                synchronized (CoSpaceSyncManager.class) {
                                    logger.debugWithThrowable("closing thumbnail cache", null);
                                    CoSpaceSyncManager.closeThumbnailDb(account);
                                    logger.debugWithThrowable("deleting thumbnail store, rename to trash", null);
                                    removeThumbnailFiles(account, krati_directories);
                                }
                                logger.debugWithThrowable("deleting thumbnail directory", null);
                            } catch (Throwable e) {
                                logger.error("clearache:d", e);
                            }

                            try {
                                deleteFiles(krati_directories);
                            } catch (Throwable e) {
                                logger.error("clearache:delete thumb dir", e);
                            }
                        }
                    })).start();

                } catch (Throwable e) {
                    logger.error("clearache:clearing thumbcache", e);
                }

                // Remove the thumbnail corruption flag
                SharedPreferences prefs = PreferenceHelper.getPackagePreferences(Evernote.getAppContext());
                prefs.edit().remove("THUMBNAIL_DB_CORRUPTED").commit();
                logger.debugWithThrowable("removed thumbnail corrupted pref if exists", null);

                // SyncService is told the cache was cleared only in the clearThumbnailToo branch.
                SyncService.onCacheCleared();
            } else {
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            logger.debugWithThrowable("not removing thumbnails, but compacting", null);
                            // Without clearThumbnailToo the store is kept and only compacted on a
                            // background thread; failures are logged.
                            CoSpaceSyncManager.compactThumbnailDb(account);
                        } catch (Throwable e) {
                            logger.error("clearCache:compaction", e);
                        }
                    }
                })).start();
            }
        }

        // The offline search database is cleaned on every call, whether or not a monitor was
        // passed.
        OfflineSearchManager.INSTANCE.cleanSearchDB(account);
        intent = new Intent("com.obnevio.action.LOG_IN");
        intent.putExtra("free_mem", StorageMemoryUtils.getAvailableSpace());
        intent.putExtra("total_mem", StorageMemoryUtils.getTotalSpace());
        Broadcaster.send(context, intent);
    }

    /**
     * Runs criterion 3 through the alllinkednotes URI for clean cached notes whose notebook_guid
     * is in the list; for guids x and y the selection ends notebook_guid IN ("x","y"). Exceptions
     * are swallowed.
     */
    public static void clearCachedNotebook(AbstractAccount account, List<String> notebookGuids) {
        String selection = "cached=1 AND dirty=0 AND " +
                "notebook_guid IN (\"" + TextUtils.join("\",\"", notebookGuids) + "\")";

        try {
            clearCacheRows(Uri.withAppendedPath(ProviderContract.BASE_URI, "alllinkednotes"),
                    selection,
                    true, 3, null, account, null, "ProviderUtils.clearCachedNotebook");
        } catch (Exception e) {

        }

    }

    /**
     * Same as clearCachedNotebook but for personal notes through the allnotes URI; both methods
     * pass the same caller label.
     */
    public static void clearCachedNotebookNotes(AbstractAccount account, List<String> notebookGuids) {
        String selection = "cached=1 AND dirty=0 AND " +
                "notebook_guid IN (\"" + TextUtils.join("\",\"", notebookGuids) + "\")";

        try {
            clearCacheRows(Uri.withAppendedPath(ProviderContract.BASE_URI, "allnotes"),
                    selection,
                    false, 3, null, account, null, "ProviderUtils.clearCachedNotebook");
        } catch (Exception e) {

        }

    }

    /**
     * Clears note cache, resource cache or html for each non-dirty note matching the selection.
     *
     * @return true if there were any matching notes to remove cache for.
     */
    public static boolean clearCacheRows(Uri notesTable, String selection, boolean isLinked, int criterion, ContentValues cv, AbstractAccount account, ProgressMonitor pm, String caller) throws CancelledException {
        // affected becomes true as soon as the query returns a row, even if every note then turns
        // out dirty and is skipped.
        boolean affected = false;
        // A fresh ContentValues is made when none is given. Each branch that writes to it clears
        // it first, so reusing it across rows and calls carries no stale values.
        if (cv == null) {
            cv = new ContentValues();
        }

        Cursor c = null;
        // The filter is built once per call; criteria 1, 2 and 6 get null and never use it.
        FileFilter fileFilter = createFileFilter(criterion);
        try {
            c = account.getProviderFactory().query(notesTable, new String[]{"guid"}, selection, null, null);
            if (c != null && c.moveToFirst()) {
                affected = true;
                do {
                    String guid = c.getString(0);
                    try {
                        // Each note is locked while it is checked and changed, and hasDirtyNote
                        // re-reads the dirty flag under the lock, so a note marked dirty after the
                        // query is left alone.
                        ResourceLocker.getInstance().lock(guid);
                        if (!hasDirtyNote(account, guid, isLinked)) {

                            // Criterion 2 resets flags and deletes the note's files. Criterion 1
                            // also removes its thumbnails. Criterion 6 resets the flag and deletes
                            // the note's files. Criterion 3 resets resource flags and deletes
                            // matching files. Any other criterion only deletes files that match
                            // its filter.
                            if (criterion == 2) {
                                clearNoteCache(guid, isLinked, false, cv, account);
                            } else if (criterion == 1) {
                                clearNoteCache(guid, isLinked, true, cv, account);
                            } else if (criterion == 6) {
                                cv.clear();
                                cv.put("cached", false);
                                account.getSearchCache().update(
                                        Uri.withAppendedPath(isLinked ? ProviderContract.LinkedNotes.CONTENT_URI : ProviderContract.Notes.CONTENT_URI, guid),
                                        cv, null, null);
                                File noteDir = new File(account.getLinkedProvider().getNotePath(guid, isLinked, false));
                                if (noteDir.exists()) {
                                    BitmapFileUtil.deleteRecursively(noteDir);
                                }

                            } else if (criterion == 3) {
                                clearNoteResources(guid, isLinked, fileFilter, cv, account);
                            } else if (fileFilter != null) {
                                deleteFilesMatching(new File(account.getLinkedProvider().getNotePath(guid, isLinked, false)), fileFilter);
                            }
                        }
                    } finally {
                        // The unlock runs even when clearing the note fails.
                        ResourceLocker.getInstance().unlock(guid);
                    }

                    ProgressMonitor.checkCancelled(pm, "ProviderUtils.clearCache");

                } while (c.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }

        // Cancellation is checked again outside the try with the caller's label, so it can reach
        // the caller even after the loop has ended.
        ProgressMonitor.checkCancelled(pm, caller);

        return affected;
    }


    /**
     * Remove the enml files on disk for a note.
     */
    public static void clearEnml(AbstractAccount account, String guid, boolean linked) {
        // CacheFileFilter(4) is applied to the note directory and to its draft subdirectory. The
        // files of dirty notes are kept.
        FileFilter enmlFilter = createFileFilter(4);
        try {
            ResourceLocker.getInstance().lock(guid);
            if (!hasDirtyNote(account, guid, linked)) {
                String noteDir = account.getLinkedProvider().getNotePath(guid, linked, false);
                deleteFilesMatching(new File(noteDir), enmlFilter);
                deleteFilesMatching(new File(noteDir + "/draft"), enmlFilter);
            }
        } catch (Exception e) {
            logger.error("clearEnml::", e);
        } finally {
            try {
                ResourceLocker.getInstance().unlock(guid);
            } catch (IOException e) {

            }
        }
    }

    /**
     * Resets the cached flags of a note and deletes its files on disk.
     *
     * @param clearDb true if the thumbnails of the note should be deleted too.
     */
    private static void clearNoteCache(String noteGuid, boolean isLinked, boolean clearDb, ContentValues reusable, AbstractAccount account)
            throws Exception {
        // Then clear the 'cached' bits
        reusable.clear();
        // The note row's cached flag is reset before its files are removed.
        reusable.put("cached", false);

        account.getSearchCache().update(Uri.withAppendedPath(isLinked ? ProviderContract.LinkedNotes.CONTENT_URI : ProviderContract.Notes.CONTENT_URI, noteGuid), reusable, null, null);

        // Reset the cached flags of the note's resources
        reusable.clear();
        reusable.put("cached", false);
        reusable.put("reco_cached", false);
        // The guid/resources sub-URI updates every resource row of the note at once, resetting
        // both cached and reco_cached.
        account.getSearchCache().update(Uri.withAppendedPath(isLinked ? ProviderContract.LinkedNotes.CONTENT_URI : ProviderContract.Notes.CONTENT_URI, noteGuid + "/" + "resources"), reusable, null, null);

        if (clearDb) {
            // Thumbnail rows are deleted by note_guid through the Thumbnails URI, whatever the
            // value of isLinked.
            account.getNoteCache().delete(ProviderContract.Thumbnails.CONTENT_URI, "note_guid=?", new String[]{noteGuid});
        }

        // Remove the note from the file system as well
        File cache = new File(account.getLinkedProvider().getNotePath(noteGuid, isLinked, false));
        BitmapFileUtil.deleteRecursively(cache);
        // An emptied parent directory is removed too; a null list from an unreadable parent keeps
        // it.
        File parent = cache.getParentFile();
        if (parent != null) {
            String[] list = parent.list();
            if (list != null && list.length <= 0) {
                parent.delete();
            }
        }

        // Delete the thumbnail from the thumbnail store
        if (clearDb) {
            // The stored thumbnail is deleted last, and only when clearDb is set.
            deleteThumbnail(noteGuid, isLinked, account);
        }
    }

    /**
     * Resets the cached flags of a note's resources and deletes the matching resource files.
     */
    private static void clearNoteResources(String noteGuid, boolean isLinked, FileFilter fileFilter, ContentValues reusable, AbstractAccount account)
            throws Exception {
        // Falls back to CacheFileFilter(3) when the caller passed null, so this method deletes
        // only by filter and never removes the whole directory.
        if (fileFilter == null) {
            fileFilter = createFileFilter(3);
        }

        File cache = new File(account.getLinkedProvider().getNotePath(noteGuid, isLinked, false));

        //Clear any cache and reco states that we might have.
        reusable.clear();
        reusable.put("cached", false);
        reusable.put("reco_cached", false);
        account.getSearchCache().update(Uri.withAppendedPath(isLinked ? ProviderContract.LinkedNotes.CONTENT_URI : ProviderContract.Notes.CONTENT_URI, noteGuid + "/" + "resources"), reusable, null, null);

        //Delete all our resources.
        deleteFilesMatching(cache, fileFilter);
    }

    /**
     * Removes an account's on-disk data. The user object file, the user root and the user data
     * path are trashed and the thumbnail store is deleted; the trash contents are then deleted
     * synchronously, and the trash roots themselves afterwards on a background thread. Nothing
     * happens when the user root does not exist, and every failure is logged.
     */
    public static void clearEvernoteSdCardDir(AbstractAccount thisAccount) {
        try {
            File rootDir = new File(ServiceLocator.file().getUserRootPath(thisAccount.getUserId(), false));
            if (!rootDir.exists()) {
                return;
            }

            int accountId = thisAccount.getUserId();

            moveFileToTrash(EvernoteSession.getUserObjectFile(accountId), null);
            moveFileToTrash(rootDir, null);

            CoSpaceSyncManager.deleteThumbnailDb(accountId, null);

            try {
                moveFileToTrash(new File(ServiceLocator.file().getUserDataPath(0)), null);
            } catch (Exception se) {
                logger.error("clearEvernoteSDcardDir()::", se);
            }

            // moveFileToTrash was given no list here, so cleanTrashes finds the trashed entries
            // again by listing the trash roots.
            cleanTrashes(true);

            List<File> filesToTrash = new ArrayList<File>();

            try {
                filesToTrash.add(new File(ServiceLocator.file().getExternalTrashPath(false)));
            } catch (Exception e) {
                logger.error("clearEvernoteSDcardDir()::", e);
            }

            try {
                filesToTrash.add(new File(ServiceLocator.file().getInternalTrashPath(false)));
            } catch (Exception e) {
                logger.error("clearEvernoteSDcardDir()::", e);
            }

            deleteFilesInBackground(filesToTrash);
        } catch (Exception e) {
            logger.error("clearEvernoteSDcardDir::", e);
        }
    }

    /**
     * Remove the html files on disk for a note.
     */
    public static void clearHtml(AbstractAccount account, String noteGUID, boolean isLinked) {
        // Unlike clearEnml, this ignores the dirty flag: files matching CacheFileFilter(5) in the
        // note directory and its draft subdirectory are removed under the note lock.
        try {
            ResourceLocker.getInstance().lock(noteGUID);
            FileFilter htmlFilter = createFileFilter(5);
            String noteDir = account.getLinkedProvider().getNotePath(noteGUID, isLinked, false);
            deleteFilesMatching(new File(noteDir), htmlFilter);
            deleteFilesMatching(new File(noteDir + "/draft"), htmlFilter);
        } catch (Exception e) {
            logger.error("clearHtml::", e);
        } finally {
            try {
                ResourceLocker.getInstance().unlock(noteGUID);
            } catch (IOException e) {

            }
        }
    }

    /**
     * Trashes the personal and the linked thumbdb directories under the user root, then deletes
     * the trashed copies on the calling thread. Each step has its own catch, so a failure with one
     * directory does not stop the other; clearCache runs this on a new thread.
     */
    static void removeKratiFiles(int thisAccount) {
        List<File> fileToTrash = new ArrayList<File>();
        try {
            File krati = new File(ServiceLocator.file().getUserRootPath(thisAccount, false) + "/" + "thumbdb");
            if (krati.exists()) {
                moveFileToTrash(krati, fileToTrash);
            }
        } catch (Throwable e) {
            logger.error("remove personal", e);

        }

        try {
            File krati = new File(ServiceLocator.file().getUserRootPath(thisAccount, false) + "/" + "linked" + "/" + "thumbdb");
            if (krati.exists()) {
                moveFileToTrash(krati, fileToTrash);
            }
        } catch (Throwable e) {
            logger.error("remove linked", e);
        }

        try {
            deleteFiles(fileToTrash);
        } catch (Throwable e) {
            logger.error("remove tmp", e);
        }
    }

    /**
     * Delete the thumbnail stored for a given guid.
     */
    public static boolean deleteThumbnail(String guid, boolean isLinked, AbstractAccount account) {
        // isLinked is forwarded as openThumbnailDb's recoveryAllowed, so a true value lets a
        // failing store be deleted and reopened before the entry is deleted.
        ThumbnailDb db = openThumbnailDb(isLinked, account);
        if (db == null) {
            logger.errorWithThrowable("ThumbnailDb is null!", null);
            return false;
        }
        boolean success = false;
        try {
            success = db.delete(guid.getBytes());
            // The in-memory cache entry is dropped only when the store reports a deletion, so a
            // key missing from the store leaves any cached bitmap in place.
            if (success) {
                ThumbnailCache.getInstance().remove(guid);
            }
        } catch (Throwable e) {
            logger.error("Cannot delete thumbnail:" + guid, e);
        }

        return success;
    }

    private static FileFilter createFileFilter(int criterion) {
        // Criteria 1, 2 and 6 remove whole note directories in clearCacheRows and need no filter;
        // every other value, unknown ones included, gets a CacheFileFilter holding that number.
        if (criterion == 1 || criterion == 2 || criterion == 6) {
            return null;
        }

        return new CacheFileFilter(criterion);
    }

    /**
     * Get the thumbnail for a given guid. Defaults are not returned, therefore callers need to handle null thumbnails properly.
     *
     * @return The thumbnail, or null if one is not available.
     */
    public static Bitmap getThumbnail(String guid, AbstractAccount account) {
        // Any throwable is logged and turned into null, so callers cannot tell a failure from a
        // missing thumbnail.
        try {
            ThumbnailDb db = getThumbnailDb(account);
            if (db == null) {
                logger.debugWithThrowable("no thumbnail db", null);
                return null;
            } else {
                return db.getBitmap(guid.getBytes());
            }
        } catch (Throwable e) {
            logger.error("Cannot get thumbnail." + guid, e);
        }
        return null;
    }

    /**
     * Opens without recovery: after one corruption deletion, later open failures here return null
     * instead of rebuilding the store.
     */
    public static ThumbnailDb getThumbnailDb(AbstractAccount account) {
        return openThumbnailDb(false, account);
    }

    /**
     * Opens the account's thumbnail store; on an open failure it either gives up or deletes the
     * store and reopens it once. A closed store yields null with no recovery.
     */
    public static ThumbnailDb openThumbnailDb(boolean recoveryAllowed, AbstractAccount account) {
        try {
            return CoSpaceSyncManager.openThumbnailDb(account.getUserId());
        } catch (Throwable t) {
            if (t instanceof ThumbnailStore.StoreClosedException) {
                return null;
            }
            // Two package preferences drive the handling: THUMBNAIL_DB_CORRUPTED_DELETED records
            // that a deletion already happened, and THUMBNAIL_ON_INTERNAL_STORAGE is set together
            // with it and here only picks which log line and report text is used.
            final SharedPreferences prefs = PreferenceHelper.getPackagePreferences(Evernote.getAppContext());
            boolean thumbnailDbCorruptedHasDeleted = prefs
                    .getBoolean("THUMBNAIL_DB_CORRUPTED_DELETED", false);

            boolean thumbnailOnInternalStorage = prefs
                    .getBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", false);

            // Without recovery and after a past deletion, the failure is reported once per
            // process, guarded by thumbnailFallbackUsed, and null is returned. Every other failure
            // deletes the store and reopens it, so with recoveryAllowed true the store can be
            // deleted on each failing open.
            if (!recoveryAllowed && thumbnailDbCorruptedHasDeleted) {
                // The db was already deleted once, only report the failure
                if (!thumbnailFallbackUsed) {
                    thumbnailFallbackUsed = true;
                    if (thumbnailOnInternalStorage) {
                        logger.errorWithThrowable("Thumbnail is on internal storage", null);
                    } else {
                        logger.errorWithThrowable("Thumbnail is on external storage", null);
                    }
                    AppConfig.reportHandledException(t);
                }
                return null;
            } else {
                // Delete the corrupted db and open it again
                final List<File> krati_directories = new ArrayList<File>();
                CoSpaceSyncManager.deleteThumbnailDb(account.getUserId(), krati_directories);
                // The deleted directories are removed on a background thread; both flags are
                // committed synchronously before the reopen.
                deleteFilesInBackground(krati_directories);
                prefs.edit()
                        .putBoolean("THUMBNAIL_DB_CORRUPTED_DELETED", true)
                        .putBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", true)
                        .commit();
                if (thumbnailOnInternalStorage) {
                    AppConfig.reportHandledException(new Exception("thumbnail corrupted delete once,already on internal storage"));
                } else {
                    AppConfig.reportHandledException(new Exception("thumbnail corrupted delete once,moving to internal storage"));
                }

                // Resetting the flag lets the next failure without recovery be reported again.
                thumbnailFallbackUsed = false;

                try {
                    // A second failure is reported and null returned; there is no further retry.
                    return CoSpaceSyncManager.openThumbnailDb(account.getUserId());
                } catch (Throwable ex) {
                    logger.errorWithThrowable("thumbnail:second create", null);
                    AppConfig.reportHandledException(ex);
                    return null;
                }
            }
        }
    }

    /**
     * Reports whether a row with this guid and dirty=1 exists in the linked or personal notes
     * table; a null cursor counts as not dirty. Query exceptions propagate, and in clearCacheRows
     * they end the whole pass.
     */
    static private boolean hasDirtyNote(AbstractAccount account, String guid, boolean isLinked)
            throws Exception {
        Cursor c = null;
        try {
            c = isLinked
                    ? account.getProviderFactory().query(ProviderContract.LinkedNotes.CONTENT_URI,
                    new String[]{"guid"}, "guid=? AND dirty=?", new String[]{guid, "1"}, null)
                    : account.getProviderFactory().query(ProviderContract.Notes.CONTENT_URI,
                    new String[]{"guid"}, "guid=? AND dirty=?", new String[]{guid, "1"}, null);
            return c != null && c.getCount() > 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Initiates leaving a LinkedNotebook.
     */
    public static void leaveLinkedNotebook(AbstractAccount account, EvernoteSession cache, Context context, String linkedNbGuid) throws Exception {
        if (account == null) {
            throw new IllegalStateException("Not logged in");
        }

        // Otherwise the notebook restrictions decide whether leaving is allowed.
        boolean allowLeave = account.getProviderCache().isOwnedNotebook(linkedNbGuid);
        if (!allowLeave) {
            // Business linked notebooks are checked against restrictions loaded locally, blocking
            // on the load; other linked notebooks ask the service for link info through the linked
            // notebook's session.
            if (account.getProviderCache().isBusinessLinkedNotebook(linkedNbGuid)) {
                NoteMetadata noteMetaData = (NoteMetadata) NoteInfoUtils.loadNotebookRestrictions(account, (linkedNbGuid)).blockingGet();
                allowLeave = !noteMetaData.isNoSetInMyList();
            } else {
                try {
                    LinkInfo notePair = cache.getLinkedNotebookSession(linkedNbGuid).getLinkInfo(new LinkInfoOptions());
                    allowLeave = !notePair.notebook.getRestrictions().isNoSetInMyList();
                } catch (com.evernote.thrift.transport.TTransportException e) { // the network error; the other thrift errors are told apart below
                    throw e;
                } catch (NotFoundException e) {
                    //the notebook or link no longer exists, remove it locally.
                    logger.warnWithThrowable("No longer have access to this Notebook.", null);
                    allowLeave = true;
                } catch (ErrorDetail e) {
                    // An ErrorDetail with message shareKey, or a UserException with message
                    // authenticationToken below, allows leaving; any other message is rethrown.
                    if (e.getMessage().equals("shareKey")) {
                        logger.warnWithThrowable("Bad LinkedNotebook, allow removal", null);
                        allowLeave = true;
                    } else {
                        throw e;
                    }
                } catch (UserException e) {
                    if (e.getMessage().equals("authenticationToken")) {
                        logger.warnWithThrowable("Can't get notebook with this LinkedNotebook, allow removal", null);
                        allowLeave = true;
                    } else {
                        throw e;
                    }
                }
            }
        }

        if (allowLeave) {
            // Collects the linked notebook guid and, through a left join on notebook_guid, the
            // guids of any duplicate remote notebooks for the same notebook. Nulls from unmatched
            // join rows are skipped, and the set removes repeats, so each guid is revoked once.
            SQLiteDatabase db = account.getDatabase().getWritableDatabase();
            Set<String> linkedNotebookGuids = new HashSet<String>();
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("SELECT l.guid, d.guid FROM remote_notebooks l LEFT JOIN duplicate_remote_notebooks d ON l.notebook_guid=d.notebook_guid WHERE l.guid=?",
                        new String[]{linkedNbGuid});

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String linkedNotebookGuid = cursor.getString(0);
                        String duplicateNotebookGuid = cursor.getString(1);

                        if (linkedNotebookGuid != null) {
                            linkedNotebookGuids.add(linkedNotebookGuid);
                        }

                        if (duplicateNotebookGuid != null) {
                            linkedNotebookGuids.add(duplicateNotebookGuid);
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // All gathered guids are revoked together with fullyRevoked true, which adds
            // service-side unlinking to the local cleanup.
            revokeLinkedNotebooks(account, cache, context, new ArrayList<String>(linkedNotebookGuids), true);
        } else {
            logger.warnWithThrowable("Ignoring call to leave -- user has no permission to do so.", null);
        }
    }

    /**
     * Deletes the account's thumbnail store through CoSpaceSyncManager, which may add directories
     * to folders for the caller to delete; the result is true in every case.
     */
    public static boolean removeThumbnailFiles(AbstractAccount account, List<File> folders) {
        CoSpaceSyncManager.deleteThumbnailDb(account.getUserId(), folders);
        return true;
    }

    // Move file to trash and add the trashed file to the list of files to be deleted later.
    public static boolean moveFileToTrash(File fileForDeletion, List<File> foldersToDelete) {
        // A null or missing file returns false. Paths under the external root go to the external
        // trash and all others to the internal trash, each under a fresh System.nanoTime() name so
        // repeated moves do not collide. renameTo fails across file systems, and then false is
        // returned and nothing is added to the list.
        if (fileForDeletion != null && fileForDeletion.exists()) {
            try {
                String dir = fileForDeletion.getPath().startsWith(ServiceLocator.file().getExternalRootPath())
                        ? ServiceLocator.file().getExternalTrashPath(true) + "/" + System.nanoTime()
                        : ServiceLocator.file().getInternalTrashPath(true) + "/" + System.nanoTime();
                File trashFile = new File(dir);
                if (fileForDeletion.renameTo(trashFile)) {
                    if (foldersToDelete != null) {
                        foldersToDelete.add(trashFile);
                    }
                    return true;
                }
            } catch (Exception e) {
                logger.error("moveFileToTrash::", e);
            }
        }
        return false;
    }

    public static boolean moveThumbnailData(String fromGuid, String toGuid, boolean recoveryAllowed, AbstractAccount account) {
        // Equal guids return false without touching the store.
        if (fromGuid.equals(toGuid)) {
            return false;
        }

        // The bitmap is read before the source entry is deleted; a missing source thumbnail ends
        // the move with false.
        Bitmap image = getThumbnail(fromGuid, account);
        if (image == null) {
            logger.errorWithThrowable("moveThumbnailData() bitmap is null", null);
            return false;
        }

        ThumbnailDb db = openThumbnailDb(recoveryAllowed, account);
        if (db == null) {
            logger.errorWithThrowable("moveThumbnailData(), db is null", null);
            return false;
        }

        try {
            // The source entry is deleted before the target is written, and the result of the
            // delete, not of the put, is returned. If the put throws, false is returned with the
            // source already removed. recoveryAllowed is forwarded to deleteThumbnail's isLinked
            // parameter.
            boolean deleteResult = deleteThumbnail(fromGuid, recoveryAllowed, account);
            db.putBitmap(toGuid.getBytes(), image);
            return deleteResult;
        } catch (Throwable e) {
            logger.error("Cannot put thumbnail:" + toGuid, e);
        }
        return false;
    }

    private static boolean hasOtherNotesInNotebook(AbstractAccount account, String noteGuid) {
        Cursor cursor = null;
        try {
            // Counts rows in the LinkedNotebooks URI whose notebook_guid equals that of the
            // remote_notebooks row with this guid, excluding the guid itself. A null cursor or a
            // query error yields false, and revokeLinkedNotebooks then deletes the note's files.
            cursor = account.getProviderFactory().query(ProviderContract.LinkedNotebooks.CONTENT_URI,
                    new String[]{"guid"},
                    "notebook_guid=(SELECT notebook_guid FROM remote_notebooks WHERE guid=?) AND guid!=?",
                    new String[]{noteGuid, noteGuid}, null);
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            logger.error("Cannot complete query", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }
}
