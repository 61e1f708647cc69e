package com.evernote.android.room.types;

import androidx.annotation.Nullable;

/**
 * Kind of a shortcut, stored in the shortcut_type column and intent extras as its value.
 */
public enum ShortcutType {
    NOTE("Note"),
    NOTEBOOK("Notebook"),
    STACK("Stack"),
    TAG("Tag"),
    SAVED_SEARCH("SavedSearch"),
    TRASH("Trash"),
    BUSINESS_TRASH("BusinessTrash");

    public static final Companion Companion = new Companion();

    private final String value;

    ShortcutType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * @return the type stored as this value, or null for none
         */
        @Nullable
        public ShortcutType fromValue(@Nullable String value) {
            for (ShortcutType type : values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }
            return null;
        }
    }
}
