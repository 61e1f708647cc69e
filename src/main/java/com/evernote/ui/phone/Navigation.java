package com.evernote.ui.phone;

/** The phone layout's screens that other screens open by intent, and the activity that shows each. */
public enum Navigation {
    NoteView(DrawerNoteViewActivity.class);

    private final Class<?> activityClass;

    Navigation(Class<?> activityClass) {
        this.activityClass = activityClass;
    }

    public Class<?> activityClass() {
        return activityClass;
    }
}
