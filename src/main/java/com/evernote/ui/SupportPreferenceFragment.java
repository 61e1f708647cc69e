/*
 * Loads the support preferences from XML. When the send-activity-log entry is tapped, it starts a
 * SendLogTask on the shared thread pool and gives it a host object that reports the fragment's
 * activity and whether that activity is gone.
 */
package com.evernote.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;

import com.evernote.util.SendLogTask;
import com.obnevio.eldaren.R;

/**
 * "Support" settings screen, opened from {@link AboutPreferenceFragment}: sends the activity log.
 */
public class SupportPreferenceFragment extends EvernotePreferenceFragment {

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        addPreferencesFromResource(R.xml.support_preferences);

        findPreference("send_activity_log").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                new SendLogTask(new ExitableHost() {
                    @Override
                    public boolean isExited() {
                        // The activity field is read on every call, so a task that is still
                        // running after the screen goes away sees it as exited.
                        return activity == null || activity.isFinishing();
                    }

                    @Override
                    public Activity self() {
                        return activity;
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // Returning true marks the click as handled.
                return true;
            }
        });
    }
}
