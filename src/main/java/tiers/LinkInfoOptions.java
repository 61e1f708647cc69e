/*
 * Holds two optional booleans and moves them to and from a Thrift protocol stream. Each boolean is
 * paired with a flag in __isset_vector. The setters raise the flag, and read raises it for each
 * field it decodes. write, equals and hashCode check the flag before looking at the value. A field
 * whose flag is down is left off the wire and ignored in comparisons, so a stored false and an
 * absent field stay distinct.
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
 * What to fetch with a linked notebook's link info: its notebook and its shared notebook record.
 * Wire form: binary-protocol struct, fields numbered 1.. in the order declared here.
 */
public class LinkInfoOptions implements TBase<LinkInfoOptions>, java.io.Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("LinkInfoOptions");
    /**
     * The wire type here, 2, is the one read tests before calling readBool. The id, 1, is the case
     * read switches on. A change to either must be made in both places.
     */
    private static final TField INCLUDENOTEBOOK_FIELD = new TField("includeNotebook", (byte) 2, (short) 1);
    private static final TField INCLUDESHAREDNOTEBOOK_FIELD = new TField("includeSharedNotebook", (byte) 2, (short) 2);
    /**
     * Presence flags for the primitive fields: index 0 for includeNotebook and index 1 for
     * includeSharedNotebook. A primitive boolean cannot be null, so absence has to be kept apart
     * from the value.
     */
    private final boolean[] __isset_vector = new boolean[2];
    private boolean includeNotebook;
    private boolean includeSharedNotebook;

    public LinkInfoOptions() {
    }

    public boolean isIncludeNotebook() {
        return this.includeNotebook;
    }

    public void setIncludeNotebook(boolean includeNotebook) {
        this.includeNotebook = includeNotebook;
        __isset_vector[0] = true;
    }

    public boolean isSetIncludeNotebook() {
        return __isset_vector[0];
    }

    /**
     * Lowering the flag leaves the stored value in place, but write, equals and hashCode then
     * ignore it. Raising it without calling the setter marks the default false as present.
     */
    public void setIncludeNotebookIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    public boolean isIncludeSharedNotebook() {
        return this.includeSharedNotebook;
    }

    public void setIncludeSharedNotebook(boolean includeSharedNotebook) {
        this.includeSharedNotebook = includeSharedNotebook;
        __isset_vector[1] = true;
    }

    public boolean isSetIncludeSharedNotebook() {
        return __isset_vector[1];
    }

    public void setIncludeSharedNotebookIsSet(boolean value) {
        __isset_vector[1] = value;
    }

    /**
     * Reads fields in whatever order the stream gives until readFieldBegin reports type 0, the
     * stop marker. A known id arriving with a non-bool type, or an unknown id, is passed to skip
     * so the stream stays aligned. A repeated id overwrites the earlier value. Fields absent from
     * the stream keep whatever this instance already held.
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
                    if (field.type == 2) {
                        this.includeNotebook = iprot.readBool();
                        __isset_vector[0] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == 2) {
                        this.includeSharedNotebook = iprot.readBool();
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

    /**
     * Writes only the fields whose flag is up, in id order, then the stop marker that read's loop
     * ends on. An instance with neither flag set writes an empty struct.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetIncludeNotebook()) {
            oprot.writeFieldBegin(INCLUDENOTEBOOK_FIELD);
            oprot.writeBool(this.includeNotebook);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeSharedNotebook()) {
            oprot.writeFieldBegin(INCLUDESHAREDNOTEBOOK_FIELD);
            oprot.writeBool(this.includeSharedNotebook);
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
        if (!(other instanceof LinkInfoOptions)) {
            return false;
        }
        LinkInfoOptions that = (LinkInfoOptions) other;
        // Presence must match, and values are compared only when present. Two instances with
        // includeNotebook unset are equal even if one stored true.
        if (isSetIncludeNotebook() != that.isSetIncludeNotebook() || (isSetIncludeNotebook() && !(this.includeNotebook == that.includeNotebook))) {
            return false;
        }
        if (isSetIncludeSharedNotebook() != that.isSetIncludeSharedNotebook() || (isSetIncludeSharedNotebook() && !(this.includeSharedNotebook == that.includeSharedNotebook))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Each field contributes its flag and the value ANDed with that flag. An unset field
        // therefore hashes as (false, false) whatever it stores, which matches equals ignoring
        // unset values.
        return Objects.hash(isSetIncludeNotebook(), isSetIncludeNotebook() && includeNotebook,
                isSetIncludeSharedNotebook(), isSetIncludeSharedNotebook() && includeSharedNotebook);
    }
}
