// Stand-in for the maker's user store call arguments of associateOpenIDWithUser: the request body UserStoreClient sends.
// Wire form: field 1 authenticationToken, field 2 openIdForNewUser (in the call's parameter order).
package userstore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import types.OpenIdCredential;

public class AssociateOpenIdArgs {
    private static final TStruct STRUCT_DESC = new TStruct("associateOpenIDWithUser_args");
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", (byte) 11, (short) 1);
    private static final TField OPENIDFORNEWUSER_FIELD = new TField("openIdForNewUser", (byte) 12, (short) 2);

    private final String authenticationToken;
    private final OpenIdCredential openIdForNewUser;

    public AssociateOpenIdArgs(String authenticationToken, OpenIdCredential openIdForNewUser) {
        this.authenticationToken = authenticationToken;
        this.openIdForNewUser = openIdForNewUser;
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            oprot.writeString(authenticationToken);
            oprot.writeFieldEnd();
        }
        if (openIdForNewUser != null) {
            oprot.writeFieldBegin(OPENIDFORNEWUSER_FIELD);
            openIdForNewUser.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
