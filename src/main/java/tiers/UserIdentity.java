/*
 * Holds an identity as a type number plus a string or long identifier, and reads and writes it as
 * a Thrift struct. The two primitive fields cannot be null, so __isset_vector records whether each
 * one was given a value; stringIdentifier counts as set when it is non-null. Setters, read, write,
 * equals and hashCode all consult these flags, so a zero that was set is kept distinct from one
 * that was never set.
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
 * Who a user is outside the service: the kind of identity and its text or number.
 * Wire form: binary-protocol struct, fields numbered 1.. in the order declared here.
 */
public class UserIdentity implements TBase<UserIdentity>, java.io.Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("UserIdentity");
    private static final TField TYPE_FIELD = new TField("type", (byte) 8, (short) 1);
    private static final TField STRINGIDENTIFIER_FIELD = new TField("stringIdentifier", (byte) 11, (short) 2);
    private static final TField LONGIDENTIFIER_FIELD = new TField("longIdentifier", (byte) 10, (short) 3);
    /**
     * Entry 0 tracks type and entry 1 tracks longIdentifier; both start false, so a new instance
     * writes only the stop marker.
     */
    private final boolean[] __isset_vector = new boolean[2];
    private int type;
    private String stringIdentifier;
    private long longIdentifier;

    public UserIdentity() {
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
        __isset_vector[0] = true;
    }

    public boolean isSetType() {
        return __isset_vector[0];
    }

    /**
     * Clearing the flag keeps the stored number, so getType still returns it, but write omits
     * field 1 and equals ignores it.
     */
    public void setTypeIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    public String getStringIdentifier() {
        return this.stringIdentifier;
    }

    public void setStringIdentifier(String stringIdentifier) {
        this.stringIdentifier = stringIdentifier;
    }

    public boolean isSetStringIdentifier() {
        return this.stringIdentifier != null;
    }

    /**
     * Unlike the primitive fields, passing true has no effect here; only false changes anything,
     * by nulling the string.
     */
    public void setStringIdentifierIsSet(boolean value) {
        if (!value) {
            this.stringIdentifier = null;
        }
    }

    public long getLongIdentifier() {
        return this.longIdentifier;
    }

    public void setLongIdentifier(long longIdentifier) {
        this.longIdentifier = longIdentifier;
        __isset_vector[1] = true;
    }

    public boolean isSetLongIdentifier() {
        return __isset_vector[1];
    }

    public void setLongIdentifierIsSet(boolean value) {
        __isset_vector[1] = value;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // Type 0 is the stop marker written by writeFieldStop; unknown ids are skipped further
            // down.
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    // Type 8 is the i32 type declared in TYPE_FIELD. The flag is raised only when
                    // the value is actually read, so a mistyped field 1 is skipped and leaves type
                    // as it was.
                    if (field.type == 8) {
                        this.type = iprot.readI32();
                        __isset_vector[0] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == 11) {
                        this.stringIdentifier = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    // Type 10 is the i64 type declared in LONGIDENTIFIER_FIELD.
                    if (field.type == 10) {
                        this.longIdentifier = iprot.readI64();
                        __isset_vector[1] = true;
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
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetType()) {
            oprot.writeFieldBegin(TYPE_FIELD);
            oprot.writeI32(this.type);
            oprot.writeFieldEnd();
        }
        if (isSetStringIdentifier()) {
            oprot.writeFieldBegin(STRINGIDENTIFIER_FIELD);
            oprot.writeString(this.stringIdentifier);
            oprot.writeFieldEnd();
        }
        // Field 3 is written whenever its flag is true, even if stringIdentifier is also set, so
        // both identifiers can go out together.
        if (isSetLongIdentifier()) {
            oprot.writeFieldBegin(LONGIDENTIFIER_FIELD);
            oprot.writeI64(this.longIdentifier);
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
        if (!(other instanceof UserIdentity)) {
            return false;
        }
        UserIdentity that = (UserIdentity) other;
        // A type of 0 that was set and a type of 0 that was never set compare unequal, because the
        // flags differ even though both fields hold 0.
        if (isSetType() != that.isSetType() || (isSetType() && !(this.type == that.type))) {
            return false;
        }
        if (isSetStringIdentifier() != that.isSetStringIdentifier() || (isSetStringIdentifier() && !(Objects.equals(this.stringIdentifier, that.stringIdentifier)))) {
            return false;
        }
        if (isSetLongIdentifier() != that.isSetLongIdentifier() || (isSetLongIdentifier() && !(this.longIdentifier == that.longIdentifier))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Unset primitives hash as null, so a value left behind by setTypeIsSet(false) cannot make
        // two equal objects hash differently.
        return Objects.hash(isSetType() ? type : null, stringIdentifier, isSetLongIdentifier() ? longIdentifier : null);
    }
}
