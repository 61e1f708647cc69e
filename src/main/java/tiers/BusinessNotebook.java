/*
 * Holds one business-library notebook entry and converts it to and from the Thrift binary
 * protocol. The description is unset while null. privilege and recommended are primitives, so
 * their set state lives in a two-slot flag array that the setters and read() update and that
 * write(), equals() and hashCode() consult. read() fills fields from a struct on the stream,
 * skipping ids or wire types it does not expect. write() emits only the set fields, in id order,
 * followed by a stop marker.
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
 * A notebook published to the business library: its description, the privilege it grants and whether it is recommended.
 * Wire form: binary-protocol struct, fields numbered 1.. in the order declared here.
 */
public class BusinessNotebook implements TBase<BusinessNotebook>, java.io.Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("BusinessNotebook");
    private static final TField NOTEBOOKDESCRIPTION_FIELD = new TField("notebookDescription", (byte) 11, (short) 1);
    private static final TField PRIVILEGE_FIELD = new TField("privilege", (byte) 8, (short) 2);
    private static final TField RECOMMENDED_FIELD = new TField("recommended", (byte) 2, (short) 3);
    /**
     * Slot 0 marks privilege as set and slot 1 marks recommended; the setters, read() and the
     * isSet methods all index by this layout.
     */
    private final boolean[] __isset_vector = new boolean[2];
    private String notebookDescription;
    private int privilege;
    private boolean recommended;

    public BusinessNotebook() {
    }

    public String getNotebookDescription() {
        return this.notebookDescription;
    }

    public void setNotebookDescription(String notebookDescription) {
        this.notebookDescription = notebookDescription;
    }

    public boolean isSetNotebookDescription() {
        return this.notebookDescription != null;
    }

    /**
     * Passing true has no effect: the description counts as set only by holding a non-null value,
     * so it must be given one through the setter.
     */
    public void setNotebookDescriptionIsSet(boolean value) {
        if (!value) {
            this.notebookDescription = null;
        }
    }

    public int getPrivilege() {
        return this.privilege;
    }

    /**
     * Setting also raises the flag, so setPrivilege(0) is written as field 2 with value 0. A
     * privilege that was never set is left out, even though it also reads as 0.
     */
    public void setPrivilege(int privilege) {
        this.privilege = privilege;
        __isset_vector[0] = true;
    }

    public boolean isSetPrivilege() {
        return __isset_vector[0];
    }

    /**
     * Clearing the flag keeps the stored number, but write() and equals() then treat the field as
     * absent.
     */
    public void setPrivilegeIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    public boolean isRecommended() {
        return this.recommended;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
        __isset_vector[1] = true;
    }

    public boolean isSetRecommended() {
        return __isset_vector[1];
    }

    public void setRecommendedIsSet(boolean value) {
        __isset_vector[1] = value;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // Wire type 0 is the stop marker that ends the struct's field list.
            if (field.type == 0) {
                break;
            }
            // Fields absent from the stream keep whatever value and flag this object already had,
            // since nothing is cleared first.
            switch (field.id) {
                case 1:
                    if (field.type == 11) {
                        this.notebookDescription = iprot.readString();
                    } else {
                        // A known id with an unexpected wire type is skipped rather than failing
                        // the read, so the value stays as it was.
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == 8) {
                        this.privilege = iprot.readI32();
                        __isset_vector[0] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == 2) {
                        this.recommended = iprot.readBool();
                        __isset_vector[1] = true;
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
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetNotebookDescription()) {
            oprot.writeFieldBegin(NOTEBOOKDESCRIPTION_FIELD);
            oprot.writeString(this.notebookDescription);
            oprot.writeFieldEnd();
        }
        if (isSetPrivilege()) {
            oprot.writeFieldBegin(PRIVILEGE_FIELD);
            oprot.writeI32(this.privilege);
            oprot.writeFieldEnd();
        }
        if (isSetRecommended()) {
            oprot.writeFieldBegin(RECOMMENDED_FIELD);
            oprot.writeBool(this.recommended);
            oprot.writeFieldEnd();
        }
        // The stop marker lets read() on the other side find the end of the struct.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BusinessNotebook)) {
            return false;
        }
        BusinessNotebook that = (BusinessNotebook) other;
        if (isSetNotebookDescription() != that.isSetNotebookDescription() || (isSetNotebookDescription() && !(Objects.equals(this.notebookDescription, that.notebookDescription)))) {
            return false;
        }
        // Two unset privileges match even if their stored numbers differ.
        if (isSetPrivilege() != that.isSetPrivilege() || (isSetPrivilege() && !(this.privilege == that.privilege))) {
            return false;
        }
        if (isSetRecommended() != that.isSetRecommended() || (isSetRecommended() && !(this.recommended == that.recommended))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Unset primitives hash as null, so an unset privilege and a privilege set to 0 give
        // different hashes, in line with equals().
        return Objects.hash(notebookDescription, isSetPrivilege() ? privilege : null, isSetRecommended() ? recommended : null);
    }
}
