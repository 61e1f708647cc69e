// Stand-in for the maker's user store call arguments of setRelatedContentSourceActivated: the request body UserStoreClient sends.
// Wire form: field 1 authenticationToken, field 2 contentType, field 3 activated (in the call's parameter order).
package userstore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

/**
 * Write-only: the Thrift struct it imitates also implements TBase, with read, validate, equals and
 * deepCopy, none of which exist in this stub.
 */
public class SetRelatedContentSourceActivatedArgs {
    private static final TStruct STRUCT_DESC = new TStruct("setRelatedContentSourceActivated_args");
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", (byte) 11, (short) 1);
    private static final TField CONTENTTYPE_FIELD = new TField("contentType", (byte) 11, (short) 2);
    private static final TField ACTIVATED_FIELD = new TField("activated", (byte) 2, (short) 3);

    private final String authenticationToken;
    private final String contentType;
    private final boolean activated;

    public SetRelatedContentSourceActivatedArgs(String authenticationToken, String contentType, boolean activated) {
        this.authenticationToken = authenticationToken;
        this.contentType = contentType;
        this.activated = activated;
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            oprot.writeString(authenticationToken);
            oprot.writeFieldEnd();
        }
        if (contentType != null) {
            oprot.writeFieldBegin(CONTENTTYPE_FIELD);
            oprot.writeString(contentType);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(ACTIVATED_FIELD);
        oprot.writeBool(activated);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
