/*
 * Holds three optional string fields of a user's contact details and converts them to and from a
 * Thrift protocol stream. A field counts as set exactly when it is non-null, so the isSet methods,
 * write, equals and hashCode all treat null as absent. write emits only set fields, in id order 1
 * to 3, then the stop marker; read fills fields from whatever ids arrive until that marker.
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
 * Contact details the account holds for its user.
 * Wire form: binary-protocol struct, fields numbered 1.. in the order declared here.
 */
public class UserContact implements TBase<UserContact>, java.io.Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("UserContact");
    private static final TField PHONENUMBER_FIELD = new TField("phoneNumber", (byte) 11, (short) 1);
    private static final TField EMAIL_FIELD = new TField("email", (byte) 11, (short) 2);
    private static final TField NAME_FIELD = new TField("name", (byte) 11, (short) 3);
    private String phoneNumber;
    private String email;
    private String name;

    public UserContact() {
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isSetPhoneNumber() {
        return this.phoneNumber != null;
    }

    /**
     * Passing true does nothing, since a string field becomes set only by being given a value;
     * false clears it to null so that write omits it.
     */
    public void setPhoneNumberIsSet(boolean value) {
        if (!value) {
            this.phoneNumber = null;
        }
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isSetEmail() {
        return this.email != null;
    }

    public void setEmailIsSet(boolean value) {
        if (!value) {
            this.email = null;
        }
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSetName() {
        return this.name != null;
    }

    public void setNameIsSet(boolean value) {
        if (!value) {
            this.name = null;
        }
    }

    /**
     * Fields are not cleared first, so any id absent from the stream keeps its earlier value, and
     * an id sent twice ends with the last value read.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // Type 0 is the stop marker that write ends with through writeFieldStop, so reaching
            // it ends the struct.
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    // Type 11 is the string type the TField constants declare; a field 1 of any
                    // other type is skipped, not read, and phoneNumber stays unchanged.
                    if (field.type == 11) {
                        this.phoneNumber = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == 11) {
                        this.email = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == 11) {
                        this.name = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                // Ids other than 1 to 3 are skipped, so a stream carrying extra fields still
                // reads.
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
        // An unset field writes nothing at all, not an empty value; a contact with only email set
        // writes field 2 and then the stop marker.
        if (isSetPhoneNumber()) {
            oprot.writeFieldBegin(PHONENUMBER_FIELD);
            oprot.writeString(this.phoneNumber);
            oprot.writeFieldEnd();
        }
        if (isSetEmail()) {
            oprot.writeFieldBegin(EMAIL_FIELD);
            oprot.writeString(this.email);
            oprot.writeFieldEnd();
        }
        if (isSetName()) {
            oprot.writeFieldBegin(NAME_FIELD);
            oprot.writeString(this.name);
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
        if (!(other instanceof UserContact)) {
            return false;
        }
        UserContact that = (UserContact) other;
        // Because set means non-null, the first clause already catches one null against one
        // non-null, leaving Objects.equals to compare two non-null strings.
        if (isSetPhoneNumber() != that.isSetPhoneNumber() || (isSetPhoneNumber() && !(Objects.equals(this.phoneNumber, that.phoneNumber)))) {
            return false;
        }
        if (isSetEmail() != that.isSetEmail() || (isSetEmail() && !(Objects.equals(this.email, that.email)))) {
            return false;
        }
        if (isSetName() != that.isSetName() || (isSetName() && !(Objects.equals(this.name, that.name)))) {
            return false;
        }
        return true;
    }

    /**
     * Hashing the raw fields agrees with equals, because the null fields are exactly the unset
     * ones and equals treats two unset fields as equal.
     */
    @Override
    public int hashCode() {
        return Objects.hash(phoneNumber, email, name);
    }
}
