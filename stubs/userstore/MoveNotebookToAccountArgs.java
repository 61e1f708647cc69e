// Stand-in for the maker's user store call arguments of moveNotebookToAccount: the request body UserStoreClient sends.
// Wire form: field 1 authenticationToken, field 2 linkedNotebookGuid (in the call's parameter order).
package userstore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

/**
 * Write-only, unlike the Thrift struct it imitates, which also implements TBase with read,
 * validate, equals and deepCopy; nothing here can decode these arguments.
 */
public class MoveNotebookToAccountArgs {
    private static final TStruct STRUCT_DESC = new TStruct("moveNotebookToAccount_args");
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", (byte) 11, (short) 1);
    private static final TField LINKEDNOTEBOOKGUID_FIELD = new TField("linkedNotebookGuid", (byte) 11, (short) 2);

    private final String authenticationToken;
    private final String linkedNotebookGuid;

    public MoveNotebookToAccountArgs(String authenticationToken, String linkedNotebookGuid) {
        this.authenticationToken = authenticationToken;
        this.linkedNotebookGuid = linkedNotebookGuid;
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            oprot.writeString(authenticationToken);
            oprot.writeFieldEnd();
        }
        if (linkedNotebookGuid != null) {
            oprot.writeFieldBegin(LINKEDNOTEBOOKGUID_FIELD);
            oprot.writeString(linkedNotebookGuid);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
