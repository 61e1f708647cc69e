// Stand-in for the maker's user store call arguments of sendMarketingEmail: the request body UserStoreClient sends.
// Wire form: field 1 authenticationToken, field 2 communicationRequest (in the call's parameter order).
package userstore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

/**
 * Only encoding exists here; the Thrift struct it imitates also implements TBase with read,
 * validate, equals and deepCopy, none of which this stub offers.
 */
public class SendMarketingEmailArgs {
    private static final TStruct STRUCT_DESC = new TStruct("sendMarketingEmail_args");
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", (byte) 11, (short) 1);
    private static final TField COMMUNICATIONREQUEST_FIELD = new TField("communicationRequest", (byte) 12, (short) 2);

    private final String authenticationToken;
    private final MarketingEmailRequest communicationRequest;

    public SendMarketingEmailArgs(String authenticationToken, MarketingEmailRequest communicationRequest) {
        this.authenticationToken = authenticationToken;
        this.communicationRequest = communicationRequest;
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            oprot.writeString(authenticationToken);
            oprot.writeFieldEnd();
        }
        if (communicationRequest != null) {
            oprot.writeFieldBegin(COMMUNICATIONREQUEST_FIELD);
            communicationRequest.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
