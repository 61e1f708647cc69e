// Stand-in for the maker's user store call arguments of fileSupportTicket: the request body UserStoreClient sends.
// Wire form: field 1 authenticationToken, field 2 ticket (in the call's parameter order).
package userstore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

public class FileSupportTicketArgs {
    private static final TStruct STRUCT_DESC = new TStruct("fileSupportTicket_args");
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", (byte) 11, (short) 1);
    private static final TField TICKET_FIELD = new TField("ticket", (byte) 12, (short) 2);

    private final String authenticationToken;
    private final SupportTicket ticket;

    public FileSupportTicketArgs(String authenticationToken, SupportTicket ticket) {
        this.authenticationToken = authenticationToken;
        this.ticket = ticket;
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            oprot.writeString(authenticationToken);
            oprot.writeFieldEnd();
        }
        if (ticket != null) {
            oprot.writeFieldBegin(TICKET_FIELD);
            ticket.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
