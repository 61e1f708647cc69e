/*
 * Holds a message to send (body text, target thread id, reshare flag) and converts it to and from
 * a Thrift protocol. body counts as set when non-null. The thread id and reshare flag are
 * primitives, so they track presence in __isset_vector slots 0 and 1, which their setters and read
 * turn on. write emits only the set fields followed by a stop marker, and read fills fields by id,
 * skipping any whose id or type does not match. equals compares a field only when it is set.
 */
package messages;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A message the user sends into a thread: its text (ENML), the thread, and whether it reshares content.
 * Wire form: binary-protocol struct, fields numbered 1.. in the order declared here.
 */
public class OutgoingMessage implements TBase<OutgoingMessage>, java.io.Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("OutgoingMessage");
    private static final TField BODY_FIELD = new TField("body", (byte) 11, (short) 1);
    private static final TField MESSAGETHREADID_FIELD = new TField("messageThreadId", (byte) 10, (short) 2);
    private static final TField RESHAREMESSAGE_FIELD = new TField("reshareMessage", (byte) 2, (short) 3);
    /**
     * Slot 0 marks messageThreadId as set and slot 1 marks reshareMessage. A primitive default of
     * 0 or false cannot show whether a value was given.
     */
    private final boolean[] __isset_vector = new boolean[2];
    private String body;
    private long messageThreadId;
    private boolean reshareMessage;

    public OutgoingMessage() {
    }

    public String getBody() {
        return this.body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public boolean isSetBody() {
        return this.body != null;
    }

    public void setBodyIsSet(boolean value) {
        // Clearing body's presence means nulling it, because isSetBody tests only for null.
        // Passing true changes nothing.
        if (!value) {
            this.body = null;
        }
    }

    public long getMessageThreadId() {
        return this.messageThreadId;
    }

    public void setMessageThreadId(long messageThreadId) {
        this.messageThreadId = messageThreadId;
        // Any setter call marks the field present, even when it sets 0, so write will send it.
        __isset_vector[0] = true;
    }

    public boolean isSetMessageThreadId() {
        return __isset_vector[0];
    }

    public void setMessageThreadIdIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    public boolean isReshareMessage() {
        return this.reshareMessage;
    }

    public void setReshareMessage(boolean reshareMessage) {
        this.reshareMessage = reshareMessage;
        __isset_vector[1] = true;
    }

    public boolean isSetReshareMessage() {
        return __isset_vector[1];
    }

    public void setReshareMessageIsSet(boolean value) {
        __isset_vector[1] = value;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // A field of type 0 is the stop marker that write puts after the last field, and it
            // ends the loop.
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    // The value is read only when the type tag matches the one write uses for this
                    // field. Otherwise the value is skipped, so the stream stays aligned for the
                    // next field and body keeps its previous value.
                    if (field.type == 11) {
                        this.body = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == 10) {
                        this.messageThreadId = iprot.readI64();
                        __isset_vector[0] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == 2) {
                        this.reshareMessage = iprot.readBool();
                        __isset_vector[1] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                // Ids other than 1 to 3 are skipped, so a sender's extra fields do not break this
                // reader.
                default:
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        // Unset fields are left out of the wire form entirely, so the reading side keeps its own
        // defaults for them.
        if (isSetBody()) {
            oprot.writeFieldBegin(BODY_FIELD);
            oprot.writeString(this.body);
            oprot.writeFieldEnd();
        }
        if (isSetMessageThreadId()) {
            oprot.writeFieldBegin(MESSAGETHREADID_FIELD);
            oprot.writeI64(this.messageThreadId);
            oprot.writeFieldEnd();
        }
        if (isSetReshareMessage()) {
            oprot.writeFieldBegin(RESHAREMESSAGE_FIELD);
            oprot.writeBool(this.reshareMessage);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof OutgoingMessage)) {
            return false;
        }
        OutgoingMessage that = (OutgoingMessage) other;
        // A field makes the objects differ when it is set on one side only, or set on both with
        // unequal values. A field unset on both sides is ignored, whatever value it holds.
        if (isSetBody() != that.isSetBody() || (isSetBody() && !(Objects.equals(this.body, that.body)))) {
            return false;
        }
        if (isSetMessageThreadId() != that.isSetMessageThreadId() || (isSetMessageThreadId() && !(this.messageThreadId == that.messageThreadId))) {
            return false;
        }
        if (isSetReshareMessage() != that.isSetReshareMessage() || (isSetReshareMessage() && !(this.reshareMessage == that.reshareMessage))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(body, messageThreadId, reshareMessage);
    }
}
