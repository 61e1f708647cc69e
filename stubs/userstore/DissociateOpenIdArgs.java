// Stand-in for the maker's user store call arguments of dissociateOpenIDFromUser: the request body UserStoreClient sends.
// Wire form: field 1 authenticationToken, field 2 openId (in the call's parameter order).
package userstore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import types.OpenIdCredential;

public class DissociateOpenIdArgs {
    private static final TStruct STRUCT_DESC = new TStruct("dissociateOpenIDFromUser_args");
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", (byte) 11, (short) 1);
    private static final TField OPENID_FIELD = new TField("openId", (byte) 12, (short) 2);

    private final String authenticationToken;
    private final OpenIdCredential openId;

    public DissociateOpenIdArgs(String authenticationToken, OpenIdCredential openId) {
        this.authenticationToken = authenticationToken;
        this.openId = openId;
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            oprot.writeString(authenticationToken);
            oprot.writeFieldEnd();
        }
        if (openId != null) {
            oprot.writeFieldBegin(OPENID_FIELD);
            openId.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
