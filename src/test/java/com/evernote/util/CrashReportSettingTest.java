/*
 * Checks that the crash listener nested in AppConfig declines a report once the
 * automatically_send_crash_logs preference is false; the listener is reached by reflection through
 * its declared constructor that takes a boolean.
 */
package com.evernote.util;

import static org.junit.Assert.assertFalse;

import com.evernote.PreferenceHelper;
import com.microsoft.appcenter.crashes.AbstractCrashesListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;

/** The crash reports' listener, with automatic sending of crash logs turned off in the settings. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportSettingTest {

    @Test
    public void noCrashReportIsSentWhenTheUserTurnedAutomaticSendingOff() throws Exception {
        // commit() writes synchronously, so the listener sees the false value at once.
        PreferenceHelper.getDefaultPreferences().edit().putBoolean("automatically_send_crash_logs", false).commit();
        Constructor<?> listener = Class.forName("com.evernote.util.AppConfig$CrashListener").getDeclaredConstructor(boolean.class);
        listener.setAccessible(true);
        // The report argument is null, so the preference alone decides the result.
        assertFalse(((AbstractCrashesListener) listener.newInstance(true)).shouldProcess(null));
    }
}
