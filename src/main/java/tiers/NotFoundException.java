/*
 * An exception carrying two optional strings, which it reads from and writes to a Thrift protocol
 * stream. A null string means the field is absent: the isSet methods test for null, and write
 * omits null fields. read assigns only the fields it finds with string type, so either field may
 * still be null after a read.
 */
package tiers;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;

/**
 * A call that named something the service does not have: which parameter, and the key given.
 * Wire form: field 1 identifier (string), field 2 key (string).
 */
public class NotFoundException extends TException implements TBase<NotFoundException> {
    private static final TStruct STRUCT_DESC = new TStruct("NotFoundException");
    private static final TField IDENTIFIER_FIELD = new TField("identifier", (byte) 11, (short) 1);
    private static final TField KEY_FIELD = new TField("key", (byte) 11, (short) 2);
    /**
     * null marks absence. There is no flag array here, unlike structs with primitive fields.
     */
    private String identifier;
    private String key;

    public NotFoundException() {
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public boolean isSetIdentifier() {
        return identifier != null;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isSetKey() {
        return key != null;
    }

    /**
     * Loops until the stop marker, type 0. Field 1 or 2 arriving with a non-string type is skipped
     * instead of failing, and so is any other id. A repeated id overwrites the earlier string.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == 11) {
                        identifier = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == 11) {
                        key = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    /**
     * Emits identifier then key, in id order, leaving out nulls, and ends with the stop marker
     * read waits for. With both fields null only the stop marker is written.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (identifier != null) {
            oprot.writeFieldBegin(IDENTIFIER_FIELD);
            oprot.writeString(identifier);
            oprot.writeFieldEnd();
        }
        if (key != null) {
            oprot.writeFieldBegin(KEY_FIELD);
            oprot.writeString(key);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
