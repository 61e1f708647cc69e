package com.evernote.note.composer.draft;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import draft.DraftSaveResult;
import draftstatus.DraftStatus;

/**
 * A note being written: its meta info, its content file, its tags and its attachments. The
 * attachments are loaded once through the given loader and reloaded on request.
 */
public class NoteDraft {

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

  public ArrayList<String> getTagNames() {
    return tagNames;
  }

  public boolean isCommonEditor() {
    return commonEditor;
  }
}
