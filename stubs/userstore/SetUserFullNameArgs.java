// Stand-in for the maker's user store call arguments of setUserFullName: the request body UserStoreClient sends.
// Wire form: field 1 authenticationToken, field 2 name (in the call's parameter order).
package userstore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

/**
 * This stub encodes only; the Thrift struct it imitates additionally implements TBase with read,
 * validate, equals and deepCopy.
 */
public class SetUserFullNameArgs {
    private static final TStruct STRUCT_DESC = new TStruct("setUserFullName_args");
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", (byte) 11, (short) 1);
    private static final TField NAME_FIELD = new TField("name", (byte) 11, (short) 2);

    private final String authenticationToken;
    private final String name;

    public SetUserFullNameArgs(String authenticationToken, String name) {
        this.authenticationToken = authenticationToken;
        this.name = name;
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            oprot.writeString(authenticationToken);
            oprot.writeFieldEnd();
        }
        if (name != null) {
            oprot.writeFieldBegin(NAME_FIELD);
            oprot.writeString(name);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
