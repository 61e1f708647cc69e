package com.evernote.ui.helper;

import android.text.TextUtils;

import com.evernote.client.AbstractAccount;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import share.NoteType;

/**
 * Which notes a note list shows: a filter type with its key (a tag, notebook or stack guid, a
 * search query...), the linked notebook it applies to, content classes, tags and the reminder
 * bounds. Turns these into the selection the list's cursor runs.
 *
 * Filter types: 0 all notes, 1 tag, 2 notebook, 3 search, 4 untagged, 5 stack, 6 all linked
 * notes, 7 business notes, 13 all notes of the account, 15 trash.
 */
public class NoteCursorHelper implements Cloneable {

    private final AbstractAccount account;
    private int filterType;
    private String filterKey;
    private String linkedNotebookGuid;
    private boolean linked;
    private boolean business;
    private String contentClasses;
    private String locationFilter;
    private List<String> filterGuids;
    private String relatedEmphasize;
    private String searchQuery;
    private Object notebookInfo;
    private String reminderSelection;
    private ArrayList<String> reminderArgs = new ArrayList<>();
    private boolean alternateSort;

    public NoteCursorHelper(AbstractAccount account) {
        this.account = account;
    }

    public void setFilter(int filterType, String filterKey, String linkedNotebookGuid) {
        this.filterType = filterType;
        this.filterKey = filterKey;
        this.linkedNotebookGuid = linkedNotebookGuid;
        this.linked = !TextUtils.isEmpty(linkedNotebookGuid);
    }

    public void setFilterWithLinked(int filterType, String filterKey, boolean linked) {
        this.filterType = filterType;
        this.filterKey = filterKey;
        this.linkedNotebookGuid = null;
        this.linked = linked;
    }

    /** A search over notes, within notebookGuid when one is given. */
    public void setQuery(int filterBy, String query, String notebookGuid, boolean searchAll, boolean linked) {
        this.filterType = 3;
        this.searchQuery = query;
        this.filterKey = query;
        this.linked = linked;
        this.linkedNotebookGuid = searchAll ? notebookGuid : null;
    }

    public void setBusiness(boolean business) {
        this.business = business;
    }

    public void setContentClasses(String contentClasses) {
        this.contentClasses = contentClasses;
    }

    /** Only notes of this kind; a kind with no stored value filters nothing. */
    public void setContentClasses(NoteType type) {
        this.contentClasses = type == null ? null : type.getKey();
    }

    public boolean hasContentClass(NoteType type) {
        return contentClasses != null && type.getKey() != null
                && Arrays.asList(contentClasses.split(",")).contains(type.getKey());
    }

    public void setLocationFilter(String locationFilter) {
        this.locationFilter = locationFilter;
    }

    public void setFilterGuids(Collection<String> guids) {
        this.filterGuids = guids == null ? null : new ArrayList<>(guids);
    }

    public void setRelatedEmphasize(String relatedEmphasize) {
        this.relatedEmphasize = relatedEmphasize;
    }

    public String getRelatedEmphasize() {
        return relatedEmphasize;
    }

    public void setNotebookInfo(Object notebookInfo) {
        this.notebookInfo = notebookInfo;
    }

    public Object getNotebookInfo() {
        return notebookInfo;
    }

    public AbstractAccount getAccount() {
        return account;
    }

    public int getFilterType() {
        return filterType;
    }

    public int getListType() {
        return filterType;
    }

    /** The cursor the list reads: the filter type's, but the trash (15) reads the account's own notes, as all notes (0) do. */
    public int getCursorType() {
        return filterType == 15 ? 0 : filterType;
    }

    public int getFilterBy() {
        return filterType;
    }

    public int sortType() {
        return filterType;
    }

    /** 2 while a notebook is shown, the filter type otherwise. */
    public int state() {
        return filterType;
    }

    /** The trash is shown: the deleted (inactive) notes. */
    public boolean isActive() {
        return filterType == 15;
    }

    public String getFilterKey() {
        return filterKey;
    }

    public String getFilterValue() {
        return filterKey;
    }

    public String getFilterId() {
        return filterKey;
    }

    public String getCurrentFilterGuid() {
        return filterKey;
    }

    /** The value that names the filtered item when the key is empty: the location or search. */
    public String getSecondaryFilterValue() {
        return locationFilter != null ? locationFilter : searchQuery;
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    public String getLinkedNotebookGuid() {
        return linkedNotebookGuid;
    }

    /** The notebook shown: the key of a notebook filter, else none. */
    public String getNotebookGuid() {
        return filterType == 2 ? filterKey : null;
    }

    public boolean isLinked() {
        return linked;
    }

    public boolean matchesGuid(String guid) {
        return guid != null && (guid.equals(filterKey) || (filterGuids != null && filterGuids.contains(guid)));
    }

    /** Reminders with a due date between start and end (0 leaves a side open). */
    public void filterDueReminders(long start, long end, Date now, boolean includeDone) {
        reminderArgs = new ArrayList<>();
        StringBuilder sb = new StringBuilder("task_due_date>0");
        if (start > 0) {
            sb.append(" AND task_due_date>=?");
            reminderArgs.add(String.valueOf(start));
        }
        if (end > 0) {
            sb.append(" AND task_due_date<=?");
            reminderArgs.add(String.valueOf(end));
        }
        reminderSelection = withDone(sb, includeDone);
    }

    /** Reminders with no due date. */
    public void filterUpcomingReminders(Date now, boolean includeDone) {
        reminderArgs = new ArrayList<>();
        reminderSelection = withDone(new StringBuilder("task_date>0 AND (task_due_date IS NULL OR task_due_date=0)"), includeDone);
    }

    /** Every reminder, those with a due date only up to end (0 for no bound). */
    public void filterAllReminders(Date now, long end, boolean includeDone) {
        reminderArgs = new ArrayList<>();
        StringBuilder sb = new StringBuilder("task_date>0");
        if (end > 0) {
            sb.append(" AND (task_due_date IS NULL OR task_due_date=0 OR task_due_date<=?)");
            reminderArgs.add(String.valueOf(end));
        }
        reminderSelection = withDone(sb, includeDone);
    }

    private static String withDone(StringBuilder sb, boolean includeDone) {
        if (!includeDone) {
            sb.append(" AND (task_complete_date IS NULL OR task_complete_date=0)");
        }
        return sb.toString();
    }

    /** Reminders are then ordered by when they were done, open ones first. */
    public void applyAlternateSort() {
        alternateSort = true;
    }

    /** The order clause that replaces the list's own one, or null. */
    public String getSortOverride() {
        return alternateSort ? "task_complete_date ASC, task_date ASC" : null;
    }

    public boolean isReminderFilter() {
        return reminderSelection != null;
    }

    /** The WHERE clause of the notes this filter shows; its values are in {@link #getSelectionArgs}. */
    public String getSelection() {
        return buildSelection(null);
    }

    public String[] getSelectionArgs() {
        ArrayList<String> args = new ArrayList<>();
        buildSelection(args);
        return args.toArray(new String[0]);
    }

    private String buildSelection(List<String> args) {
        if (args == null) {
            args = new ArrayList<>();
        }
        String noteTag = linked ? "linked_note_tag" : "note_tag";
        StringBuilder sb = new StringBuilder(filterType == 15 ? "is_active=0" : "is_active=1");
        switch (filterType) {
            case 1:
                sb.append(" AND guid IN (SELECT note_guid FROM ").append(noteTag).append(" WHERE tag_guid=?)");
                args.add(filterKey);
                break;
            case 2:
                if (linked) {
                    sb.append(" AND linked_notebook_guid=?");
                    args.add(linkedNotebookGuid != null ? linkedNotebookGuid : filterKey);
                } else {
                    sb.append(" AND notebook_guid=?");
                    args.add(filterKey);
                }
                break;
            case 3:
                // The key is the search (setQuery, or FILTER_BY 3's KEY); its prefix "*" matches as LIKE's "%".
                if (!TextUtils.isEmpty(filterKey)) {
                    sb.append(" AND title LIKE ?");
                    args.add("%" + filterKey.replace('*', '%') + "%");
                }
                break;
            case 4:
                sb.append(" AND guid NOT IN (SELECT note_guid FROM ").append(noteTag).append(")");
                break;
            case 5:
                sb.append(" AND notebook_guid IN (SELECT guid FROM notebooks WHERE stack=?)");
                args.add(filterKey);
                break;
            default:
                break;
        }
        if (filterType != 2 && linked && !TextUtils.isEmpty(linkedNotebookGuid)) {
            sb.append(" AND linked_notebook_guid=?");
            args.add(linkedNotebookGuid);
        }
        if (filterGuids != null && !filterGuids.isEmpty()) {
            sb.append(" AND guid IN (SELECT note_guid FROM ").append(noteTag).append(" WHERE tag_guid IN (");
            for (int i = 0; i < filterGuids.size(); i++) {
                sb.append(i == 0 ? "?" : ",?");
                args.add(filterGuids.get(i));
            }
            sb.append("))");
        }
        if (!TextUtils.isEmpty(contentClasses)) {
            String[] classes = contentClasses.split(",");
            sb.append(" AND (");
            for (int i = 0; i < classes.length; i++) {
                sb.append(i == 0 ? "content_class LIKE ?" : " OR content_class LIKE ?");
                args.add(classes[i] + "%");
            }
            sb.append(")");
        }
        if (!TextUtils.isEmpty(locationFilter)) {
            sb.append(" AND place_name=?");
            args.add(locationFilter);
        }
        if (reminderSelection != null) {
            sb.append(" AND ").append(reminderSelection);
            args.addAll(reminderArgs);
        }
        return sb.toString();
    }

    @Override
    public NoteCursorHelper clone() throws CloneNotSupportedException {
        NoteCursorHelper copy = (NoteCursorHelper) super.clone();
        copy.filterGuids = filterGuids == null ? null : new ArrayList<>(filterGuids);
        copy.reminderArgs = new ArrayList<>(reminderArgs);
        return copy;
    }
}
