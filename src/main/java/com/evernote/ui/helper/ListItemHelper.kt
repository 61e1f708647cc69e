package com.evernote.ui.helper

/**
 * The reminder options of a note list: the reminder sort order, whether reminders of every date
 * are shown (not only those due by today) and whether done reminders are shown.
 */
class ListItemHelper(
    private val order: NoteListAdapter.SortOrder,
    private val allDates: Boolean,
    private val done: Boolean
) {

    fun sortOrder(): NoteListAdapter.SortOrder = order

    fun getSortOrder(): NoteListAdapter.SortOrder = order

    fun includeAllDates(): Boolean = allDates

    fun includeDone(): Boolean = done

    /** The sort order, the part of the options kept when the reminder flags change. */
    fun getBaseOptions(): NoteListAdapter.SortOrder = order

    fun withReminderOptions(order: NoteListAdapter.SortOrder, allDates: Boolean, done: Boolean): ListItemHelper =
        ListItemHelper(order, allDates, done)
}
