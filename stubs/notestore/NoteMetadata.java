// Stand-in for the note store API's NoteMetadata (a note's metadata in a search result): only the members this tree calls.
package notestore;

public class NoteMetadata {
    private final String guid;
    private final int updateSequenceNum;

    public NoteMetadata(String guid, int updateSequenceNum) {
        this.guid = guid;
        this.updateSequenceNum = updateSequenceNum;
    }

    public String getGuid() {
        return guid;
    }

    public int getUpdateSequenceNum() {
        return updateSequenceNum;
    }
}
