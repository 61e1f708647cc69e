// Stand-in for the maker's user store call arguments of fetchUser: the request body UserStoreClient sends.
// Wire form: field 1 authenticationToken (string).
package userstore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

public class FetchUserArgs {
    private static final TStruct STRUCT_DESC = new TStruct("fetchUser_args");
    private static final TField AUTHENTICATION_TOKEN_FIELD = new TField("authenticationToken", (byte) 11, (short) 1);

    private final String authenticationToken;

    public FetchUserArgs(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD);
            oprot.writeString(authenticationToken);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
