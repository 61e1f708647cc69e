package com.evernote.note.composer.richtext;

/**
 * Find-in-note of the rich-text editor: the editor reports each search's matches to a
 * {@link FindListener}.
 */
public final class FindController {
    private FindController() {
    }

    /** Told the result of a find: the active match's index, the number of matches, and whether it was a find-again. */
    public interface FindListener {
        void onFindResultReceived(int activeMatch, int matchingWords, boolean findAgain);
    }
}
