/*
 * Checks how NoteLockState carries its lock fields through a Bundle and how it words its updated
 * message. The first test saves into a Bundle and restores into a second instance, once lockable
 * and once not. The others read getUpdatedMessage with the Robolectric application Context, adding
 * what is known about the last edit one step at a time.
 */
package com.evernote.ui.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.obnevio.eldaren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoteLockStateTest {

    @Test
    public void lockStateSurvivesSaveAndRestoreOnlyWhenLockable() {
        NoteLockState state = new NoteLockState("g");
        state.isLockable = true;
        state.lastEditedUser = "Ann";
        state.lastEditedTime = 42L;
        Bundle bundle = new Bundle();
        state.save(bundle);
        NoteLockState restored = new NoteLockState("g");
        restored.restore(bundle);
        assertTrue(restored.isLockable);
        assertEquals("Ann", restored.lastEditedUser);
        assertEquals(42L, restored.lastEditedTime);

        // With the lock off, save writes a single entry. Restoring it turns isLockable off but
        // leaves lastEditedUser as the first restore set it, so only a lockable save carries the
        // editor's name and time.
        state.isLockable = false;
        Bundle unlocked = new Bundle();
        state.save(unlocked);
        assertEquals(1, unlocked.size());
        restored.restore(unlocked);
        assertFalse(restored.isLockable);
        assertEquals("Ann", restored.lastEditedUser);
    }

    @Test
    public void updatedMessageNamesWhatIsKnown() {
        Context context = RuntimeEnvironment.getApplication();
        NoteLockState state = new NoteLockState("g");
        // With no user and no time set, the plain note_updated string is expected. With a user,
        // the message gains the name. With a time as well, it adds the time formatted as h:mm a in
        // the default locale.
        assertEquals(context.getString(R.string.note_updated), state.getUpdatedMessage(context));
        state.lastEditedUser = "Ann";
        assertEquals(context.getString(R.string.note_updated_with_user, "Ann"), state.getUpdatedMessage(context));
        state.lastEditedTime = System.currentTimeMillis();
        assertEquals(context.getString(R.string.note_updated_with_user_time, "Ann",
                new java.text.SimpleDateFormat("h:mm a").format(new java.util.Date(state.lastEditedTime))),
                state.getUpdatedMessage(context));
    }

    @Test
    public void editTimeShowsTheMinuteWithTwoDigits() {
        Context context = RuntimeEnvironment.getApplication();
        NoteLockState state = new NoteLockState("g");
        state.lastEditedUser = "Ann";
        // Sets today's date to 15:05 in the default time zone, which h:mm turns into 3:05. The
        // check fails if the minute loses its leading zero and shows as 3:5.
        java.util.Calendar fivePastThree = java.util.Calendar.getInstance();
        fivePastThree.set(java.util.Calendar.HOUR_OF_DAY, 15);
        fivePastThree.set(java.util.Calendar.MINUTE, 5);
        state.lastEditedTime = fivePastThree.getTimeInMillis();
        assertTrue(state.getUpdatedMessage(context).contains("3:05"));
    }
}
