package com.evernote.preferences;

/**
 * The fields an auto-saving note screen keeps between visits (see PreferenceStore).
 */
public enum PreferenceKey {
    TITLE,
    CONTENT,
    REMINDER_DUE_DATE,
    REMINDER_TASK_ORDER
}
