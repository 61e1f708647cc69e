// Stand-in for the maker's user store call arguments of getScopedGoogleOAuthCredential: the request body UserStoreClient sends.
// Wire form: field 1 authenticationToken, field 2 googleServiceName (in the call's parameter order).
package userstore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

/**
 * Unlike a Thrift-generated args class, this one can only be written: it has no read method, no
 * setters and no isSet checks.
 */
public class GetScopedGoogleOAuthCredentialArgs {
    private static final TStruct STRUCT_DESC = new TStruct("getScopedGoogleOAuthCredential_args");
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", (byte) 11, (short) 1);
    private static final TField GOOGLESERVICENAME_FIELD = new TField("googleServiceName", (byte) 11, (short) 2);

    private final String authenticationToken;
    private final String googleServiceName;

    public GetScopedGoogleOAuthCredentialArgs(String authenticationToken, String googleServiceName) {
        this.authenticationToken = authenticationToken;
        this.googleServiceName = googleServiceName;
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            oprot.writeString(authenticationToken);
            oprot.writeFieldEnd();
        }
        if (googleServiceName != null) {
            oprot.writeFieldBegin(GOOGLESERVICENAME_FIELD);
            oprot.writeString(googleServiceName);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
