package com.evernote.util;

/**
 * The feature names the note screens ask ServiceLocator.features() about, under the name they
 * use: each is the Features.Feature of the same name.
 */
public final class FeatureSet {
    private FeatureSet() {
    }

    public static final class Feature {
        public static final Features.Feature IN_NOTE_SEARCH = Features.Feature.IN_NOTE_SEARCH;

        private Feature() {
        }
    }
}
