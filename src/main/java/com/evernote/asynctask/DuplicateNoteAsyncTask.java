/*
 * Duplicates a note into a target notebook on a background thread, shows a progress dialog
 * meanwhile, and hands the new note's GUID or the failure to a callback. doBackgroundWork first
 * tries a server-side copyNote call when the source and target kinds match and the local copy has
 * no pending changes. If that is not allowed or fails, it builds the copy locally from cached rows
 * and files, giving the note and each resource a fresh GUID and marking them dirty and cached for
 * sync. Copies into a space lose their reminder fields and get a space-note row. The results are
 * kept in fields that onPostExecute and backgroundWorkCompletedSuccessfully read afterwards.
 */
package com.evernote.asynctask;

import text2.LayoutUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Window;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.client.BusinessSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.NoteInserter;
import com.evernote.client.NoteStoreClient;
import com.evernote.client.SyncConnection;
import com.evernote.client.SyncService;
import com.evernote.note.composer.draft.NoteMetaInfo;
import com.evernote.provider.NotebookProvider;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.NoteListAdapter;
import com.evernote.util.BitmapFileUtil;
import com.evernote.util.ServiceLocator;
import com.evernote.util.StringUtils;
import com.obnevio.eldaren.R;
import com.obnevio.supernote.paywall.apiservice.PaywallConfigStore;

import space.SpaceNoteHelper;
import velvitra.SpaceRepository;

import spacenote.SpaceNoteRow;

import logging.TaggedLogger;

import locking.ResourceLocker;

import broadcast.Broadcaster;

import lombok.SneakyThrows;

import share.NoteType;
import share.ShareTarget;
import share.ShareTargetKeys;

import space.NoteEventBuilder;

import trial.FreeTrialStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tiers.ConflictInfo;
import tiers.NoteAttributes;
import tiers.NoteMetadata;
import tiers.Resource;
import tiers.ServiceLevel;

public class DuplicateNoteAsyncTask extends AsyncTask<Void, Void, ConflictInfo> {

  /**
   * One shared logger for all instances; the background and UI-thread methods both write to it.
   */
  protected static final TaggedLogger logger = TaggedLogger.forName("DuplicateNoteAsyncTask");

  /**
   * Created and shown in onPreExecute and dismissed in onPostExecute, so it exists only for tasks
   * that run through execute.
   */
  private ProgressDialog progressDialog;

  private final AbstractAccount account;
  // Note GUID to duplicate
  private final String noteGuid;
  // Is the source note a linked note
  private boolean linked;
  /**
   * Linked notebook that holds the source note; used only when linked is true, to find the source
   * row in the linked-notes table.
   */
  private String linkedNotebookGuid;
  /**
   * Destination notebook; when intoLinkedNotebook is true it is used as the key for the cached
   * linked notebook row rather than as the note's notebook GUID.
   */
  private String targetNotebookGuid;

  /**
   * At most one of activity and fragment is set, depending on the constructor; onPreExecute
   * prefers the fragment's activity.
   */
  private Activity activity;
  private EvernoteFragment fragment;

  private AsyncCallback callback;
  /**
   * Written at the end of doBackgroundWork and true exactly when a copied note is returned.
   */
  private boolean backgroundWorkSucceeded;
  /**
   * A non-empty value means the copy goes into a space, which turns on reminder stripping, the
   * space-note row and the space premium check.
   */
  private String spaceGuid;
  private String spaceNotebookGuid;
  private boolean intoLinkedNotebook;
  /**
   * Last exception caught on the manual path; onPostExecute passes it to the callback when the
   * result is null, and it stays null when only the copyNote attempt failed.
   */
  private Exception backgroundException;


  /**
   * Takes the account from the fragment, so the fragment must already be attached to one.
   */
  public DuplicateNoteAsyncTask(EvernoteFragment fragment, String noteGuid, String linkedNotebookGuid, boolean linked, String targetNotebookGuid, boolean intoLinkedNotebook, String spaceGuid, String spaceNotebookGuid, AsyncCallback callback) {
    this.fragment = fragment;
    this.account = fragment.getAccount();
    this.noteGuid = noteGuid;
    this.linked = linked;
    this.linkedNotebookGuid = linkedNotebookGuid;
    this.targetNotebookGuid = targetNotebookGuid;
    this.intoLinkedNotebook = intoLinkedNotebook;
    this.spaceGuid = spaceGuid;
    this.spaceNotebookGuid = spaceNotebookGuid;

    this.callback = callback;
  }


  /**
   * Dialog with no title bar showing the "processing" string.
   */
  private ProgressDialog createProgressDialog(Context c) {
    final ProgressDialog dialog = new ProgressDialog(c);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setMessage(c.getString(R.string.processing));
    return dialog;
  }
    /**
     * Does nothing unless a space GUID is set; the insert is subscribed with no handlers, so the
     * method returns without waiting for the row to be written and errors are not reported here.
     */
    private void insertDataToVelviTraNoteTable(String nodeGuid){
        if(!StringUtils.isEmptyText(this.spaceGuid)){
            new SpaceNoteHelper().insert(new SpaceNoteRow(nodeGuid,this.spaceNotebookGuid, this.spaceGuid, false,0, true, false)).subscribe();
        }
    }

    /**
     * Changes the note's attributes in place and only for space copies, so a copy placed in a
     * space carries no reminder time, done time or order.
     */
    private void removeAttrInfosInSpace(ConflictInfo duplicateNote) {
        if (TextUtils.isEmpty(spaceGuid)) {
            return;
        }
        NoteAttributes attributes = duplicateNote.getAttributes();
        attributes.setReminderTimeIsSet(false);
        attributes.setReminderTime(0);
        attributes.setReminderDoneTimeIsSet(false);
        attributes.setReminderDoneTime(0);
        attributes.setReminderOrder(0);
        attributes.setReminderOrderIsSet(false);
    }

  /**
   * Returns true if the duplication task was completed successfully or false otherwise
   */
  public boolean backgroundWorkCompletedSuccessfully() {
    // Only meaningful after doBackgroundWork has finished; before that it is false.
    return backgroundWorkSucceeded;
  }

  /**
   * Returns the duplicated note or null if the duplication operation failed
   */
  @SneakyThrows
  public ConflictInfo doBackgroundWork(Void... params) {
    // Stays null unless one of the two copy paths produces a note, and null is what marks failure
    // to callers.
    ConflictInfo returnedNote = null;

    Context context = Evernote.getAppContext();

    // First try Duplicating using the copyNote() API if it passes appropriate pre-requisite checks

    NoteListAdapter.NoteType linkedNoteType = NoteListAdapter.NoteType.UNKNOWN;
    // Copying on the server is allowed only when both sides are the same kind: a business note
    // into a business notebook, or a personal note into a personal (not linked) target. For
    // example, a personal note going into a linked notebook gets false and takes the manual path.
    boolean copyNoteApiAllowed = false;
    try {
      linkedNoteType = account.getHelperSet().getNoteType(noteGuid);

      copyNoteApiAllowed =
              (account.getProviderCache().isBusinessNotebook(targetNotebookGuid) && linkedNoteType == NoteListAdapter.NoteType.BUSINESS) ||
                      (!intoLinkedNotebook && linkedNoteType == NoteListAdapter.NoteType.PERSONAL);

      if (copyNoteApiAllowed) {
        // Even when the kinds match, a note whose content class equals the NOT_COPYABLE one is
        // excluded here and is copied by hand, where its content class is rewritten.
        String contentClass = account.getHelperSet().getContentClass(noteGuid, linked);
        if (TextUtils.equals(contentClass, NoteType.NOT_COPYABLE.getContentClass())) {
          // copyNote() is not used for this content class
          copyNoteApiAllowed = false;
        }
      }
    } catch (Exception e) {
      // If getNoteType throws, copyNoteApiAllowed stays false and the manual path runs; the
      // exception is only logged, not kept in backgroundException.
      logger.errorWithThrowable("doInBackground - exception thrown determining if copyNote API usage is allowed: ", e);
    }

    boolean noteCopySucceededViaNoteStoreApi = false;

    // Tracks whether the server-side copy produced a note; when it stays false the manual path
    // below runs.
    if (copyNoteApiAllowed) {
      int count;
      NoteListAdapter adapter = NoteListAdapter.forNote(
              account, noteGuid, linked);
      // Only the first adapter row is checked; with no rows, or a dirty first row, the server is
      // not asked to copy and the local copy is made instead. Every branch closes the adapter.
      count = adapter.getCount();
      if (count > 0) {
        if (!adapter.isDirty(0)) {
          // note is not dirty
          ConflictInfo note = null;
          SyncConnection conn = null;

          // Make sure to close connection and cursor when done
          try {
            logger.debug("doInBackground - note is not dirty");
            NoteStoreClient session = EvernoteService.getSession(
                    context, account.getAccountInfo());

            // The business session and connection are used for business notes, the personal ones
            // otherwise; the same connection is closed in finally.
            if (linkedNoteType == NoteListAdapter.NoteType.BUSINESS) {
              logger.debug("doInBackground - calling copyNote() on business session");

              BusinessSession businessSession = session.getBusinessSession(context);
              conn = businessSession.getSyncConnection();
              note = businessSession.copyNote(conn, noteGuid, targetNotebookGuid);
            } else {
              logger.debug("doInBackground - calling copyNote() on personal Evernote session");

              conn = session.getSyncConnection();
              note = session.copyNote(conn, noteGuid, targetNotebookGuid);
            }

            if (note != null) {
              returnedNote = note;
              logger.debug("doInBackground - duplicated note via copyNote API successfully");
              // The server copy gets the same space handling as the manual one, and a sync is
              // requested so the new note is downloaded into the local tables.
              removeAttrInfosInSpace(returnedNote);
              insertDataToVelviTraNoteTable(returnedNote.getGuid());
              SyncService.requestSync(Evernote.getAppContext(), null,
                "DuplicateNoteAsyncTask::doInBackground");
              noteCopySucceededViaNoteStoreApi = true;
            } else {
              // A null result is not an error here; the manual path below still runs.
              logger.warn("doInBackground - calling copyNote() returned a null Note object");
            }
          } catch (Exception e) {
            // Failures of the copy call are logged and swallowed, so the manual path is the
            // fallback.
            logger.errorWithThrowable("doInBackground - exception thrown during copyNote API call attempt: ", e);
          } finally {
            // Make sure connection and cursor are closed
            if (conn != null) {
              conn.close();
            }
            adapter.close();
          }
        } else {
          adapter.close();
        }
      } else {
        adapter.close();
      }
    }

    // If note duplication isn't allowed or didn't succeed for some reason, we're going to do it,
    // "manually"

    // Stays true until the new note's rows are written; a failed copy is then removed
    boolean duplicated = true;

    // Manual path: cache the source, read its row and ink signatures under a lock, then write a
    // new note under a second lock.
    if (!noteCopySucceededViaNoteStoreApi) {
      logger.debug("doInBackground - duplicating note via manual duplication of note");

      // New GUID for the copy, chosen before any file or row work so the note directory can be
      // named after it.
      String newGuid = Evernote.generateUuid();
      ConflictInfo note = null;
      // Maps resource GUID to ink signature; filled with the source's resource GUIDs first and
      // re-keyed to the new ones later.
      Map<String, String> mInkSigMap = new HashMap<String, String>();
      try {
        // Runs before the lock and queries so the source note's data is present in the local
        // tables and directory read below.
        account.getNoteStore().cacheNote(noteGuid,
                linkedNotebookGuid, linked);
        // The source stays locked while its row, files and resources are read; the finally block
        // always unlocks it, even after a failure.
        ResourceLocker.getInstance().lock(noteGuid);
        if (!linked) {
          Cursor c = null;
          try {
            c = account.getProviderFactory().query(ProviderContract.Notes.CONTENT_URI,
                    null, "guid = ?", new String[]{noteGuid}, null);
            if (c != null && c.moveToFirst()) {
              note = SyncService.noteFromCursor(account, c, true);
            }
          } finally {
            if (c != null) {
              c.close();
            }
          }
        } else {
          Cursor c = null;
          try {
            c = account.getProviderFactory().query(ProviderContract.LinkedNotes.CONTENT_URI,
                    null, "linked_notebook_guid=? AND guid=?",
                    new String[]{linkedNotebookGuid, noteGuid}, null);
            if (c != null && c.moveToFirst()) {
              note = SyncService.linkedNoteFromCursor(account, c, true);
            }
          } finally {
            if (c != null) {
              c.close();
            }
          }
        }

        // Stripping reminders before the later copy steps runs inside the try, so a missing source
        // row makes this call throw and ends up in the catch, which sets note to null.
        removeAttrInfosInSpace(note);
        try {
          // Only notes whose source attribute equals targetW get a former service level. It starts
          // from the account's level, becomes PRO during a trial in use, and is then lowered to
          // BASIC for a space without premium or for any linked target. Errors here are only
          // logged and the copy goes on.
          if (TextUtils.equals(note.getAttributes().getSource(), ShareTargetKeys.targetW)) {
            int serviceLevel = account.getAccountInfo().getServiceLevel().getValue();
            if (PaywallConfigStore.Companion.getDefaultInstance().loadInfo().getFreeTrialStatus() == FreeTrialStatus.USING.getCode()) {
              serviceLevel = ServiceLevel.PRO.getValue();
            }
            if (!TextUtils.isEmpty(spaceGuid)) {
              // A failed premium lookup counts as no premium, so the level becomes BASIC.
              if (!new SpaceRepository().hasPremiumLevel(spaceGuid).onErrorReturnItem(false).blockingFirst(false)) {
                serviceLevel = ServiceLevel.BASIC.getValue();
              }
            } else if (intoLinkedNotebook) {
              serviceLevel = ServiceLevel.BASIC.getValue();
            }
            note.getAttributes().setFormerServiceLevel(serviceLevel);
          }
        } catch (Exception ex) {
          logger.debug("Copy note set former service level got an error: " + ex);
        }

        Cursor inkCursor = null;
        try {
          // The source directory uses the source's linked flag, while the new one uses
          // intoLinkedNotebook and true as the last argument, so files follow the note into its
          // new kind of table.
          String oldNoteDir = account.getLinkedProvider().getNoteDirectory(noteGuid,
                  linked, false);
          String newNoteDir = account.getLinkedProvider().getNoteDirectory(newGuid,
                  intoLinkedNotebook, true);
          BitmapFileUtil.copyDirectory(new File(oldNoteDir),
                  new File(newNoteDir));


          if (!linked) {
            inkCursor = account.getProviderFactory().query(ProviderContract.Resources.CONTENT_URI, new String[]{"guid", "ink_signature"},
                    "note_guid=?", new String[]{noteGuid}, null);
          } else {
            inkCursor = account.getProviderFactory().query(ProviderContract.LinkedResources.CONTENT_URI, new String[]{"guid", "ink_signature"},
                    "note_guid=?", new String[]{noteGuid}, null);
          }
          // Reads every resource's ink signature, including null ones, before the lock is
          // released.
          if (null != inkCursor && inkCursor.moveToFirst()) {
            do {
              String resourceGuid = inkCursor.getString(0);
              String sigStr = inkCursor.getString(1);
              mInkSigMap.put(resourceGuid, sigStr);
            } while (inkCursor.moveToNext());
          }
        } finally {
          if (inkCursor != null) {
            inkCursor.close();
          }
        }

      } catch (Exception ex) {
        // Any failure while reading discards the note, so no new rows are written and the result
        // is null.
        backgroundException = ex;
        logger.errorWithThrowable("exception while copying note", ex);
        note = null;
      } finally {

        try {
          ResourceLocker.getInstance().unlock(noteGuid);
        } catch (Exception e) {
          logger.debugWithThrowable("exception while unlocking note", e);
        }
      }

      // This local hides the field of the same name, so this.linkedNotebookGuid below still means
      // the source's linked notebook.
      String linkedNotebookGuid = null;
      NoteMetadata metadata = null;
      // For a linked target the cached row supplies the real notebook GUID and the metadata passed
      // to insertLinkedNotebook; for a personal target the target GUID is the notebook GUID
      // itself.
      if (intoLinkedNotebook) {
        NotebookProvider.LinkedNotebookRow cachedNotebook = account.getProviderCache()
                .getLinkedNotebookRow(targetNotebookGuid);
        linkedNotebookGuid = cachedNotebook.notebookGuid;
        metadata = cachedNotebook.metadata;
      } else {
        linkedNotebookGuid = targetNotebookGuid;
      }

      if (note != null) {
        removeAttrInfosInSpace(note);
        note.setGuid(newGuid);
        note.setNotebookGuid(TextUtils.isEmpty(spaceGuid) ? linkedNotebookGuid : this.linkedNotebookGuid);
        // An update sequence number of 0 together with fresh created and updated times makes the
        // copy a new local note rather than a version of the source.
        note.setUpdateSequenceNum(0);
        long millis = System.currentTimeMillis();
        note.setCreated(millis);
        note.setUpdated(millis);

        List<Resource> resources = note.getResources();
        // Each resource moves to the new note and gets a fresh GUID, and its ink signature moves
        // to that GUID. For example, {r1: sig} becomes {n1: sig}; an empty signature is dropped
        // and not carried over.
        for (Resource resource : resources) {
          resource.setNoteGuid(newGuid);
          String oldResourceGuid = resource.getGuid();
          String newResourceGuid = Evernote.generateUuid();
          String sigStr = mInkSigMap.get(oldResourceGuid);
          mInkSigMap.remove(oldResourceGuid);
          if (!TextUtils.isEmpty(sigStr)) {
            mInkSigMap.put(newResourceGuid, sigStr);
          }
          resource.setGuid(newResourceGuid);
        }

        List<ConflictInfo> notes = new ArrayList<ConflictInfo>();
        notes.add(note);
        // A note whose attributes give NOT_COPYABLE has its content class swapped for the
        // COPY_REPLACEMENT one before it is inserted.
        if(NoteType.fromAttributes(note.getAttributes()) == NoteType.NOT_COPYABLE){
          note.getAttributes().setContentClass(NoteType.COPY_REPLACEMENT.getContentClass());
        }
        try {
          // Locks the new GUID while its rows, tags, thumbnail and snippet are written; the
          // finally block unlocks it whether or not the writes succeed.
          ResourceLocker.getInstance().lock(newGuid);
          // Personal target: the note rows are inserted, then the ink signatures are stored under the
          // new resource GUIDs. It then marks the note and its resources dirty and cached so sync
          // picks them up.
          if (!intoLinkedNotebook) {
            NoteInserter.insertNotes(account, notes, true);

            Uri inkSignUri = ProviderContract.Resources.CONTENT_URI;

            ContentValues cv = new ContentValues();
            // The signatures are updated by the new resource GUIDs, so this must run after
            // insertNotes has created those resource rows.
            for (String key : mInkSigMap.keySet()) {
              cv.clear();
              cv.put("ink_signature", mInkSigMap.get(key));
              account.getSearchCache().update(inkSignUri,
                      cv, "guid=?", new String[]{key});
            }

            cv.clear();
            cv.put("dirty", 1);
            cv.put("cached", 1);
            account.getSearchCache().update(ProviderContract.Notes.CONTENT_URI,
                    cv, "notes.guid=?", new String[]{newGuid});

            cv.clear();
            cv.put("dirty", 1);
            cv.put("cached", 1);
            account.getSearchCache().update(ProviderContract.Resources.CONTENT_URI,
                    cv, "resources.note_guid = ?", new String[]{newGuid});

          } else {
            // Linked copies go into the linked tables with the target's metadata, and the ink
            // signature and dirty or cached updates use the linked table URIs.
            NoteInserter.insertLinkedNotes(account, notes, targetNotebookGuid, null, metadata, true);
            ContentValues cv = new ContentValues();

            Uri inkSignTable = ProviderContract.LinkedResources.CONTENT_URI;

            for (String key : mInkSigMap.keySet()) {
              cv.clear();
              cv.put("ink_signature", mInkSigMap.get(key));
              account.getSearchCache().update(inkSignTable, cv, "guid=?", new String[]{key});
            }

            cv.clear();
            cv.put("dirty", 1);
            cv.put("cached", 1);
            account.getSearchCache().update(ProviderContract.LinkedNotes.CONTENT_URI, cv,
                    "linked_notes.guid=?", new String[]{newGuid});

            cv.clear();
            cv.put("dirty", 1);
            cv.put("cached", 1);
            account.getSearchCache().update(ProviderContract.LinkedResources.CONTENT_URI,
                    cv, "linked_resources.note_guid = ?", new String[]{newGuid});
          }
          // Cleared only after all insert and flag updates succeed; an exception before this point
          // leaves it true and the new rows are deleted below.
          duplicated = false;
          insertDataToVelviTraNoteTable(note.getGuid());
          // A linked target passes its GUID so tags are resolved there; space copies get an empty
          // tag list, so they carry none of the source's tags.
          EvernoteService.updateNoteTags(account, newGuid, intoLinkedNotebook ? targetNotebookGuid : null,
              new ArrayList<>(), TextUtils.isEmpty(spaceGuid) ? note.getTagNames() : new ArrayList<String>());

          // The thumbnail is read by the source GUID and stored under the new one; a missing
          // thumbnail is skipped.
          Bitmap thumb = ProviderUtils.getThumbnail(noteGuid, account);
          if (thumb != null) {
            ProviderUtils.putThumbnailBitmap(newGuid, thumb, account);
          }

          // copy over snippets
          Cursor snippetsCursor = null;
          try {
            String[] snippetsProjection = new String[]{"snippet"};
            String snippetsSelection = "snippets_table.note_guid = ?";
            String[] snippetsArgs = new String[]{noteGuid};
            snippetsCursor = account.getProviderFactory().query(
                    ProviderContract.Snippets.CONTENT_URI,
                    snippetsProjection, snippetsSelection, snippetsArgs, null);
            String snippet = null;
            // Only the first snippet row is used, and an empty snippet leaves the new note's
            // snippet unchanged.
            if (snippetsCursor != null && snippetsCursor.moveToFirst()) {
              snippet = snippetsCursor.getString(0);
            }
            if (!TextUtils.isEmpty(snippet)) {
              ContentValues snippetUpdater = new ContentValues();
              snippetUpdater.put("snippet", snippet);
              account.getSearchCache().update(
                      ProviderContract.Snippets.CONTENT_URI,
                      snippetUpdater, "snippets_table.note_guid=?", new String[]{newGuid});
            }
          } finally {
            if (snippetsCursor != null) {
              snippetsCursor.close();
            }
          }

        } catch (Exception ex) {
          // Failures after insertion discard the result; when duplicated is still true the rows
          // already written are removed below.
          backgroundException = ex;
          logger.debugWithThrowable("exception while copying note", ex);
          note = null;
        } finally {
          try {
            ResourceLocker.getInstance().unlock(newGuid);
          } catch (Exception ex) {
            logger.debug("could not unlock editing...");
          }
        }
        if (duplicated) {
          try {
            // The delete uses the table that matches the target kind; a failed cleanup is only
            // logged.
            account.getHelperSet().deleteNote(
                    newGuid,
                    intoLinkedNotebook ? ProviderContract.LinkedNotes.CONTENT_URI : ProviderContract.Notes.CONTENT_URI);
          } catch (Exception ex) {
            logger.debugWithThrowable("unable to cleanup failed note copy", ex);
          }
          note = null;
        } else if (note != null) {
          // Note types with a share target record a saved draft with the note's GUID, update time,
          // content class and application data; other notes send a broadcast event of type 1 that
          // says whether any reminder field is set.
          NoteType mNoteType = NoteType.fromAttributes(note.getAttributes());
          ShareTarget target = mNoteType.create();
          if (target != null) {
            NoteMetaInfo info = new NoteMetaInfo();
            info.setGuid(note.getGuid());
            info.setUserId(account);
            NoteMetaInfo updatedInfo = info.setContentClass(mNoteType).
              setUpdated(note.getUpdated());
            removeAttrInfosInSpace(note);
            if (note.getAttributes() != null && note.getAttributes().isSetApplicationData()) {
              updatedInfo.putAllAppData(note.getAttributes().getApplicationData().getFullMap());
            }
            target.onDraftSaved(updatedInfo, 1);
          } else {
            NoteAttributes attrs = note.getAttributes();
            boolean reminderIsSet = ((attrs.isSetReminderDoneTime()) ||
                (attrs.isSetReminderOrder()) || (attrs.isSetReminderTime()));
            NoteEventBuilder noteBuilder = new NoteEventBuilder();
            noteBuilder.setGuid(newGuid);
            noteBuilder.setEventType(1);
            noteBuilder.setReminderSet(reminderIsSet);
            noteBuilder.setAccount(account);
            Broadcaster.send(context, noteBuilder.build());
          }
          // Requests a sync with a reason string built from the "duplicate note," prefix and the
          // class name, so the dirty rows are uploaded.
          SyncService.SyncOptions syncOptions = new SyncService.SyncOptions(false,
                  SyncService.SyncMode.BY_APP_IMP);
          SyncService.requestSync(Evernote.getAppContext(), syncOptions, LayoutUtils.newBuilder("duplicate note,").append(this.getClass().getName()).toString());
        }
      }
      returnedNote = note;
    }

    // Success is taken only from a non-null result, whichever path made it.
    boolean showRateApp = returnedNote != null;
    backgroundWorkSucceeded = showRateApp;
    return returnedNote;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();

    // For the account-only constructor neither field is set, so this method expects a task built
    // with a fragment or an activity.
    Context context = fragment == null ? activity : fragment.mActivity;

    progressDialog = createProgressDialog(context);
    progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

      @Override
      public void onDismiss(DialogInterface dialog) {
        logger.debugWithThrowable("onPreExecute/onDismiss - called", null);
      }
    });
    progressDialog.show();
  }

  @Override
  protected ConflictInfo doInBackground(Void... params) {
    // Runs on the background thread and returns the note, or null on failure, to onPostExecute.
    return doBackgroundWork();
  }

  @Override
  protected void onCancelled(ConflictInfo result) {
    // Only logs and calls the base method; the dialog is not dismissed here and the callback is
    // not called.
    logger.debugWithThrowable("onCancelled - called", null);
    super.onCancelled();
  }

  @Override
  protected void onPostExecute(final ConflictInfo result) {
    super.onPostExecute(result);

    // With a detached fragment it returns early, so the dialog is not dismissed and the callback
    // never runs.
    if (fragment != null && !fragment.isAttachedToActivity()) {
      return;
    }

    progressDialog.dismiss();

    if (callback != null) {
      if (result != null) {
        // On success the callback gets the new GUID, followed by the target notebook GUID for
        // linked targets; on failure it gets the stored exception, which may be null.
        String[] params = new String[intoLinkedNotebook ? 2 : 1];
        params[0] = result.getGuid();
        if (intoLinkedNotebook) {
          params[1] = targetNotebookGuid;
        }
        callback.onResult(null, params);
      } else {
        callback.onResult(backgroundException, null);
      }
    }
  }

  /**
   * For running doBackgroundWork() alone (no dialog) on the given account, as multi-note tasks do.
   */
  public DuplicateNoteAsyncTask(AbstractAccount account, String noteGuid, String linkedNotebookGuid, boolean linked, String targetNotebookGuid, boolean intoLinkedNotebook, String spaceGuid, String spaceNotebookGuid) {
    // Sets no fragment, activity or callback, so the dialog and callback methods are not meant to
    // run for this instance.
    this.account = account;
    this.noteGuid = noteGuid;
    this.linked = linked;
    this.linkedNotebookGuid = linkedNotebookGuid;
    this.targetNotebookGuid = targetNotebookGuid;
    this.intoLinkedNotebook = intoLinkedNotebook;
    this.spaceGuid = spaceGuid;
    this.spaceNotebookGuid = spaceNotebookGuid;
  }

  public DuplicateNoteAsyncTask(Activity activity, String noteGuid, String linkedNotebookGuid, boolean linked, String targetNotebookGuid, boolean intoLinkedNotebook, String spaceGuid, String spaceNotebookGuid, AsyncCallback callback) {
    this.activity = activity;
    // Uses the default account, unlike the fragment constructor, which takes the fragment's own
    // account.
    this.account = ServiceLocator.defaultAccount();
    this.noteGuid = noteGuid;
    this.linked = linked;
    this.linkedNotebookGuid = linkedNotebookGuid;
    this.targetNotebookGuid = targetNotebookGuid;
    this.intoLinkedNotebook = intoLinkedNotebook;
    this.spaceGuid = spaceGuid;
    this.spaceNotebookGuid = spaceNotebookGuid;
    this.callback = callback;
  }
}
