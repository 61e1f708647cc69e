package com.evernote.ui;

import com.evernote.android.experiment.firebase.ExperimentProvider;
import com.evernote.android.plurals.Plurals;
import com.evernote.client.gtm.tests.GtmTestHelper;
import com.evernote.client.gtm.tests.GtmTestRegistry;

import injection.Injector;

/**
 * Field injectors for NoteListFragment. Each static method only assigns one dependency to the
 * target, so the target must already exist.
 */
public final class NoteListFragmentInjector implements Injector<NoteListFragment> {

    public static void injectFirebaseExperiments(final NoteListFragment target, final ExperimentProvider firebaseExperiments) {
        target.firebaseExperiments = firebaseExperiments;
    }

    public static void injectPlurals(final NoteListFragment target, final Plurals plurals) {
        target.plurals = plurals;
    }

    public static void injectGtmTestHelper(final NoteListFragment target, final GtmTestHelper gtmTestHelper) {
        target.gtmTestHelper = gtmTestHelper;
    }

    public static void injectGtmTests(final NoteListFragment target, final GtmTestRegistry gtmTests) {
        target.gtmTests = gtmTests;
    }

}
