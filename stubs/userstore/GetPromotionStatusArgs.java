// Stand-in for the maker's user store call arguments of getPromotionStatus: the request body UserStoreClient sends.
// Wire form: field 1 authenticationToken, field 2 names (in the call's parameter order).
package userstore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

/**
 * Only serializes the request; a Thrift-generated args class would also offer read, setters, isSet
 * checks and equality, none of which exist here.
 */
public class GetPromotionStatusArgs {
    private static final TStruct STRUCT_DESC = new TStruct("getPromotionStatus_args");
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", (byte) 11, (short) 1);
    private static final TField NAMES_FIELD = new TField("names", (byte) 15, (short) 2);

    private final String authenticationToken;
    private final java.util.List<String> names;

    public GetPromotionStatusArgs(String authenticationToken, java.util.List<String> names) {
        this.authenticationToken = authenticationToken;
        this.names = names;
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            oprot.writeString(authenticationToken);
            oprot.writeFieldEnd();
        }
        if (names != null) {
            oprot.writeFieldBegin(NAMES_FIELD);
            oprot.writeListBegin(new TList((byte) 11, names.size()));
            for (String item : names) {
                oprot.writeString(item);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
