// Stand-in for the maker's user store call arguments of getTsdEligibility: the request body UserStoreClient sends.
// Wire form: field 1 authenticationToken, field 2 notebookRestrictions (in the call's parameter order).
package userstore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

/**
 * Write-only: a Thrift-generated args class would also offer read, setters, isSet checks and
 * equality, which this class lacks.
 */
public class GetTsdEligibilityArgs {
    private static final TStruct STRUCT_DESC = new TStruct("getTsdEligibility_args");
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", (byte) 11, (short) 1);
    private static final TField NOTEBOOKRESTRICTIONS_FIELD = new TField("notebookRestrictions", (byte) 12, (short) 2);

    private final String authenticationToken;
    private final TsdEligibilityParameters notebookRestrictions;

    public GetTsdEligibilityArgs(String authenticationToken, TsdEligibilityParameters notebookRestrictions) {
        this.authenticationToken = authenticationToken;
        this.notebookRestrictions = notebookRestrictions;
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            oprot.writeString(authenticationToken);
            oprot.writeFieldEnd();
        }
        if (notebookRestrictions != null) {
            oprot.writeFieldBegin(NOTEBOOKRESTRICTIONS_FIELD);
            notebookRestrictions.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
