// Stand-in for the maker's user store call arguments of insertShareNoteEventLog: the request body UserStoreClient sends.
// Wire form: field 1 req (in the call's parameter order).
package userstore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

public class InsertShareNoteEventLogArgs {
    private static final TStruct STRUCT_DESC = new TStruct("insertShareNoteEventLog_args");
    private static final TField REQ_FIELD = new TField("req", (byte) 12, (short) 1);

    private final ShareNoteEventLog req;

    public InsertShareNoteEventLogArgs(ShareNoteEventLog req) {
        this.req = req;
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (req != null) {
            oprot.writeFieldBegin(REQ_FIELD);
            req.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
