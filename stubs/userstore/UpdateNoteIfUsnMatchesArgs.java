// Stand-in for the maker's user store call arguments of updateNoteIfUsnMatches: the request body UserStoreClient sends.
// Wire form: field 1 authenticationToken, field 2 conflictInfo, field 3 note (in the call's parameter order).
package userstore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import tiers.ConflictInfo;

/**
 * Unlike a Thrift-generated call-arguments struct, which implements TBase and can also read
 * itself, this stub only writes its fields.
 */
public class UpdateNoteIfUsnMatchesArgs {
    private static final TStruct STRUCT_DESC = new TStruct("updateNoteIfUsnMatches_args");
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", (byte) 11, (short) 1);
    private static final TField CONFLICTINFO_FIELD = new TField("conflictInfo", (byte) 12, (short) 2);
    private static final TField NOTE_FIELD = new TField("note", (byte) 12, (short) 3);

    private final String authenticationToken;
    private final ConflictInfo conflictInfo;
    private final NoteUpdateOptions note;

    public UpdateNoteIfUsnMatchesArgs(String authenticationToken, ConflictInfo conflictInfo, NoteUpdateOptions note) {
        this.authenticationToken = authenticationToken;
        this.conflictInfo = conflictInfo;
        this.note = note;
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            oprot.writeString(authenticationToken);
            oprot.writeFieldEnd();
        }
        if (conflictInfo != null) {
            oprot.writeFieldBegin(CONFLICTINFO_FIELD);
            conflictInfo.write(oprot);
            oprot.writeFieldEnd();
        }
        if (note != null) {
            oprot.writeFieldBegin(NOTE_FIELD);
            note.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
