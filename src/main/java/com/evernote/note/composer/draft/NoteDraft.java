package com.evernote.note.composer.draft;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.Evernote;
import com.evernote.android.edam.EDAMHashUtil;
import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteService;
import com.evernote.util.ServiceLocator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import draft.DraftSaveResult;
import draftstatus.DraftStatus;
import logging.TaggedLogger;
import model.Note;

/**
 * A note being written: its meta info, its content file, its tags and its attachments. The
 * attachments are loaded once through the given loader and reloaded on request.
 */
public class NoteDraft {
  private static final TaggedLogger LOG = TaggedLogger.forClass(NoteDraft.class);

  /** Told of the draft's progress; every event is optional. */
  public interface DraftListener {
    default void onDraftSaved(DraftSaveResult result) {
    }

    default void onDraftDiscarded() {
    }

    default void onDraftStateChanged() {
    }

    default void onDraftError(String message) {
    }

    default void onDraftReset() {
    }

    default void onDraftStatus(DraftStatus status) {
    }

    default void onStart() {
    }

    default void onComplete() {
    }

    default void onCancel() {
    }

    default void onError(String msg) {
    }
  }

  private final NoteMetaInfo metaInfo;
  private final File contentFile;
  private final ArrayList<String> tagNames;
  private final boolean commonEditor;
  private final Callable<List<DraftResource>> resourceLoader;
  private List<DraftResource> resources;

  public NoteDraft(NoteMetaInfo metaInfo, File contentFile, ArrayList<String> tagNames,
      boolean commonEditor, Callable<List<DraftResource>> resourceLoader) {
    this.metaInfo = metaInfo;
    this.contentFile = contentFile;
    this.tagNames = tagNames == null ? new ArrayList<String>() : tagNames;
    this.commonEditor = commonEditor;
    this.resourceLoader = resourceLoader;
  }

  public NoteMetaInfo getMetaInfo() {
    return metaInfo;
  }

  /** The attachments; loaded on first call and again when refresh is true. */
  public synchronized List<DraftResource> getResources(boolean refresh) throws IOException {
    if (resources == null || refresh) {
      try {
        resources = resourceLoader.call();
      } catch (IOException e) {
        throw e;
      } catch (Exception e) {
        throw new IOException(e);
      }
    }
    return resources;
  }

  /**
   * Opens the draft's content. With lock, the whole content is read while the draft is held, so
   * the reader sees no half-written save; without it, the file is streamed.
   */
  public Reader openContentReader(boolean lock) throws IOException {
    if (!lock) {
      return new InputStreamReader(new FileInputStream(contentFile), StandardCharsets.UTF_8);
    }
    synchronized (this) {
      StringBuilder content = new StringBuilder();
      try (Reader reader = new InputStreamReader(new FileInputStream(contentFile), StandardCharsets.UTF_8)) {
        char[] buffer = new char[8192];
        int read;
        while ((read = reader.read(buffer)) != -1) {
          content.append(buffer, 0, read);
        }
      }
      return new StringReader(content.toString());
    }
  }

  /** The attachments as last loaded (loaded now on the first call). */
  /** The note's content as stored in the draft's content file; null when it can't be read. */
  public String getNoteContent() {
    StringBuilder text = new StringBuilder();
    try (Reader reader = openContentReader(false)) {
      char[] buffer = new char[4096];
      int count;
      while ((count = reader.read(buffer)) > 0) {
        text.append(buffer, 0, count);
      }
    } catch (IOException e) {
      LOG.errorWithThrowable("getNoteContent(): content unreadable", e);
      return null;
    }
    return text.toString();
  }

  public List<DraftResource> getDraftResources() throws IOException {
    return getResources(false);
  }

  /** The note as the draft describes it: guid, title, source and content class of its meta info. */
  public Note getNote() {
    return new Note(metaInfo.getGuid(), metaInfo.getTitle(), metaInfo.getSource(),
        metaInfo.getContentClass() == null ? null : metaInfo.getContentClass().getKey());
  }

  /**
   * Stores the draft as the note of its account: the content file becomes the note's
   * content.enml, the meta info its row of notes (linked_notes for a linked note) and each
   * attachment a row of resources (linked_resources), all marked dirty for the next sync; a personal
   * note's application data rows of note_attribs_map_data; tags,
   * when the draft has any, become the note's tags. An
   * existing row is updated; a missing one is inserted.
   *
   * @return false when the note could not be stored
   */
  public synchronized boolean save() {
    AbstractAccount account = metaInfo.getAccount();
    if (account == null) {
      account = ServiceLocator.accountManager().getAccount();
    }
    String guid = metaInfo.getGuid();
    boolean linked = metaInfo.isLinked();
    try {
      File noteFile = new File(account.getLinkedProvider().getNotePath(guid, linked, true), "content.enml");
      if (!noteFile.getCanonicalPath().equals(contentFile.getCanonicalPath())) {
        copy(contentFile, noteFile);
      }
      byte[] contentHash;
      try (FileInputStream hashIn = new FileInputStream(noteFile)) {
        contentHash = EDAMHashUtil.hash(hashIn);
      }
      long now = System.currentTimeMillis();

      ContentValues note = new ContentValues();
      note.put("title", metaInfo.getTitle() == null ? "" : metaInfo.getTitle());
      note.put("notebook_guid", metaInfo.getNotebookGuid());
      note.put("content_length", noteFile.length());
      note.put("content_hash", contentHash);
      note.put("updated", now);
      note.put("source", metaInfo.getSource());
      note.put("source_url", metaInfo.getSourceUrl());
      note.put("source_app", metaInfo.getSourceApplication());
      note.put("author", metaInfo.getAuthor());
      note.put("content_class", metaInfo.getContentClass() == null ? null : metaInfo.getContentClass().getKey());
      note.put("dirty", 1);
      com.evernote.note.Reminder reminder = metaInfo.getReminder(); // one never set has no dates
      if (reminder.getTaskOrder() != null) {
        note.put("task_date", reminder.getTaskOrder().getTime());
      }
      if (reminder.getDueDate() != null) {
        note.put("task_due_date", reminder.getDueDate().getTime());
      }

      SQLiteDatabase db = account.getDatabase().getWritableDatabase();
      String notesTable = linked ? "linked_notes" : "notes";
      String resourcesTable = linked ? "linked_resources" : "resources";
      db.beginTransaction();
      try {
        if (db.update(notesTable, note, "guid=?", new String[] {guid}) == 0) {
          note.put("guid", guid);
          note.put("created", metaInfo.getCreated() > 0 ? metaInfo.getCreated() : now);
          note.put("is_active", 1);
          note.put("usn", 0);
          note.put("cached", 1);
          db.insertOrThrow(notesTable, null, note);
        }
        List<DraftResource> resources = getResources(false);
        for (DraftResource resource : resources == null ? new ArrayList<DraftResource>() : resources) {
          if (resource.mGuid == null) {
            resource.mGuid = Evernote.generateUuid();
          }
          resource.mNoteGuid = guid;
          ContentValues values = new ContentValues();
          values.put("note_guid", guid);
          values.put("resource_file", resource.getUri() == null ? null : resource.getUri().toString());
          values.put("mime", resource.mMime);
          values.put("width", resource.mWidth);
          values.put("height", resource.mHeight);
          values.put("hash", resource.mResourceHash);
          values.put("length", resource.mLength);
          values.put("filename", resource.mFileName);
          values.put("attachment", resource.mIsAttachment ? 1 : 0);
          values.put("camera_make", resource.mCameraMake);
          values.put("camera_model", resource.mCameraModel);
          values.put("ink_signature", resource.mInkSignature);
          values.put("cached", 1);
          values.put("dirty", 1);
          if (db.update(resourcesTable, values, "guid=?", new String[] {resource.mGuid}) == 0) {
            values.put("guid", resource.mGuid);
            values.put("usn", 0);
            values.put("has_recognition", 0);
            values.put("reco_cached", 0);
            db.insertOrThrow(resourcesTable, null, values);
          }
        }
        if (!linked) {
          // The meta info's application data (key -> value) goes into the note's attribute map.
          for (Map.Entry<String, String> entry : metaInfo.getAppData().entrySet()) {
            putAppData(db, guid, entry.getKey(), entry.getValue());
          }
        }
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
      if (!tagNames.isEmpty()) {
        EvernoteService.updateNoteTags(account, guid, linked ? metaInfo.getNotebookGuid() : null,
            java.util.Collections.<String>emptyList(), tagNames);
      }
      metaInfo.setContentHash(contentHash);
      metaInfo.setContentLength(noteFile.length());
      metaInfo.setUpdated(now);
      return true;
    } catch (Exception e) {
      LOG.errorWithThrowable("save(): note " + guid + " not stored", e);
      return false;
    }
  }

  /** Stores key -> value in the personal note's application data (note_attribs_map_data), replacing an old value. */
  public static void putAppData(SQLiteDatabase db, String guid, String key, String value) {
    ContentValues values = new ContentValues();
    values.put("guid", guid);
    values.put("key", key);
    values.put("value", value);
    values.put("map_type", "applicationData");
    db.insertWithOnConflict("note_attribs_map_data", null, values, SQLiteDatabase.CONFLICT_REPLACE);
  }

  private static void copy(File from, File to) throws IOException {
    try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
      byte[] buffer = new byte[8192];
      int read;
      while ((read = in.read(buffer)) != -1) {
        out.write(buffer, 0, read);
      }
    }
  }

  public ArrayList<String> getTagNames() {
    return tagNames;
  }

  public boolean isCommonEditor() {
    return commonEditor;
  }
}
