// Stand-in for the maker's user store call arguments of claimMessageInvitation: the request body UserStoreClient sends.
// Wire form: field 1 authenticationToken, field 2 invitationToken (in the call's parameter order).
package userstore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

public class ClaimMessageInvitationArgs {
    private static final TStruct STRUCT_DESC = new TStruct("claimMessageInvitation_args");
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", (byte) 11, (short) 1);
    private static final TField INVITATIONTOKEN_FIELD = new TField("invitationToken", (byte) 11, (short) 2);

    private final String authenticationToken;
    private final String invitationToken;

    public ClaimMessageInvitationArgs(String authenticationToken, String invitationToken) {
        this.authenticationToken = authenticationToken;
        this.invitationToken = invitationToken;
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            oprot.writeString(authenticationToken);
            oprot.writeFieldEnd();
        }
        if (invitationToken != null) {
            oprot.writeFieldBegin(INVITATIONTOKEN_FIELD);
            oprot.writeString(invitationToken);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
