// Stand-in for the maker's user store call arguments of addResourceToNote: the request body UserStoreClient sends.
// Wire form: field 1 authenticationToken, field 2 resourceToAdd (in the call's parameter order).
package userstore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import tiers.Resource;

public class AddResourceToNoteArgs {
    private static final TStruct STRUCT_DESC = new TStruct("addResourceToNote_args");
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", (byte) 11, (short) 1);
    private static final TField RESOURCETOADD_FIELD = new TField("resourceToAdd", (byte) 12, (short) 2);

    private final String authenticationToken;
    private final Resource resourceToAdd;

    public AddResourceToNoteArgs(String authenticationToken, Resource resourceToAdd) {
        this.authenticationToken = authenticationToken;
        this.resourceToAdd = resourceToAdd;
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            oprot.writeString(authenticationToken);
            oprot.writeFieldEnd();
        }
        if (resourceToAdd != null) {
            oprot.writeFieldBegin(RESOURCETOADD_FIELD);
            resourceToAdd.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
