// Stand-in for the maker's user store call arguments of getMessageInvitation: the request body UserStoreClient sends.
// Wire form: field 1 invitationToken (in the call's parameter order).
package userstore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

public class GetMessageInvitationArgs {
    private static final TStruct STRUCT_DESC = new TStruct("getMessageInvitation_args");
    private static final TField INVITATIONTOKEN_FIELD = new TField("invitationToken", (byte) 11, (short) 1);

    private final String invitationToken;

    public GetMessageInvitationArgs(String invitationToken) {
        this.invitationToken = invitationToken;
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (invitationToken != null) {
            oprot.writeFieldBegin(INVITATIONTOKEN_FIELD);
            oprot.writeString(invitationToken);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
