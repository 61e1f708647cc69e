/*
 * Drives DarkModeSettingActivity under Robolectric. A tap on a mode row opens a restart
 * AlertDialog, and only its positive button commits the choice. The first test then checks the
 * Pref flags, the theme name DarkThemeKt reports and which row carries the check mark, and
 * confirms that a newly built activity reads the saved mode back. The second test checks that
 * cancelling leaves the mode, the flags and the marks untouched.
 */
package com.obnevio.eldaren.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evernote.Pref;
import com.obnevio.eldaren.R;
import com.obnevio.utils.DarkThemeKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DarkModeSettingActivityTest {

    /**
     * Runs create, start and resume on a new instance each time, so a second call reads the saved
     * preferences again instead of reusing the first screen's state.
     */
    private static DarkModeSettingActivity open() {
        return Robolectric.buildActivity(DarkModeSettingActivity.class).setup().get();
    }

    /**
     * Taps the row, then presses the given button on the most recent dialog, which is the restart
     * dialog the tap opened; the final idle runs the work posted to the main looper before the
     * caller asserts.
     */
    private static void choose(DarkModeSettingActivity screen, int rowId, int button) {
        screen.findViewById(rowId).performClick();
        AlertDialog restartDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        restartDialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The check mark sits at the row's end (the right compound drawable). */
    private static boolean checked(DarkModeSettingActivity screen, int rowId) {
        return ((TextView) screen.findViewById(rowId)).getCompoundDrawables()[2] != null;
    }

    @Test
    public void choosingDarkModeIsSavedForTheScreensThatReadTheThemeAndShownCheckedOnReopening() {
        DarkModeSettingActivity screen = open();
        // A fresh install follows the system, whose mode here is not night.
        assertEquals(3, screen.getMode());
        assertTrue(checked(screen, R.id.tv_follow_system));
        assertEquals("light", DarkThemeKt.getCurrentTheme());

        choose(screen, R.id.tv_dark_mode, DialogInterface.BUTTON_POSITIVE);

        assertTrue(Pref.USE_DARK_THEME.value());
        assertFalse(Pref.USE_FOLLOW_SYSTEM.value());
        // The editors and the home header take their theme name from here.
        assertEquals("dark", DarkThemeKt.getCurrentTheme());
        assertTrue(checked(screen, R.id.tv_dark_mode));
        assertFalse(checked(screen, R.id.tv_follow_system));

        DarkModeSettingActivity reopened = open();
        // The reopened screen reports 1 once the dark row was chosen, against the 3 it reported
        // while following the system.
        assertEquals(1, reopened.getMode());
        assertNotNull(((TextView) reopened.findViewById(R.id.tv_dark_mode)).getCompoundDrawables()[2]);
    }

    @Test
    public void cancellingTheRestartDialogKeepsTheModeAndTheSavedFlags() {
        DarkModeSettingActivity screen = open();
        // Light mode is picked but the restart dialog is declined, so the fresh-install
        // follow-system state must survive.
        choose(screen, R.id.tv_light_mode, DialogInterface.BUTTON_NEGATIVE);

        assertEquals(3, screen.getMode());
        assertTrue(Pref.USE_FOLLOW_SYSTEM.value());
        assertFalse(Pref.USE_DARK_THEME.value());
        assertNull(((TextView) screen.findViewById(R.id.tv_light_mode)).getCompoundDrawables()[2]);
    }
}
