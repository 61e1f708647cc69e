/*
 * Holds a note draft's metadata as values in an enum-keyed map inherited from MapBasedObject, with
 * the note guid also kept in a plain field. Setters write through put and return the same object
 * so calls can be chained, and getters cast the stored value back, some falling back to a default
 * when the key is absent. The constructor seeds defaults and then clears the change marks, so only
 * edits made afterwards are seen as changes. validate checks the title, source URL and app-data
 * entries against length and pattern limits and throws one exception listing every failure.
 * moveToNotebook turns a pending move target into the current notebook.
 */
package com.evernote.note.composer.draft;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountUtils;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.note.Reminder;
import com.evernote.note.composer.draft.MetaInfoValidationException.ValidationError;
import com.evernote.util.FileNameUtils;
import com.evernote.util.MapBasedObject;
import com.evernote.util.ServiceLocator;
import com.google.android.exoplayer2.util.UiUtils;
import com.obnevio.eldaren.R;
import breadcrumbs.BreadcrumbLogger;
import logging.TaggedLogger;
import share.NoteType;
import text2.LayoutUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class NoteMetaInfo extends MapBasedObject<NoteMetaInfo.MetaKey, NoteMetaInfo> {
  protected static final TaggedLogger LOG;
  private static final Pattern KEY_PATTERN;
  private static final Pattern APP_DATA_VALUE_PATTERN;
  private static final Pattern TITLE_PATTERN;
  private static final Pattern URL_PATTERN;
  private String guid;

  /**
   * Each constant records the Java type its value is stored as, and type() hands that class to the
   * base map so values can be checked or converted per key.
   */
  public enum MetaKey implements MapBasedObject.TypedField {
    USER_ID(Integer.class),
    GUID(String.class),
    TITLE(String.class),
    TITLE_QUALITY(Integer.class),
    NOTEBOOK_GUID(String.class),
    LINKED(Boolean.class),
    AUTHOR(String.class),
    POSITION(Position.class),
    ADDRESS(Address.class),
    CREATED(Long.class),
    UPDATED(Long.class),
    SOURCE(String.class),
    SOURCE_URL(String.class),
    SOURCE_APPLICATION(String.class),
    SUBJECT_DATE(Long.class),
    PLACE_NAME(String.class),
    REMINDER(Reminder.class),
    CONFLICT_NOTE_GUID(String.class),
    CONTENT_HASH(byte[].class),
    CONTENT_LENGTH(Long.class),
    CONTENT_CLASS(NoteType.class),
    NOTE_STATE_MASK(Integer.class),
    NOTE_RESTRICTIONS(Integer.class),
    APP_DATA_MAP(Map.class),
    MOVE_TO_NOTEBOOK_GUID(String.class),
    MOVE_TO_NOTEBOOK_GUID_IS_LINKED(Boolean.class),
    USN(Integer.class),
    SIZE(Long.class),
    SIZE_DELTA(Long.class),
    HIGHEST_SERVICE_LEVEL(Integer.class),
    ORIGIN_NOTEBOOK_GUID(String.class),
    ORIGIN_NOTEBOOK_LINKED(Boolean.class),
    NOTEBOOK_MOVED(Boolean.class),
    SUPER_TARGET_NOTEBOOK_LINKED(Boolean.class);
    
    private final Class<?> mType;

    private MetaKey(Class<?> type) {
      this.mType = type;
    }

    @Override
    public Class<?> type() {
      return this.mType;
    }
  }

  /**
   * The raw cast is unchecked; the constructor always installs a HashMap under APP_DATA_MAP, so
   * the app-data methods below can use it without a null check.
   */
  private java.util.Map<java.lang.String, java.lang.String> getAppDataMap() {
    return (Map) get(MetaKey.APP_DATA_MAP);
  }

  public byte[] getContentHash() {
    return (byte[]) get(MetaKey.CONTENT_HASH);
  }

  public NoteMetaInfo setHighestServiceLevel(int level) {
    return (NoteMetaInfo) put(MetaKey.HIGHEST_SERVICE_LEVEL, level);
  }

  public long getContentLength() {
    return getLong(MetaKey.CONTENT_LENGTH);
  }

  public NoteMetaInfo setNoteRestrictions(int restrictions) {
    return (NoteMetaInfo) put(MetaKey.NOTE_RESTRICTIONS, restrictions);
  }

  public long getCreated() {
    return getLong(MetaKey.CREATED);
  }

  public NoteMetaInfo setNoteStateMask(int stateFlags) {
    return (NoteMetaInfo) put(MetaKey.NOTE_STATE_MASK, stateFlags);
  }

  public String getGuid() {
    return this.guid;
  }

  public NoteMetaInfo setNotebookMoved(boolean moved) {
    return (NoteMetaInfo) put(MetaKey.NOTEBOOK_MOVED, moved);
  }

  /**
   * Unlike the primitive getters, this returns null when no level was set, so callers can tell
   * "unset" apart from zero.
   */
  public Integer getHighestServiceLevel() {
    return (Integer) getOrDefault(MetaKey.HIGHEST_SERVICE_LEVEL, null);
  }

  /**
   * The guid and its linked flag are stored together; hasMoveToNotebookGuid and moveToNotebook
   * read both.
   */
  public NoteMetaInfo setMoveToNotebookGuid(String guid, boolean isLinked) {
    put(MetaKey.MOVE_TO_NOTEBOOK_GUID, guid);
    return (NoteMetaInfo) put(MetaKey.MOVE_TO_NOTEBOOK_GUID_IS_LINKED, isLinked);
  }

  public boolean isLinked() {
    return getBoolean(MetaKey.LINKED);
  }

  public NoteMetaInfo setOriginNotebookGuid(String originNotebookGuid) {
    return (NoteMetaInfo) put(MetaKey.ORIGIN_NOTEBOOK_GUID, originNotebookGuid);
  }

  public String getMoveToNotebookGuid() {
    return (String) get(MetaKey.MOVE_TO_NOTEBOOK_GUID);
  }

  public NoteMetaInfo setOriginNotebookLinked(boolean isLinked) {
    return (NoteMetaInfo) put(MetaKey.ORIGIN_NOTEBOOK_LINKED, isLinked);
  }

  public boolean isMoveToNotebookGuidLinked() {
    return getBoolean(MetaKey.MOVE_TO_NOTEBOOK_GUID_IS_LINKED);
  }

  public NoteMetaInfo setPlaceName(String placeName) {
    return (NoteMetaInfo) put(MetaKey.PLACE_NAME, placeName);
  }

  public int getNoteStateMask() {
    return getInt(MetaKey.NOTE_STATE_MASK);
  }

  public NoteMetaInfo setPosition(@NonNull Position position) {
    return (NoteMetaInfo) put(MetaKey.POSITION, position);
  }

  public String getNotebookGuid() {
    return (String) get(MetaKey.NOTEBOOK_GUID);
  }

  public NoteMetaInfo setReminder(@NonNull Reminder reminder) {
    return (NoteMetaInfo) put(MetaKey.REMINDER, reminder);
  }

  public String getOriginNotebookGuid() {
    return (String) getOrDefault(MetaKey.ORIGIN_NOTEBOOK_GUID, null);
  }

  public NoteMetaInfo setSize(long size) {
    return (NoteMetaInfo) put(MetaKey.SIZE, size);
  }

  public String getPlaceName() {
    return (String) get(MetaKey.PLACE_NAME);
  }

  public NoteMetaInfo setSizeDelta(long delta) {
    return (NoteMetaInfo) put(MetaKey.SIZE_DELTA, delta);
  }

  @NonNull
  public Position getPosition() {
    // An unset position yields Position.EMPTY rather than null, matching the @NonNull contract.
    return (Position) getOrDefault(MetaKey.POSITION, Position.EMPTY);
  }

  public NoteMetaInfo setSource(String source) {
    return (NoteMetaInfo) put(MetaKey.SOURCE, source);
  }

  public Reminder getReminder() {
    // A missing reminder gives a fresh Reminder that is not stored, so changes to it are lost
    // unless passed back through setReminder.
    Reminder reminder = (Reminder) get(MetaKey.REMINDER);
    return reminder == null ? new Reminder() : reminder;
  }

  public NoteMetaInfo setSourceApplication(String app) {
    return (NoteMetaInfo) put(MetaKey.SOURCE_APPLICATION, app);
  }

  public long getSize() {
    // Size and size delta default to 0 when never set.
    return getLong(MetaKey.SIZE, 0L);
  }

  public NoteMetaInfo setSourceUrl(String sourceUrl) {
    return (NoteMetaInfo) put(MetaKey.SOURCE_URL, sourceUrl);
  }

  public long getSizeDelta() {
    return getLong(MetaKey.SIZE_DELTA, 0L);
  }

  public NoteMetaInfo setSubjectDate(long subjectDate) {
    return (NoteMetaInfo) put(MetaKey.SUBJECT_DATE, subjectDate);
  }

  public String getSource() {
    return (String) get(MetaKey.SOURCE);
  }

  public NoteMetaInfo setSuperTargetNotebookLinked(boolean isLinked) {
    return (NoteMetaInfo) put(MetaKey.SUPER_TARGET_NOTEBOOK_LINKED, isLinked);
  }

  public String getSourceApplication() {
    return (String) get(MetaKey.SOURCE_APPLICATION);
  }

  public NoteMetaInfo setNotebookGuid(String notebookGuid, boolean isLinked) {
    // Notebook guid and LINKED always change together, so isLinked keeps describing the notebook
    // now held.
    return (NoteMetaInfo) ((NoteMetaInfo) put(MetaKey.NOTEBOOK_GUID, notebookGuid)).put(MetaKey.LINKED, isLinked);
  }

  public String getSourceUrl() {
    return (String) get(MetaKey.SOURCE_URL);
  }

  /** The name some callers still use for setTitle. */
  public NoteMetaInfo setTitle2(String title) {
    return setTitle(title);
  }

  /**
   * Normalises the title, falls back to the localised "untitled" string when it is empty or breaks
   * the title pattern, and stores it only if it differs from the current value.
   */
  public NoteMetaInfo setTitle(String title) {
    if (!Evernote.isBootFlag()) {
      LOG.debug("setTitle()::new title=" + title);
    }
    if (!TextUtils.isEmpty(title)) {
      // Trimming first and then turning each remaining whitespace character into a space means "
      // My\tnote " becomes "My note", which then passes the pattern check.
      title = title.trim().replaceAll("\\s", " ");
    }
    // Same expression as TITLE_PATTERN: the first and last characters may be neither control
    // characters nor space separators, with up to 253 characters between them, so one to 255
    // characters in all; a 300-character title falls back to "untitled".
    if (TextUtils.isEmpty(title) || !Pattern.matches("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$", title)) {
      title = Evernote.getAppContext().getString(R.string.untitled_note);
    }
    // Skipping an equal value means re-setting the same title does not mark TITLE as changed.
    if (TextUtils.isEmpty(getTitle()) || !getTitle().equals(title)) {
      put(MetaKey.TITLE, title);
    }
    if (!Evernote.isBootFlag()) {
      LOG.debug("setTitle()::after title changed = " + getTitle());
    }
    return this;
  }

  public long getSubjectDate() {
    return getLong(MetaKey.SUBJECT_DATE);
  }

  public NoteMetaInfo setTitleQuality(int titleQuality) {
    return (NoteMetaInfo) put(MetaKey.TITLE_QUALITY, titleQuality);
  }

  public String getTitle() {
    return (String) get(MetaKey.TITLE);
  }

  public NoteMetaInfo setUpdated(long updated) {
    return (NoteMetaInfo) put(MetaKey.UPDATED, updated);
  }

  public int getTitleQuality() {
    return getInt(MetaKey.TITLE_QUALITY);
  }

  public NoteMetaInfo setUserId(@NonNull AbstractAccount account) {
    put(MetaKey.USER_ID, AccountUtils.getAccountKey(account));
    return this;
  }

  public long getUpdated() {
    return getLong(MetaKey.UPDATED);
  }

  public NoteMetaInfo setUsn(int usn) {
    return (NoteMetaInfo) put(MetaKey.USN, usn);
  }

  public int getUsn() {
    return getInt(MetaKey.USN);
  }

  /**
   * Collects errors per title/URL key and per app-data key instead of stopping at the first, and
   * throws only if at least one map is non-empty.
   */
  public void validate() throws MetaInfoValidationException {
    BreadcrumbLogger.logEvent("Metainfo.validate()");
    HashMap<MetaKey, ValidationError> errors = new HashMap<>();
    HashMap<String, ValidationError> appDataErrors = new HashMap<>();
    Map<String, String> appData = getAppDataMap();
    if (appData != null && !appData.isEmpty()) {
      // Checks run in order and each one writes into the same map slot, so a key failing several
      // checks keeps only the last error; for key "ab", INVALID_LENGTH is replaced by
      // REGEX_MISMATCH, since the key pattern also demands 3 to 32 characters.
      for (String key : appData.keySet()) {
        String value = (String) appData.get(key);
        if (key.length() < 3 || key.length() > 32) {
          appDataErrors.put(key, ValidationError.INVALID_LENGTH);
        }
        if (!KEY_PATTERN.matcher(key).matches()) {
          appDataErrors.put(key, ValidationError.REGEX_MISMATCH);
        }
        if (value != null && value.length() > 4092) {
          appDataErrors.put(key, ValidationError.INVALID_APP_DATA_LENGTH);
        }
        if (value != null && !APP_DATA_VALUE_PATTERN.matcher(value).matches()) {
          appDataErrors.put(key, ValidationError.APP_DATA_REGEX_MISMATCH);
        }
        if (value != null) {
          // Key and value together are capped at 4095 characters, so a 10-character key with a
          // 4090-character value fails here even though the value alone is under the 4092 limit.
          int totalAppDataLength = key.length() + value.length();
          if (totalAppDataLength > 4095) {
            appDataErrors.put(key, ValidationError.INVALID_APP_DATA_LENGTH);
          }
        }
      }
    }
    String title = getTitle();
    // A null or empty title counts as INVALID_LENGTH; the pattern check below skips null and, for
    // a title that is present but fails the pattern, overwrites this entry with REGEX_MISMATCH.
    if (TextUtils.isEmpty(title) || title.length() < 1 || title.length() > 255) {
      errors.put(MetaKey.TITLE, ValidationError.INVALID_LENGTH);
    }
    if (title != null && !TITLE_PATTERN.matcher(title).matches()) {
      errors.put(MetaKey.TITLE, ValidationError.REGEX_MISMATCH);
    }
    String sourceUrl = getSourceUrl();
    // A null source URL is allowed; only a value that is present is checked.
    if (sourceUrl != null && !URL_PATTERN.matcher(sourceUrl).matches()) {
      errors.put(MetaKey.SOURCE_URL, ValidationError.REGEX_MISMATCH);
    }
    if (!errors.isEmpty() || !appDataErrors.isEmpty()) {
      BreadcrumbLogger.logEvent("Metainfo.validate() :: found errors = " + FileNameUtils.collectionToString(errors.entrySet()) + " appDataErrors = " + FileNameUtils.collectionToString(appDataErrors.entrySet()));
      throw new MetaInfoValidationException(errors, appDataErrors);
    }
  }

  public boolean hasAppData() {
    // Relies on the constructor having installed the app-data map.
    return !getAppDataMap().isEmpty();
  }

  public boolean hasAuthor() {
    return contains(MetaKey.AUTHOR);
  }

  public boolean hasHighestServiceLevel() {
    return contains(MetaKey.HIGHEST_SERVICE_LEVEL);
  }

  public boolean hasLocation() {
    return hasPosition() || contains(MetaKey.ADDRESS);
  }

  public boolean hasNoteStateMask() {
    return contains(MetaKey.NOTE_STATE_MASK);
  }

  public boolean hasNotebookGuid() {
    return contains(MetaKey.NOTEBOOK_GUID);
  }

  public boolean hasMoveToNotebookGuid() {
    // A pending move counts only when a target guid is set and either its linked flag or USER_ID
    // is present as well.
    return contains(MetaKey.MOVE_TO_NOTEBOOK_GUID)
            && (contains(MetaKey.MOVE_TO_NOTEBOOK_GUID_IS_LINKED) || contains(MetaKey.USER_ID));
  }

  public boolean hasPlaceName() {
    return contains(MetaKey.PLACE_NAME);
  }

  public boolean hasPosition() {
    return contains(MetaKey.POSITION);
  }

  public boolean hasReminder() {
    return contains(MetaKey.REMINDER);
  }

  public boolean hasSourceUrl() {
    return contains(MetaKey.SOURCE_URL);
  }

  public boolean hasTitle() {
    return contains(MetaKey.TITLE);
  }

  public boolean hasUsn() {
    return contains(MetaKey.USN);
  }

  public boolean isNotebookMoved() {
    return getBoolean(MetaKey.NOTEBOOK_MOVED, false);
  }

  public boolean isOriginNotebookLinked() {
    return getBoolean(MetaKey.ORIGIN_NOTEBOOK_LINKED, false);
  }

  public boolean isRestricted() {
    // Linked notes are never reported as restricted here, whatever their NOTE_RESTRICTIONS bits.
    return !isLinked() && UiUtils.hasRestrictions(getInt(MetaKey.NOTE_RESTRICTIONS));
  }

  public boolean isSuperTargetNotebookLinked() {
    return getBoolean(MetaKey.SUPER_TARGET_NOTEBOOK_LINKED, false);
  }

  public NoteMetaInfo putAllAppData(Map<String, String> appData) {
    // Edits the app-data map in place rather than storing a new map through put; the same holds
    // for putAppData, clearAppData and removeAppData.
    getAppDataMap().putAll(appData);
    return this;
  }

  public NoteMetaInfo moveToNotebook() {
    if (!hasMoveToNotebookGuid()) {
      return this;
    }
    // After promoting the target, the move guid is set to null, and since contains treats null as
    // absent, hasMoveToNotebookGuid is false afterwards and a second call does nothing.
    setNotebookGuid(getMoveToNotebookGuid(), isMoveToNotebookGuidLinked());
    set(MetaKey.MOVE_TO_NOTEBOOK_GUID, null);
    set(MetaKey.MOVE_TO_NOTEBOOK_GUID_IS_LINKED, Boolean.valueOf(false));
    return this;
  }

  public NoteMetaInfo putAppData(String key, String value) {
    getAppDataMap().put(key, value);
    return this;
  }

  public void clearAppData() {
    getAppDataMap().clear();
  }

  public NoteMetaInfo removeAppData(String key) {
    getAppDataMap().remove(key);
    return this;
  }

  @Nullable
  public AbstractAccount getAccount() {
    // The stored account key from setUserId is used to look the account up; the result may be
    // null, as the annotation allows.
    int userId = getInt(MetaKey.USER_ID);
    return ServiceLocator.accountManager().getAccount(userId);
  }

  public NoteMetaInfo setAddress(@NonNull Address address) {
    return (NoteMetaInfo) put(MetaKey.ADDRESS, address);
  }

  @NonNull
  public Address getAddress() {
    return (Address) getOrDefault(MetaKey.ADDRESS, Address.EMPTY);
  }

  public NoteMetaInfo setAuthor(String author) {
    return (NoteMetaInfo) put(MetaKey.AUTHOR, author);
  }

  public Map<String, String> getAppData() {
    // A read-only view over the live map, so later edits made through putAppData and the like
    // still show through it.
    return Collections.unmodifiableMap(getAppDataMap());
  }

  public NoteMetaInfo setConflictNoteGuid(String guid) {
    return (NoteMetaInfo) put(MetaKey.CONFLICT_NOTE_GUID, guid);
  }

  public NoteMetaInfo setContentClass(@NonNull NoteType type) {
    return (NoteMetaInfo) put(MetaKey.CONTENT_CLASS, type);
  }

  public String getAppDataValue(String key) {
    return (String) getAppDataMap().get(key);
  }

  public NoteMetaInfo setContentHash(byte[] hashBytes) {
    return (NoteMetaInfo) put(MetaKey.CONTENT_HASH, hashBytes);
  }

  public String getAuthor() {
    return (String) get(MetaKey.AUTHOR);
  }

  public NoteMetaInfo setContentLength(long contentLength) {
    return (NoteMetaInfo) put(MetaKey.CONTENT_LENGTH, contentLength);
  }

  public String getConflictNoteGuid() {
    return (String) get(MetaKey.CONFLICT_NOTE_GUID);
  }

  public NoteMetaInfo setCreated(long created) {
    return (NoteMetaInfo) put(MetaKey.CREATED, created);
  }

  public NoteType getContentClass() {
    return (NoteType) get(MetaKey.CONTENT_CLASS);
  }

  static {
    LOG = TaggedLogger.forName(NoteMetaInfo.class.getSimpleName());
    // App-data keys: only ASCII letters, digits, underscore, dot and hyphen, 3 to 32 characters.
    KEY_PATTERN = Pattern.compile("^[A-Za-z0-9_.-]{3,32}$");
    // App-data values: any whitespace or any non-control character, up to 4092 characters, so tabs
    // and newlines are accepted while other control characters are not.
    APP_DATA_VALUE_PATTERN = Pattern.compile("^[\\p{Space}[^\\p{Cc}]]{0,4092}$");
    TITLE_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$");
    // Source URLs: 1 to 4096 characters, with no control characters or line and paragraph
    // separators.
    URL_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}$");
  }

  /**
   * Title quality 0, the default content class and an empty app-data map are stored first, and
   * markUnchanged then clears the change marks so these defaults are not reported as user edits.
   */
  public NoteMetaInfo() {
    super(MetaKey.class);
    setTitleQuality(0);
    setContentClass(NoteType.DEFAULT);
    Map appData = new HashMap();
    put(MetaKey.APP_DATA_MAP, (Object) appData);
    markUnchanged();
  }

  @Override
  protected NoteMetaInfo self() {
    return this;
  }

  /** Stores the value and marks the key as changed. */
  private NoteMetaInfo put(MetaKey key, Object value) {
    // Every setter goes through here, so all writes land in the base map through setField.
    return setField(key, value);
  }

  private NoteMetaInfo set(MetaKey key, Object value) {
    return setField(key, value);
  }

  private Object get(MetaKey key) {
    return getObject(key);
  }

  private Object getOrDefault(MetaKey key, Object defaultValue) {
    return getObjectOrDefault(key, defaultValue);
  }

  /** True when the key holds a value. */
  private boolean contains(MetaKey key) {
    // A key that was explicitly stored as null reads as absent here, the same as one never set.
    return getObject(key) != null;
  }

  private long getLong(MetaKey key, long defaultValue) {
    return getLongOrDefault(key, defaultValue);
  }

  private boolean getBoolean(MetaKey key, boolean defaultValue) {
    return getBooleanOrDefault(key, defaultValue);
  }

  /** Keeps the values and forgets which were changed. */
  private void markUnchanged() {
    clearFlags();
  }

  @Override
  public String toString() {
    String mapString;
    // Under the boot flag only the guid, notebook guid, content length and conflict guid are
    // printed; otherwise the whole map is printed through the base class.
    if (Evernote.isBootFlag()) {
      StringBuilder newBuilder = LayoutUtils.newBuilder("MetaInfo{mGuid='");
      newBuilder.append(this.guid).append("', ").append(MetaKey.NOTEBOOK_GUID.toString()).append("=").append(getNotebookGuid()).append(",").append(MetaKey.CONTENT_LENGTH.toString()).append("=").append(getContentLength()).append(",").append(MetaKey.CONFLICT_NOTE_GUID.toString()).append("=").append(getConflictNoteGuid()).append(",").append('}');
      mapString = newBuilder.toString();
    } else {
      StringBuilder newBuilder2 = LayoutUtils.newBuilder("MetaInfo{mGuid='");
      newBuilder2.append(this.guid).append("', ");
      newBuilder2.append(super.toString());
      newBuilder2.append('}');
      mapString = newBuilder2.toString();
    }
    return mapString;
  }

  public NoteMetaInfo setGuid(String guid) {
    // Trimmed before storing, while null is kept as null.
    if (guid != null) {
      guid = guid.trim();
    }
    StringBuilder builder = LayoutUtils.newBuilder("setGuid() ");
    androidx.appcompat.view.menu.a_2.n(builder, this.guid, " -> ", guid, " ");
    androidx.appcompat.app.SqlUtils.logAtLevel(3, builder, LOG, null);
    // The guid lives in both the field read by getGuid and the GUID map key, and both are updated
    // here so they stay equal.
    this.guid = guid;
    put(MetaKey.GUID, guid);
    return this;
  }
}
