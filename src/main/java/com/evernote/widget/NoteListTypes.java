package com.evernote.widget;

import androidx.annotation.Nullable;

/**
 * What a list widget lists; the id is the value stored under WIDGET_NOTE_LIST_TYPE.
 */
public enum NoteListTypes {
    /** Notes, of the notebook the widget filters by (filterByKey). */
    NOTES(0),
    /** Notes with reminders, in the widget's reminder sort order. */
    REMINDERS(1),
    /** The account's shortcuts. */
    SHORTCUTS(2);

    private final int id;

    NoteListTypes(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** The list type with this id, or null for an id no type has. */
    @Nullable
    public static NoteListTypes getNoteListType(int id) {
        for (NoteListTypes type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
