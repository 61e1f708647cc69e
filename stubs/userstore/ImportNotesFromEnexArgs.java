// Stand-in for the maker's user store call arguments of importNotesFromEnex: the request body UserStoreClient sends.
// Wire form: field 1 authenticationToken, field 2 enexXml, field 3 targetNotebookGuid, field 4 validate, field 5 targetNoteStore, field 6 localNotebookOnly (in the call's parameter order).
package userstore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

/**
 * Only writes a request; unlike a Thrift-generated args class, it has no read method, setters,
 * isSet flags for its three booleans, or equality, and every field is fixed at construction.
 */
public class ImportNotesFromEnexArgs {
    private static final TStruct STRUCT_DESC = new TStruct("importNotesFromEnex_args");
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", (byte) 11, (short) 1);
    private static final TField ENEXXML_FIELD = new TField("enexXml", (byte) 11, (short) 2);
    private static final TField TARGETNOTEBOOKGUID_FIELD = new TField("targetNotebookGuid", (byte) 11, (short) 3);
    private static final TField VALIDATE_FIELD = new TField("validate", (byte) 2, (short) 4);
    private static final TField TARGETNOTESTORE_FIELD = new TField("targetNoteStore", (byte) 2, (short) 5);
    private static final TField LOCALNOTEBOOKONLY_FIELD = new TField("localNotebookOnly", (byte) 2, (short) 6);

    private final String authenticationToken;
    private final String enexXml;
    private final String targetNotebookGuid;
    private final boolean validate;
    private final boolean targetNoteStore;
    private final boolean localNotebookOnly;

    public ImportNotesFromEnexArgs(String authenticationToken, String enexXml, String targetNotebookGuid, boolean validate, boolean targetNoteStore, boolean localNotebookOnly) {
        this.authenticationToken = authenticationToken;
        this.enexXml = enexXml;
        this.targetNotebookGuid = targetNotebookGuid;
        this.validate = validate;
        this.targetNoteStore = targetNoteStore;
        this.localNotebookOnly = localNotebookOnly;
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            oprot.writeString(authenticationToken);
            oprot.writeFieldEnd();
        }
        if (enexXml != null) {
            oprot.writeFieldBegin(ENEXXML_FIELD);
            oprot.writeString(enexXml);
            oprot.writeFieldEnd();
        }
        if (targetNotebookGuid != null) {
            oprot.writeFieldBegin(TARGETNOTEBOOKGUID_FIELD);
            oprot.writeString(targetNotebookGuid);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(VALIDATE_FIELD);
        oprot.writeBool(validate);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(TARGETNOTESTORE_FIELD);
        oprot.writeBool(targetNoteStore);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(LOCALNOTEBOOKONLY_FIELD);
        oprot.writeBool(localNotebookOnly);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
