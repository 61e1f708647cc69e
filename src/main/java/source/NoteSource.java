package source;

import notes.NoteExtras;

/**
 * Values of a note intent's "SOURCE" extra.
 */
public final class NoteSource {
    /** A note made with the super note editor. */
    public static final String SUPER_NOTE = NoteExtras.SUPER_NOTE_SOURCE;

    private NoteSource() {
    }
}
