package com.evernote.widget;

/**
 * The widget's action buttons, as its actions settings list them. WidgetSettingsValues stores a
 * button by its id.
 */
public final class WidgetActionsSettingsActivity {

    private WidgetActionsSettingsActivity() {
    }

    /** The kinds of button; normalizeButtons fills empty slots in this order. */
    public enum WidgetButtonType {
        TEXT_NOTE(0),
        CAMERA(1),
        AUDIO(2),
        HANDWRITING(3),
        REMINDER(4),
        ATTACHMENT(5),
        SEARCH(6),
        SETTINGS(9);

        private final int id;

        WidgetButtonType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}
