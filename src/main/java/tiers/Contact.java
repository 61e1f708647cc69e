/*
 * Holds one participant record and moves it through the Thrift binary protocol as a struct of five
 * fields. The name, id, photo URL and contact type are unset while null. photoLastUpdated is a
 * primitive long whose set state lives in a one-slot flag array. The contact type travels as a
 * 32-bit number: write() takes it from the enum's getValue(), and read() maps it back with
 * ContactType.findByValue. equals() and hashCode() look only at set values.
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
 * A person taking part in a message thread: name, id on the service, kind of contact and photo.
 * Wire form: binary-protocol struct, fields numbered 1.. in the order declared here.
 */
public class Contact implements TBase<Contact>, java.io.Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("Contact");
    private static final TField NAME_FIELD = new TField("name", (byte) 11, (short) 1);
    private static final TField ID_FIELD = new TField("id", (byte) 11, (short) 2);
    private static final TField TYPE_FIELD = new TField("type", (byte) 8, (short) 3);
    private static final TField PHOTOURL_FIELD = new TField("photoUrl", (byte) 11, (short) 4);
    private static final TField PHOTOLASTUPDATED_FIELD = new TField("photoLastUpdated", (byte) 10, (short) 5);
    /**
     * A single slot for photoLastUpdated, the only primitive field; the setter, read() and the
     * isSet methods all use index 0.
     */
    private final boolean[] __isset_vector = new boolean[1];
    private String name;
    private String id;
    /**
     * Held as an enum but sent as a 32-bit integer, wire type 8.
     */
    private ContactType type;
    private String photoUrl;
    private long photoLastUpdated;

    public Contact() {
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

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isSetId() {
        return this.id != null;
    }

    public void setIdIsSet(boolean value) {
        if (!value) {
            this.id = null;
        }
    }

    public ContactType getType() {
        return this.type;
    }

    public void setType(ContactType type) {
        this.type = type;
    }

    public boolean isSetType() {
        return this.type != null;
    }

    /**
     * Passing true has no effect; the type becomes set only when a non-null value is assigned.
     */
    public void setTypeIsSet(boolean value) {
        if (!value) {
            this.type = null;
        }
    }

    public String getPhotoUrl() {
        return this.photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public boolean isSetPhotoUrl() {
        return this.photoUrl != null;
    }

    public void setPhotoUrlIsSet(boolean value) {
        if (!value) {
            this.photoUrl = null;
        }
    }

    public long getPhotoLastUpdated() {
        return this.photoLastUpdated;
    }

    /**
     * Marking slot 0 means even a time of 0 is written as field 5, rather than being dropped as a
     * default.
     */
    public void setPhotoLastUpdated(long photoLastUpdated) {
        this.photoLastUpdated = photoLastUpdated;
        __isset_vector[0] = true;
    }

    public boolean isSetPhotoLastUpdated() {
        return __isset_vector[0];
    }

    /**
     * Clearing the flag hides the stored time from write(), equals() and hashCode() without
     * resetting it.
     */
    public void setPhotoLastUpdatedIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    /**
     * Decodes a struct into this object in place. Fields missing from the stream keep their prior
     * values, and a known id with a mismatched wire type is skipped.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // Wire type 0 is the stop marker ending the field list.
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == 11) {
                        this.name = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == 11) {
                        this.id = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == 8) {
                        // The stored type is whatever ContactType.findByValue returns for the
                        // number read, and write() treats a null result as unset.
                        this.type = ContactType.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == 11) {
                        this.photoUrl = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    if (field.type == 10) {
                        this.photoLastUpdated = iprot.readI64();
                        __isset_vector[0] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                // Unknown ids are skipped so that streams carrying newer fields still parse.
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
        // Fields go out in id order 1 to 5, each only when it is set.
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetName()) {
            oprot.writeFieldBegin(NAME_FIELD);
            oprot.writeString(this.name);
            oprot.writeFieldEnd();
        }
        if (isSetId()) {
            oprot.writeFieldBegin(ID_FIELD);
            oprot.writeString(this.id);
            oprot.writeFieldEnd();
        }
        if (isSetType()) {
            oprot.writeFieldBegin(TYPE_FIELD);
            // Only the enum's number goes on the wire, so the reader must map it back through
            // findByValue.
            oprot.writeI32(this.type.getValue());
            oprot.writeFieldEnd();
        }
        if (isSetPhotoUrl()) {
            oprot.writeFieldBegin(PHOTOURL_FIELD);
            oprot.writeString(this.photoUrl);
            oprot.writeFieldEnd();
        }
        if (isSetPhotoLastUpdated()) {
            oprot.writeFieldBegin(PHOTOLASTUPDATED_FIELD);
            oprot.writeI64(this.photoLastUpdated);
            oprot.writeFieldEnd();
        }
        // The stop marker lets the reader's loop find the end of the struct.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Contact)) {
            return false;
        }
        Contact that = (Contact) other;
        if (isSetName() != that.isSetName() || (isSetName() && !(Objects.equals(this.name, that.name)))) {
            return false;
        }
        if (isSetId() != that.isSetId() || (isSetId() && !(Objects.equals(this.id, that.id)))) {
            return false;
        }
        if (isSetType() != that.isSetType() || (isSetType() && !(Objects.equals(this.type, that.type)))) {
            return false;
        }
        if (isSetPhotoUrl() != that.isSetPhotoUrl() || (isSetPhotoUrl() && !(Objects.equals(this.photoUrl, that.photoUrl)))) {
            return false;
        }
        // Two contacts with the time unset are equal whatever number each one stores.
        if (isSetPhotoLastUpdated() != that.isSetPhotoLastUpdated() || (isSetPhotoLastUpdated() && !(this.photoLastUpdated == that.photoLastUpdated))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Long.valueOf boxes a set time, while an unset time yields null. An unset time and a time
        // of 0 therefore hash differently, consistent with equals().
        return Objects.hash(name, id, type, photoUrl, isSetPhotoLastUpdated() ? Long.valueOf(photoLastUpdated) : null);
    }
}
