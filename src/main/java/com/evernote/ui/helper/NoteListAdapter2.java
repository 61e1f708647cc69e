package com.evernote.ui.helper;

import com.evernote.Evernote;
import com.evernote.PreferenceHelper;

import java.util.List;
import java.util.Locale;

/**
 * The rows of a note list. Holds the list's sort orders, the kinds of note and of share recipient
 * the rows tell apart, and the reminder groups a grouped list is cut into.
 */
public class NoteListAdapter2 {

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
