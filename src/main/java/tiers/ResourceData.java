/*
 * Holds three optional values (a hash byte array, an int size and a body byte array) and moves
 * them to and from a Thrift protocol stream. Presence is tracked in two ways. The byte arrays
 * count as absent when null, while size, a primitive, has a separate flag that setSize and read
 * raise. read fills fields by their wire id and skips anything it does not expect. write emits
 * only the present fields in id order, and equals compares present-ness before values.
 */
package tiers;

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
 * The bytes of a resource with their MD5 hash and size.
 * Wire form: binary-protocol struct, fields numbered 1.. in the order declared here.
 */
public class ResourceData implements TBase<ResourceData>, java.io.Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("ResourceData");
    private static final TField BODYHASH_FIELD = new TField("bodyHash", (byte) 11, (short) 1);
    private static final TField SIZE_FIELD = new TField("size", (byte) 8, (short) 2);
    private static final TField BODY_FIELD = new TField("body", (byte) 11, (short) 3);
    /**
     * One flag per primitive field, and slot 0 belongs to size; a size of 0 with the flag down is
     * treated as absent by write and equals.
     */
    private final boolean[] __isset_vector = new boolean[1];
    private byte[] bodyHash;
    private int size;
    private byte[] body;

    public ResourceData() {
    }

    public byte[] getBodyHash() {
        return this.bodyHash;
    }

    public void setBodyHash(byte[] bodyHash) {
        this.bodyHash = bodyHash;
    }

    public boolean isSetBodyHash() {
        return this.bodyHash != null;
    }

    /**
     * Passing true does nothing, because a byte-array field becomes present only when a non-null
     * array is assigned.
     */
    public void setBodyHashIsSet(boolean value) {
        if (!value) {
            this.bodyHash = null;
        }
    }

    public int getSize() {
        return this.size;
    }

    public void setSize(int size) {
        this.size = size;
        // Raising the flag is what makes write emit field 2 and equals compare the value.
        __isset_vector[0] = true;
    }

    public boolean isSetSize() {
        return __isset_vector[0];
    }

    public void setSizeIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    public byte[] getBody() {
        return this.body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public boolean isSetBody() {
        return this.body != null;
    }

    public void setBodyIsSet(boolean value) {
        if (!value) {
            this.body = null;
        }
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        // Reads fields until the stop marker (type 0). Fields may come in any order, and an id or
        // type this class does not expect is skipped, so input carrying extra fields still loads.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    // Type 11 is Thrift's string/binary code; a mismatched type leaves bodyHash
                    // untouched instead of failing.
                    if (field.type == 11) {
                        this.bodyHash = iprot.readBinary();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == 8) {
                        this.size = iprot.readI32();
                        __isset_vector[0] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == 11) {
                        this.body = iprot.readBinary();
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

    @Override
    public void write(TProtocol oprot) throws TException {
        // Example: with only size set to 42, the output is one header (type 8, id 2), the 32-bit
        // value 42 and the stop marker; without writeFieldStop the reader's loop would not end at
        // this struct.
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetBodyHash()) {
            oprot.writeFieldBegin(BODYHASH_FIELD);
            oprot.writeBinary(this.bodyHash);
            oprot.writeFieldEnd();
        }
        if (isSetSize()) {
            oprot.writeFieldBegin(SIZE_FIELD);
            oprot.writeI32(this.size);
            oprot.writeFieldEnd();
        }
        if (isSetBody()) {
            oprot.writeFieldBegin(BODY_FIELD);
            oprot.writeBinary(this.body);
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
        if (!(other instanceof ResourceData)) {
            return false;
        }
        ResourceData that = (ResourceData) other;
        // Arrays.equals compares byte content, so two separate arrays holding the same bytes are
        // equal; a hash that is absent on one side and present on the other is a mismatch even if
        // the other fields agree.
        if (isSetBodyHash() != that.isSetBodyHash() || (isSetBodyHash() && !(java.util.Arrays.equals(this.bodyHash, that.bodyHash)))) {
            return false;
        }
        if (isSetSize() != that.isSetSize() || (isSetSize() && !(this.size == that.size))) {
            return false;
        }
        if (isSetBody() != that.isSetBody() || (isSetBody() && !(java.util.Arrays.equals(this.body, that.body)))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(isSetSize() ? size : null);
    }
}
