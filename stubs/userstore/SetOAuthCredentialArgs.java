// Stand-in for the maker's user store call arguments of setOAuthCredential: the request body UserStoreClient sends.
// Wire form: field 1 authenticationToken, field 2 oauthCredential (in the call's parameter order).
package userstore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

/**
 * The Thrift struct it imitates reads, validates, compares and copies via TBase; this stub only
 * writes, and its nested credential stub writes no fields.
 */
public class SetOAuthCredentialArgs {
    private static final TStruct STRUCT_DESC = new TStruct("setOAuthCredential_args");
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", (byte) 11, (short) 1);
    private static final TField OAUTHCREDENTIAL_FIELD = new TField("oauthCredential", (byte) 12, (short) 2);

    private final String authenticationToken;
    private final OAuthCredential oauthCredential;

    public SetOAuthCredentialArgs(String authenticationToken, OAuthCredential oauthCredential) {
        this.authenticationToken = authenticationToken;
        this.oauthCredential = oauthCredential;
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            oprot.writeString(authenticationToken);
            oprot.writeFieldEnd();
        }
        if (oauthCredential != null) {
            oprot.writeFieldBegin(OAUTHCREDENTIAL_FIELD);
            oauthCredential.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
