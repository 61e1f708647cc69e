/*
 * Static setters that write injected dependencies straight into NoteListFragment fields: the
 * Firebase experiments, the plural formatter and the two GTM test objects. None of them checks for
 * null, so a null argument is stored as given, and each field stays unset until its setter is
 * called.
 */
package com.evernote.ui;

import com.evernote.android.experiment.firebase.FirebaseExperiments;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.client.gtm.Experiment;
import com.evernote.client.gtm.tests.BaseTest;

public final class NoteListFragmentInjector {

    public static void injectFirebaseExperiments(final NoteListFragment target, final FirebaseExperiments firebaseExperiments) {
        target.firebaseExperiments = firebaseExperiments;
    }

    public static void injectPlurals(final NoteListFragment target, final PluralFormatter plurals) {
        target.pluralsFormatter = plurals;
    }

    public static void injectGtmTestHelper(final NoteListFragment target, final BaseTest<?> gtmTestHelper) {
        target.gtmTestHelper = gtmTestHelper;
    }

    public static void injectGtmTests(final NoteListFragment target, final Experiment gtmTests) {
        target.gtmTests = gtmTests;
    }

}
