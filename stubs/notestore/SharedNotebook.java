// Stand-in for the note store API's SharedNotebook struct (one share of a notebook with one recipient): the
// recipient's user id and user name. Wire form: field 1 recipientUserId (i32), field 2 recipientUsername (string);
// other fields are skipped.
package notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;

public class SharedNotebook implements TBase<SharedNotebook> {
    private static final TStruct STRUCT_DESC = new TStruct("SharedNotebook");
    private static final TField RECIPIENT_USER_ID_FIELD = new TField("recipientUserId", (byte) 8, (short) 1);
    private static final TField RECIPIENT_USERNAME_FIELD = new TField("recipientUsername", (byte) 11, (short) 2);

    private int recipientUserId;
    private String recipientUsername;

    public int getRecipientUserId() {
        return recipientUserId;
    }

    public String getRecipientUsername() {
        return recipientUsername;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            if (field.id == 1 && field.type == 8) {
                recipientUserId = iprot.readI32();
            } else if (field.id == 2 && field.type == 11) {
                recipientUsername = iprot.readString();
            } else {
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        // This stub writes field 1 even when it was never read and holds 0, since it keeps no set
        // flag. A generated Thrift struct keeps a set flag for each primitive field.
        oprot.writeFieldBegin(RECIPIENT_USER_ID_FIELD);
        oprot.writeI32(recipientUserId);
        oprot.writeFieldEnd();
        if (recipientUsername != null) {
            oprot.writeFieldBegin(RECIPIENT_USERNAME_FIELD);
            oprot.writeString(recipientUsername);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
