package com.evernote.ui.helper;

/**
 * The SQL order clause of each note list sort order. Linked notes keep their rows in their own
 * table, with the same column names.
 */
public final class SortHelper {

    private SortHelper() {
    }

    /** The columns and ORDER BY clause of a grouped note list. */
    public static final class ProjectionInfo {
        public final String[] projection;
        public final String sortOrder;

        ProjectionInfo(String[] projection, String sortOrder) {
            this.projection = projection;
            this.sortOrder = sortOrder;
        }
    }

    /**
     * The projection and sort of a note list grouped by order: the note row columns (linked rows with
     * their linked notebook and restrictions) sorted by the order's clause, so that each group's
     * rows come together.
     */
    public static ProjectionInfo getGroupedProjection(boolean linked, NoteListAdapter.SortOrder order) {
        String[] projection = linked ? new LinkedNoteCursor.Columns().getProjection() : NoteListAdapter.NOTE_PROJECTION;
        return new ProjectionInfo(projection, getSortClause(order, linked));
    }

    /** The ORDER BY clause of order; linked says the rows are linked notes. */
    public static String getSortClause(NoteListAdapter.SortOrder order, boolean linked) {
        switch (order) {
            case BY_DATE_UPDATED_19:
                return "updated ASC";
            case BY_DATE_CREATED_91:
                return "created DESC";
            case BY_DATE_CREATED_19:
                return "created ASC";
            case BY_TITLE_AZ:
                return "title COLLATE NOCASE ASC";
            case BY_NOTEBOOK_AZ:
                return (linked ? "linked_notebook_guid" : "notebook_guid") + " ASC, updated DESC";
            case BY_NOTE_SIZE:
                return "content_length DESC";
            case BY_REMINDER_DATE_SECTIONS:
            case BY_TASK_DUE_DATE_19:
                return "task_due_date ASC, task_date ASC";
            case BY_REMINDER_NOTEBOOK:
            case BY_TASK_DATE_19:
                return "task_date ASC";
            case BY_DATE_UPDATED_91:
            default:
                return "updated DESC";
        }
    }
}
