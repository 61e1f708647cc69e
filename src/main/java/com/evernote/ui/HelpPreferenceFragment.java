/*
 * Builds the help settings screen from R.xml.help_preferences and handles taps on two of its
 * entries through one shared listener that switches on the preference key. "explore_yxbj" opens
 * ExploreEvernoteActivity only when the account info reports explore as enabled. "HelpAndLearning"
 * opens a help web page in a viewer chosen by the system. Both keys return true, so the tap counts
 * as handled, and any other key returns false. onCreate has to load the XML before it looks up
 * those keys, because the listener is attached to the preferences that lookup returns.
 */
package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;

import app.worker.BuildInfo;
import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.ExploreEvernoteActivity;
import com.obnevio.eldaren.R;
import logging.TaggedLogger;

public class HelpPreferenceFragment extends EvernotePreferenceFragment {
    private static final TaggedLogger log = TaggedLogger.forName("HelpPreferenceFragment");


    /**
     * Passed as the value of the help_and_learning tracking event.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * One instance serves both preferences, so each new key needs a case here as well as a
     * setOnPreferenceClickListener call in onCreate.
     */
    private Preference.OnPreferenceClickListener clickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            switch (preference.getKey()) {
                case "explore_yxbj": {
                    if (getAccount().getInfo().isExploreEnabled()) {
                        Tracker.trackEvent(
                                "internal_android_click",
                                "NoteListFragment",
                                "about",
                                0);
                        Intent explore = new Intent();
                        explore.setClass(activity, ExploreEvernoteActivity.class);
                        startActivity(explore);
                    }
                    // Returns true even when explore is disabled, so the tap is consumed and
                    // nothing opens.
                    return true;
                }
                case "HelpAndLearning": {
                    // The account's username is what gets sent as the requestor_username query
                    // parameter.
                    String sessionToken = getAccount().getInfo().getUsername();
                    // With a custom help URL, three parameters are appended: application,
                    // application_version (the build revision from BuildInfo) and
                    // requestor_username. Without one, the fixed in-app help address is used as it
                    // is.
                    Uri url = getAccount().getInfo().usesCustomHelpUrl() ?
                            Uri.parse(getAccount().getInfo().getHelpUrl()).buildUpon()
                                    .appendQueryParameter("application", "YXBJAndroidNew")
                                    .appendQueryParameter("application_version",
                                            BuildInfo.getInstance(Evernote.getAppContext()).get(BuildInfo.BuildInfoKey.REVISION))
                                    .appendQueryParameter("requestor_username", sessionToken).build() :
                            Uri.parse("https://help.evernote.com/hc/?layout=inapp");

                    activity.startActivity(new Intent(Intent.ACTION_VIEW, url));
                    Tracker.trackEvent("settings", "support", "help_and_learning", DEFAULT_VALUE);
                    return true;
                }
            }
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.help_preferences);

        // Both keys must exist in help_preferences, since the lookups are used below without a
        // null check.
        Preference helpAndLearning = findPreference("HelpAndLearning");
        Preference explore = findPreference("explore_yxbj");
        helpAndLearning.setOnPreferenceClickListener(clickListener);
        explore.setOnPreferenceClickListener(clickListener);
    }
}
