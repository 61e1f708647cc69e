// Stand-in for the maker's user store call arguments of getOAuthCredential: the request body UserStoreClient sends.
// Wire form: field 1 authenticationToken, field 2 credentialId (in the call's parameter order).
package userstore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

/**
 * Only writes a request; unlike a Thrift-generated args class, it has no read method, setters or
 * isSet flags, and its fields are final.
 */
public class GetOAuthCredentialArgs {
    private static final TStruct STRUCT_DESC = new TStruct("getOAuthCredential_args");
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", (byte) 11, (short) 1);
    private static final TField CREDENTIALID_FIELD = new TField("credentialId", (byte) 6, (short) 2);

    private final String authenticationToken;
    private final short credentialId;

    public GetOAuthCredentialArgs(String authenticationToken, short credentialId) {
        this.authenticationToken = authenticationToken;
        this.credentialId = credentialId;
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            oprot.writeString(authenticationToken);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(CREDENTIALID_FIELD);
        oprot.writeI16(credentialId);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
