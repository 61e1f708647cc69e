package com.evernote.ui.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;

import com.evernote.Evernote;
import com.evernote.PreferenceHelper;
import com.evernote.client.AbstractAccount;
import com.evernote.publicinterface.ProviderContract;
import com.obnevio.eldaren.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import logging.TaggedLogger;

/**
 * The rows of a note list. Holds the list's sort orders, the kinds of note and of share recipient
 * the rows tell apart, and the reminder groups a grouped list is cut into.
 *
 * The rows come from a cursor over the notes a {@link NoteCursorHelper} selects, or, for a list
 * built of parts (reminder sections, then the notes), from the parts' cursors one after another:
 * each part is one group of the list.
 */
public class NoteListAdapter implements ListSelectionHelper {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(NoteListAdapter.class);

    /** The note columns of a row, in the order the list reads them by index. */
    public static final String[] NOTE_PROJECTION = {
            "guid", "title", "notebook_guid", "content_length", "created", "updated", "deleted",
            "is_active", "usn", "cached", "dirty", "source", "source_url", "source_app", "author",
            "subject_date", "content_class", "latitude", "longitude", "place_name", "task_date",
            "task_complete_date", "task_due_date", "note_share_date", "state_mask", "note_restrictions",
            "conflict_guid", "last_editor_id", "last_viewed", "content_hash", "city", "state", "country",
            "note_share_key"};

    public static final int COL_GUID = 0;
    public static final int COL_TITLE = 1;
    public static final int COL_NOTEBOOK_GUID = 2;
    public static final int COL_SOURCE_URL = 12;
    public static final int COL_TASK_DATE = 20;
    public static final int COL_NOTE_RESTRICTIONS = 25;

    protected final AbstractAccount account;
    protected final int chunkMode;
    protected SortOrder sortOrder;
    protected NoteCursorHelper filter;
    protected boolean groupByNotebook;
    protected Uri uri;
    protected String uriGuid;
    protected List<NoteListAdapter> parts;
    protected int noteIndex = -1;
    protected Cursor cursor;
    protected List<ReminderGroup> reminderGroups;
    protected ListSelectionListener listener;
    protected boolean headersEnabled;
    protected boolean building;
    protected boolean closed;
    protected int limit;

    public NoteListAdapter(AbstractAccount account) {
        this(account, 0);
    }

    public NoteListAdapter(AbstractAccount account, int chunkMode) {
        this(account, chunkMode, SortOrder.BY_DATE_UPDATED_91, null);
    }

    public NoteListAdapter(AbstractAccount account, int chunkMode, SortOrder sortOrder, NoteCursorHelper filter) {
        this(account, chunkMode, sortOrder, filter, false);
    }

    public NoteListAdapter(AbstractAccount account, int chunkMode, SortOrder sortOrder, NoteCursorHelper filter,
                            boolean groupByNotebook) {
        this.account = account;
        this.chunkMode = chunkMode;
        this.sortOrder = sortOrder;
        this.filter = filter;
        this.groupByNotebook = groupByNotebook;
    }

    /** A list made of parts shown one after another; noteIndex is the part holding the notes. */
    public NoteListAdapter(AbstractAccount account, List<NoteListAdapter> parts, int noteIndex) {
        this(account, 0);
        this.parts = new ArrayList<>(parts);
        this.noteIndex = noteIndex;
    }

    /** A list of the one note guid under uri. */
    public static NoteListAdapter forNote(AbstractAccount account, Uri uri, String guid) {
        NoteListAdapter adapter = new NoteListAdapter(account);
        adapter.uriGuid = guid;
        adapter.query(uri);
        return adapter;
    }

    /** A list of the one note guid, among the linked notes when linked. */
    public static NoteListAdapter forNote(AbstractAccount account, String guid, boolean linked) {
        return forNote(account, linked ? ProviderContract.LinkedNotes.CONTENT_URI : ProviderContract.Notes.CONTENT_URI, guid);
    }

    public AbstractAccount getAccount() {
        return account;
    }

    /** Whether the rows are linked notes. */
    protected boolean isLinked() {
        return false;
    }

    protected Uri getContentUri() {
        return ProviderContract.Notes.CONTENT_URI;
    }

    protected String[] getProjection() {
        return NOTE_PROJECTION;
    }

    /** Runs the query of uri, of the one note given to forNote when there is one. */
    public boolean query(Uri uri) {
        this.uri = uri;
        String selection = uriGuid != null ? "guid=?" : null;
        String[] args = uriGuid != null ? new String[]{uriGuid} : null;
        return setCursor(Evernote.getAppContext().getContentResolver().query(uri, getProjection(), selection, args, null));
    }

    /**
     * Loads the rows; in chunk mode at most initialCount of them (0 for all). A list of parts
     * queries each part and shows their rows in order. False when a query gave no cursor.
     */
    public boolean query(int initialCount) {
        building = true;
        try {
            if (parts != null) {
                List<Cursor> cursors = new ArrayList<>();
                for (NoteListAdapter part : parts) {
                    if (!part.query(initialCount)) {
                        return false;
                    }
                    cursors.add(part.cursor);
                }
                setCursor(new MergeCursor(cursors.toArray(new Cursor[0])));
                buildSections();
                return true;
            }
            limit = chunkMode == 1 ? initialCount : 0;
            return runQuery();
        } finally {
            building = false;
        }
    }

    private boolean runQuery() {
        if (uri != null) {
            return query(uri);
        }
        String selection = filter != null ? filter.getSelection() : "is_active=1";
        String[] args = filter != null ? filter.getSelectionArgs() : null;
        String sort = filter != null && filter.getSortOverride() != null
                ? filter.getSortOverride() : SortHelper.getSortClause(sortOrder, isLinked());
        if (limit > 0) {
            sort = sort + " LIMIT " + limit;
        }
        return setCursor(Evernote.getAppContext().getContentResolver().query(getContentUri(), getProjection(),
                selection, args, sort));
    }

    private boolean setCursor(Cursor newCursor) {
        if (newCursor == null) {
            return false;
        }
        if (cursor != null && cursor != newCursor) {
            cursor.close();
        }
        cursor = newCursor;
        closed = false;
        return true;
    }

    /** Puts the cursor before its first row. */
    public void prepare() {
        if (cursor != null) {
            cursor.moveToPosition(-1);
        }
    }

    /** The rows come sorted from the query; a sort runs it again. */
    public void sort() {
        if (parts == null) {
            runQuery();
        }
    }

    /** Cuts the rows into groups: one per part, or one for a plain list. */
    public void buildSections() {
        List<ReminderGroup> groups = new ArrayList<>();
        int first = 0;
        if (parts != null) {
            for (NoteListAdapter part : parts) {
                ReminderGroup group = new ReminderGroup();
                // Labelled like the group headers: the last part holds the notes, the ones before it reminders.
                group.title = Evernote.getAppContext().getString(part == parts.get(parts.size() - 1)
                        ? R.string.notes : R.string.note_list_group_reminders);
                group.firstChildIndex = first;
                group.headerPosition = first + (headersEnabled ? groups.size() : 0);
                group.childCount = part.getCount();
                group.reminderGroup = part.filter != null && part.filter.isReminderFilter();
                first += group.childCount;
                groups.add(group);
            }
        } else {
            ReminderGroup group = new ReminderGroup();
            group.title = Evernote.getAppContext().getString(R.string.notes);
            group.childCount = getCount();
            groups.add(group);
        }
        reminderGroups = groups;
    }

    public List<ReminderGroup> getReminderGroups() {
        if (reminderGroups == null) {
            buildSections();
        }
        return reminderGroups;
    }

    public void enableHeaders() {
        headersEnabled = true;
    }

    public boolean isBuilding() {
        return building;
    }

    public void setListener(ListSelectionListener listener) {
        this.listener = listener;
    }

    /** The number of reminder rows: the rows of the parts that select reminders. */
    public int count() {
        if (parts == null) {
            return filter != null && filter.isReminderFilter() ? getCount() : 0;
        }
        int n = 0;
        for (NoteListAdapter part : parts) {
            n += part.count();
        }
        return n;
    }

    /** The rows of notes: the notes part of a list of parts, else every row. */
    public int getNoteCount() {
        return parts != null && noteIndex >= 0 && noteIndex < parts.size() ? parts.get(noteIndex).getCount() : getCount();
    }

    @Override
    public int getCount() {
        return cursor == null || closed ? 0 : cursor.getCount();
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    public boolean isClosed() {
        return closed || cursor == null || cursor.isClosed();
    }

    public void close() {
        if (parts != null) {
            for (NoteListAdapter part : parts) {
                part.close();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        closed = true;
    }

    /** Loads the rows a chunk left out, then tells the listener. */
    public void refreshChunk() {
        limit = 0;
        if (parts == null ? runQuery() : query(0)) {
            buildSections();
            if (listener != null) {
                listener.onNextChunk(this);
            }
        }
    }

    /** In chunk mode, whether the first chunk stopped at its limit, so more rows may follow. */
    public boolean hasMore() {
        return limit > 0 && getCount() >= limit;
    }

    /** Loads the rows after the first chunk, then tells the listener on handler's thread. */
    public void fetchNext(android.os.Handler handler) {
        limit = 0;
        if (runQuery()) {
            buildSections();
            if (listener != null) {
                handler.post(() -> listener.onNextChunk(this));
            }
        }
    }

    /** Takes the rows of other, which was built for the same list, and tells the listener. */
    public void updateFrom(NoteListAdapter other) {
        if (other == null || other == this) {
            return;
        }
        if (cursor != null && cursor != other.cursor) {
            cursor.close();
        }
        cursor = other.cursor;
        parts = other.parts;
        noteIndex = other.noteIndex;
        reminderGroups = other.reminderGroups;
        closed = other.closed;
        if (listener != null) {
            listener.onListChanged(this);
        }
    }

    protected boolean moveTo(int position) {
        return cursor != null && !closed && cursor.moveToPosition(position);
    }

    public String getString(int position, int column) {
        return moveTo(position) ? cursor.getString(column) : null;
    }

    /** The column of the first row. */
    public String getString(int column) {
        return getString(0, column);
    }

    public int getIntColumn(int position, int column) {
        return moveTo(position) ? cursor.getInt(column) : 0;
    }

    public long getLong(int position, int column) {
        return moveTo(position) ? cursor.getLong(column) : 0;
    }

    public String getGuid(int position) {
        return getString(position, COL_GUID);
    }

    public String getTitle(int position) {
        return getString(position, COL_TITLE);
    }

    public String getSourceUrl(int position) {
        return getString(position, COL_SOURCE_URL);
    }

    public String getNotebookGuid(int position) {
        return getString(position, COL_NOTEBOOK_GUID);
    }

    /** The kind of the note, from its content_class column. */
    public share.NoteType getNoteType(int position) {
        return share.NoteType.fromValue(getNoteTypeValue(position));
    }

    /** The note's content_class column as stored. */
    public String getNoteTypeValue(int position) {
        return getString(position, 16);
    }

    /** Whether the note has local changes not yet synced (its "dirty" column). */
    public boolean isDirty(int position) {
        return getIntColumn(position, 10) != 0;
    }

    public int getRestrictions(int position) {
        return getIntColumn(position, COL_NOTE_RESTRICTIONS);
    }

    /** The restrictions of the note's notebook; a personal notebook has none. */
    public int getNotebookRestrictions(int position) {
        return 0;
    }

    /** The linked notebook the note is in; personal notes have none. */
    public String getLinkedGuid(int position) {
        return null;
    }

    /** The name of the note's notebook. */
    public String getNotebookName(int position) {
        String notebookGuid = getNotebookGuid(position);
        if (notebookGuid == null) {
            return null;
        }
        Cursor c = Evernote.getAppContext().getContentResolver().query(ProviderContract.Notebooks.CONTENT_URI,
                new String[]{"name"}, "guid=?", new String[]{notebookGuid}, null);
        try {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** The names of the note's tags. */
    public ArrayList<String> getTagNames(int position) {
        ArrayList<String> names = new ArrayList<>();
        String guid = getGuid(position);
        if (guid == null) {
            return names;
        }
        Uri tagsUri = isLinked() ? ProviderContract.LinkedTags.CONTENT_URI : ProviderContract.Tags.CONTENT_URI;
        String noteTag = isLinked() ? "linked_note_tag" : "note_tag";
        Cursor c = Evernote.getAppContext().getContentResolver().query(tagsUri, new String[]{"name"},
                "guid IN (SELECT tag_guid FROM " + noteTag + " WHERE note_guid=?)", new String[]{guid}, "name");
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    names.add(c.getString(0));
                }
            } finally {
                c.close();
            }
        }
        return names;
    }

    /** The uris of the note's resources, only those of that mime type when one is given. */
    public ArrayList<Uri> getResourceUris(int position, String mime) {
        ArrayList<Uri> uris = new ArrayList<>();
        String guid = getGuid(position);
        if (guid == null) {
            return uris;
        }
        Cursor c = Evernote.getAppContext().getContentResolver().query(resourcesUri(), new String[]{"guid"},
                mime == null ? "note_guid=?" : "note_guid=? AND mime=?",
                mime == null ? new String[]{guid} : new String[]{guid, mime}, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    uris.add(ProviderContract.Resources.buildUri(account.getUserId(), isLinked(), c.getString(0)));
                }
            } finally {
                c.close();
            }
        }
        return uris;
    }

    /** The resources table of the list's notes: linked_resources for a linked list. */
    private Uri resourcesUri() {
        return isLinked() ? ProviderContract.LinkedResources.CONTENT_URI : ProviderContract.Resources.CONTENT_URI;
    }

    /** The snippet kept for the note (one table holds personal and linked notes). */
    public String getSnippet(int position) {
        return NoteListCursor.lookup(ProviderContract.Snippets.CONTENT_URI, "snippet", "note_guid=?", getGuid(position));
    }

    /** The hex hash of the resource the note's thumbnail is made from (its snippet's resource). */
    public String getThumbnailHash(int position) {
        return getThumbnailResourceColumn(position, "lower(hex(hash))");
    }

    /** The mime type of the resource the note's thumbnail is made from. */
    public String getThumbnailMime(int position) {
        return getThumbnailResourceColumn(position, "mime");
    }

    /** The length of the resource the note's thumbnail is made from; 0 when there is none. */
    public int getThumbnailSize(int position) {
        String length = getThumbnailResourceColumn(position, "length");
        return length == null ? 0 : Integer.parseInt(length);
    }

    private String getThumbnailResourceColumn(int position, String column) {
        return NoteListCursor.lookup(resourcesUri(), column, "guid=(SELECT res_guid FROM snippets_table WHERE note_guid=?)",
                getGuid(position));
    }

    /** Every row whose groups may be selected; the notes part only in a list of parts. */
    public boolean isSelectable(int position) {
        return getGuid(position) != null;
    }

    /** The cursor row of an overall child index: parts follow one another in the cursor. */
    public int toCursorPosition(int index) {
        return index;
    }

    /** The reminder order of the note at position; reminders are ordered by their date. */
    public long getReminderOrder(int position) {
        return getLong(position, COL_TASK_DATE);
    }

    /** Gives the note at position the reminder order order, then reloads the rows. */
    public void updateReminderOrder(int position, int newPosition, long order) {
        String guid = getGuid(position);
        if (guid != null) {
            writeReminderOrder(guid, order);
        }
        query(0);
    }

    /** Adds delta to the reminder order of the notes from start to end. */
    public void shiftReminderOrders(int start, int end, long delta) {
        int from = Math.min(start, end);
        int to = Math.max(start, end);
        List<String> guids = new ArrayList<>();
        List<Long> orders = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            String guid = getGuid(i);
            if (guid != null) {
                guids.add(guid);
                orders.add(getReminderOrder(i));
            }
        }
        for (int i = 0; i < guids.size(); i++) {
            writeReminderOrder(guids.get(i), orders.get(i) + delta);
        }
    }

    private void writeReminderOrder(String guid, long order) {
        ContentValues values = new ContentValues();
        values.put("task_date", order);
        values.put("dirty", 1);
        Evernote.getAppContext().getContentResolver().update(getContentUri(), values, "guid=?", new String[]{guid});
    }

    /** Sort orders of a note list; 91 is newest first, 19 oldest first, AZ alphabetical. */
    public enum SortOrder {
        BY_DATE_UPDATED_91,
        BY_DATE_UPDATED_19,
        BY_DATE_CREATED_91,
        BY_DATE_CREATED_19,
        BY_TITLE_AZ,
        BY_NOTEBOOK_AZ,
        BY_NOTE_SIZE,
        BY_REMINDER_DATE_SECTIONS,
        BY_REMINDER_NOTEBOOK,
        BY_TASK_DATE_19,
        BY_TASK_DUE_DATE_19;

        /** The label analytics events carry for this order, e.g. "by_title_az". */
        public String getAnalyaticsLabel() {
            return name().toLowerCase(Locale.US);
        }

        /** The order stored under this key (see {@link #save}), or defaultOrder when none is. */
        public static SortOrder load(String key, SortOrder defaultOrder) {
            String name = PreferenceHelper.getPackagePreferences(Evernote.getAppContext())
                    .getString(key + "_SORT_ORDER", null);
            for (SortOrder order : values()) {
                if (order.name().equals(name)) {
                    return order;
                }
            }
            return defaultOrder;
        }

        public static void save(String key, SortOrder order) {
            PreferenceHelper.getPackagePreferences(Evernote.getAppContext()).edit()
                    .putString(key + "_SORT_ORDER", order.name()).apply();
        }
    }

    /** Whose notebook a note is in. */
    public enum NoteType {
        UNKNOWN,
        PERSONAL,
        LINKED,
        BUSINESS
    }

    /** How a note reaches a recipient: shared alone, or through its notebook. */
    public enum ShareRecipientType {
        SINGLE_SHARE_RECIPIENT,
        NOTEBOOK_SHARE_RECIPIENT
    }

    /**
     * One group of a grouped list: its header's flat position, the overall index of its first
     * child and how many children it has.
     */
    public static class ReminderGroup {
        public int headerPosition;
        public int firstChildIndex;
        public int childCount;
        /** The group's rows are reminders, not the list's notes. */
        public boolean reminderGroup;
        /** The label of the group's header. */
        public String title;

        public boolean isReminderGroup() {
            return reminderGroup;
        }

        /** The flat position of the group's header row. */
        public int getStartIndex() {
            return headerPosition;
        }

        /** The overall index of the group's first child. */
        public int getStartOffset() {
            return firstChildIndex;
        }

        public int getCount() {
            return childCount;
        }
    }

    /** The index of the group a flat list position falls in: the last group whose header is at or before it. */
    public int findGroupIndex(int position, List<ReminderGroup> groups) {
        int index = 0;
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).headerPosition <= position) {
                index = i;
            } else {
                break;
            }
        }
        return index;
    }
}
