/*
 * Per-note lock and update state: whether the note is lockable, whether the user dismissed the
 * update-later prompt, and who last edited it and when. It builds the localized "note updated"
 * message from that state and copies the state into a Bundle and back, so it survives recreation.
 */
package com.evernote.ui.note;

import android.content.Context;
import android.os.Bundle;

import com.obnevio.eldaren.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NoteLockState {
    public boolean isLockable;
    public boolean updateLaterDismissed;
    public String lastEditedUser;
    public long lastEditedTime;
    private SimpleDateFormat timeFormat;
    private SimpleDateFormat dateFormat;

    /**
     * The guid parameter is not used, and every field starts at its default.
     */
    public NoteLockState(String noteGuid) {
    }

    public String getUpdatedMessage(Context context) {
        // Without a user name, the generic message is used even if a time is known.
        if (this.lastEditedUser == null) {
            return context.getString(R.string.note_updated);
        }
        // A time of zero counts as unknown, giving the message with the user name only.
        if (this.lastEditedTime == 0) {
            return context.getString(R.string.note_updated_with_user, new Object[]{this.lastEditedUser});
        }
        String string;
        Calendar instance = Calendar.getInstance();
        Calendar instance2 = Calendar.getInstance();
        instance2.setTimeInMillis(this.lastEditedTime);
        // Same year and same day of year: show only the time.
        if (instance2.get(1) == instance.get(1) && instance2.get(6) == instance.get(6)) {
            // Formats are created once per instance in the default locale. "h:mm a" pads the minute,
            // so 15:05 shows as "3:05 PM".
            if (this.timeFormat == null) {
                this.timeFormat = new SimpleDateFormat("h:mm a");
            }
            string = context.getString(R.string.note_updated_with_user_time, new Object[]{this.lastEditedUser, this.timeFormat.format(new Date(this.lastEditedTime))});
        } else {
            // Edits from any other day, including the same day a year earlier, show month
            // abbreviation, day, four-digit year and time.
            if (this.dateFormat == null) {
                this.dateFormat = new SimpleDateFormat("MMM d yyyy h:mm a");
            }
            string = context.getString(R.string.note_updated_with_user_date, new Object[]{this.lastEditedUser, this.dateFormat.format(new Date(this.lastEditedTime))});
        }
        return string;
    }

    /**
     * The other three fields are read only when the note is lockable; otherwise they keep their
     * current values. Absent keys give false, null or 0 from the Bundle.
     */
    public void restore(Bundle bundle) {
        this.isLockable = bundle.getBoolean("note_lockis_lockable");
        if (this.isLockable) {
            this.updateLaterDismissed = bundle.getBoolean("note_lockupdate_later_dimissed");
            this.lastEditedUser = bundle.getString("note_locklast_edited_user");
            this.lastEditedTime = bundle.getLong("note_locklast_edited_time");
        }
    }

    /**
     * Keys must stay identical to those in restore. The last three are written only for a lockable
     * note, matching restore's check.
     */
    public void save(Bundle bundle) {
        bundle.putBoolean("note_lockis_lockable", this.isLockable);
        if (this.isLockable) {
            bundle.putBoolean("note_lockupdate_later_dimissed", this.updateLaterDismissed);
            bundle.putString("note_locklast_edited_user", this.lastEditedUser);
            bundle.putLong("note_locklast_edited_time", this.lastEditedTime);
        }
    }
}
