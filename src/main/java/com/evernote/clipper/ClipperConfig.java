package com.evernote.clipper;

/** Settings of a web clip. */
public final class ClipperConfig {

    /** How much of the page a clip takes. */
    public enum ClipMode {
        FULL_PAGE
    }

    private ClipperConfig() {
    }
}
