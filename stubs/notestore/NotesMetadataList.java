// Stand-in for the note store API's NotesMetadataList (one page of a note search's results): only the members this tree calls.
package notestore;

import java.util.List;

public class NotesMetadataList {
    private final int totalNotes;
    private final List<NoteMetadata> notes;
    private final List<String> searchedWords;

    public NotesMetadataList(int totalNotes, List<NoteMetadata> notes, List<String> searchedWords) {
        this.totalNotes = totalNotes;
        this.notes = notes;
        this.searchedWords = searchedWords;
    }

    /** How many notes match the search in all, over every page. */
    public int getTotalNotes() {
        return totalNotes;
    }

    public List<NoteMetadata> getNotes() {
        return notes;
    }

    /** The words the server searched for. */
    public List<String> getSearchedWords() {
        return searchedWords;
    }
}
