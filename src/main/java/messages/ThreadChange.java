/*
 * Carries the id of the message thread a change applies to, and converts it to and from a Thrift
 * protocol as a struct with one field, id 1. The thread id counts as present only once
 * __isset_vector[0] is on, which setMessageThreadId and read turn on. write sends the field only
 * when it is present, then a stop marker. equals treats two instances with no id set as equal,
 * whatever their stored values.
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
 * A change to a message thread sent with a message: which thread.
 * Wire form: binary-protocol struct, fields numbered 1.. in the order declared here.
 */
public class ThreadChange implements TBase<ThreadChange>, java.io.Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("ThreadChange");
    private static final TField MESSAGETHREADID_FIELD = new TField("messageThreadId", (byte) 10, (short) 1);
    /**
     * One presence slot is needed because a long defaults to 0 and cannot by itself show that no
     * thread id was given.
     */
    private final boolean[] __isset_vector = new boolean[1];
    private long messageThreadId;

    public ThreadChange() {
    }

    public long getMessageThreadId() {
        return this.messageThreadId;
    }

    public void setMessageThreadId(long messageThreadId) {
        this.messageThreadId = messageThreadId;
        __isset_vector[0] = true;
    }

    public boolean isSetMessageThreadId() {
        return __isset_vector[0];
    }

    public void setMessageThreadIdIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // Type 0 is the stop marker written after the last field, and reaching it ends the
            // struct.
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    // A field 1 with any other type tag is skipped rather than read, which leaves
                    // the id unset.
                    if (field.type == 10) {
                        this.messageThreadId = iprot.readI64();
                        __isset_vector[0] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                // Unknown ids are skipped, so a sender's extra fields are passed over.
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
        if (isSetMessageThreadId()) {
            oprot.writeFieldBegin(MESSAGETHREADID_FIELD);
            oprot.writeI64(this.messageThreadId);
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
        if (!(other instanceof ThreadChange)) {
            return false;
        }
        ThreadChange that = (ThreadChange) other;
        // The two are equal when both lack the id, or both have it with the same value.
        if (isSetMessageThreadId() != that.isSetMessageThreadId() || (isSetMessageThreadId() && !(this.messageThreadId == that.messageThreadId))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(messageThreadId);
    }
}
