// Stand-in for the note store API's membership struct of a shared notebook (one member of the notebook): the
// member's user id and display name. Wire form: field 1 recipientUserId (i32), field 2 displayName (string);
// other fields are skipped.
package app.model;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;

public class NotebookDataSource implements TBase<NotebookDataSource> {
    private static final TStruct STRUCT_DESC = new TStruct("MemberShareRelationship");
    private static final TField RECIPIENT_USER_ID_FIELD = new TField("recipientUserId", (byte) 8, (short) 1);
    private static final TField DISPLAY_NAME_FIELD = new TField("displayName", (byte) 11, (short) 2);

    private int recipientUserId;
    private String displayName;

    public int getRecipientUserId() {
        return recipientUserId;
    }

    public String getDisplayName() {
        return displayName;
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
                displayName = iprot.readString();
            } else {
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
        // Thrift-generated read methods end with a validate call. This stub has none and accepts
        // any struct as read.
        iprot.readStructEnd();
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        // recipientUserId is written on every call, and is 0 if nothing set it. Generated Thrift
        // code keeps an isset flag for a primitive field and writes an optional one only when the
        // flag is set.
        oprot.writeFieldBegin(RECIPIENT_USER_ID_FIELD);
        oprot.writeI32(recipientUserId);
        oprot.writeFieldEnd();
        if (displayName != null) {
            oprot.writeFieldBegin(DISPLAY_NAME_FIELD);
            oprot.writeString(displayName);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
