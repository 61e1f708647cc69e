// Stand-in for the maker's user store call arguments of sendAppFeedback: the request body UserStoreClient sends.
// Wire form: field 1 authenticationToken, field 2 appFeedback (in the call's parameter order).
package userstore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

/**
 * Unlike the Thrift struct it imitates, there is no TBase, read, validate, equals or deepCopy
 * here: this stub only encodes the token and feedback.
 */
public class SendAppFeedbackArgs {
    private static final TStruct STRUCT_DESC = new TStruct("sendAppFeedback_args");
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", (byte) 11, (short) 1);
    private static final TField APPFEEDBACK_FIELD = new TField("appFeedback", (byte) 12, (short) 2);

    private final String authenticationToken;
    private final AppFeedback appFeedback;

    public SendAppFeedbackArgs(String authenticationToken, AppFeedback appFeedback) {
        this.authenticationToken = authenticationToken;
        this.appFeedback = appFeedback;
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            oprot.writeString(authenticationToken);
            oprot.writeFieldEnd();
        }
        if (appFeedback != null) {
            oprot.writeFieldBegin(APPFEEDBACK_FIELD);
            appFeedback.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
