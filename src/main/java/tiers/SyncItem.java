/*
 * Carries a notebook record of twelve optional fields, three of them nested structs and one a list
 * of shares, and moves it to and from a Thrift protocol stream. Object and list fields count as
 * absent when null, while the five primitive fields each have a flag in a shared boolean array
 * that their setters and read raise. read dispatches on the wire field id, hands nested structs
 * and list elements to their own read methods and skips anything unexpected. write mirrors it by
 * emitting only present fields in id order, and equals checks presence before values for each
 * field.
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
 * A notebook as the service sends it: identity, name, times, publishing, stack, restrictions and this user's settings for it.
 * Wire form: binary-protocol struct, fields numbered 1.. in the order declared here.
 */
public class SyncItem implements TBase<SyncItem>, java.io.Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("SyncItem");
    private static final TField GUID_FIELD = new TField("guid", (byte) 11, (short) 1);
    private static final TField NAME_FIELD = new TField("name", (byte) 11, (short) 2);
    private static final TField UPDATESEQUENCENUM_FIELD = new TField("updateSequenceNum", (byte) 8, (short) 3);
    private static final TField DEFAULTNOTEBOOK_FIELD = new TField("defaultNotebook", (byte) 2, (short) 4);
    private static final TField SERVICECREATED_FIELD = new TField("serviceCreated", (byte) 10, (short) 5);
    private static final TField SERVICEUPDATED_FIELD = new TField("serviceUpdated", (byte) 10, (short) 6);
    private static final TField PUBLISHED_FIELD = new TField("published", (byte) 2, (short) 7);
    private static final TField STACK_FIELD = new TField("stack", (byte) 11, (short) 8);
    private static final TField BUSINESSNOTEBOOK_FIELD = new TField("businessNotebook", (byte) 12, (short) 9);
    private static final TField RESTRICTIONS_FIELD = new TField("restrictions", (byte) 12, (short) 10);
    private static final TField RECIPIENTSETTINGS_FIELD = new TField("recipientSettings", (byte) 12, (short) 11);
    private static final TField SHAREDNOTEBOOKS_FIELD = new TField("sharedNotebooks", (byte) 15, (short) 12);
    /**
     * Presence flags for the primitive fields: slot 0 is updateSequenceNum, 1 defaultNotebook, 2
     * serviceCreated, 3 serviceUpdated and 4 published. Each setter and the matching branch of
     * read must raise the same slot, or write will drop the field.
     */
    private final boolean[] __isset_vector = new boolean[5];
    private String guid;
    private String name;
    private int updateSequenceNum;
    private boolean defaultNotebook;
    private long serviceCreated;
    private long serviceUpdated;
    private boolean published;
    private String stack;
    private BusinessNotebook businessNotebook;
    private NoteMetadata restrictions;
    private RecipientSettings recipientSettings;
    /** The notebook's shares, one per recipient. */
    private List<notestore.SharedNotebook> sharedNotebooks;

    public SyncItem() {
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it are seen by write and
     * equals; null means the field is absent, while an empty list counts as present.
     */
    public List<notestore.SharedNotebook> getSharedNotebooks() {
        return this.sharedNotebooks;
    }

    public String getGuid() {
        return this.guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public boolean isSetGuid() {
        return this.guid != null;
    }

    /**
     * Passing true has no effect, because a reference field becomes present only when a non-null
     * value is assigned; the same holds for the other IsSet methods of object fields.
     */
    public void setGuidIsSet(boolean value) {
        if (!value) {
            this.guid = null;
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

    public int getUpdateSequenceNum() {
        return this.updateSequenceNum;
    }

    public void setUpdateSequenceNum(int updateSequenceNum) {
        this.updateSequenceNum = updateSequenceNum;
        // Raising slot 0 is what makes write emit field 3, so an update sequence number of 0 set
        // here is still sent.
        __isset_vector[0] = true;
    }

    public boolean isSetUpdateSequenceNum() {
        return __isset_vector[0];
    }

    /**
     * Lowering the flag leaves the stored number in place but hides it from write and equals.
     */
    public void setUpdateSequenceNumIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    public boolean isDefaultNotebook() {
        return this.defaultNotebook;
    }

    public void setDefaultNotebook(boolean defaultNotebook) {
        this.defaultNotebook = defaultNotebook;
        // Slot 1. Without it a false value could not be told apart from never set, since false is
        // also the field's default.
        __isset_vector[1] = true;
    }

    public boolean isSetDefaultNotebook() {
        return __isset_vector[1];
    }

    public void setDefaultNotebookIsSet(boolean value) {
        __isset_vector[1] = value;
    }

    public long getServiceCreated() {
        return this.serviceCreated;
    }

    public void setServiceCreated(long serviceCreated) {
        this.serviceCreated = serviceCreated;
        // Slot 2, under the same rule as the other primitives, so 0 is a valid value that is sent
        // once set.
        __isset_vector[2] = true;
    }

    public boolean isSetServiceCreated() {
        return __isset_vector[2];
    }

    public void setServiceCreatedIsSet(boolean value) {
        __isset_vector[2] = value;
    }

    public long getServiceUpdated() {
        return this.serviceUpdated;
    }

    public void setServiceUpdated(long serviceUpdated) {
        this.serviceUpdated = serviceUpdated;
        // Slot 3, for the update time.
        __isset_vector[3] = true;
    }

    public boolean isSetServiceUpdated() {
        return __isset_vector[3];
    }

    public void setServiceUpdatedIsSet(boolean value) {
        __isset_vector[3] = value;
    }

    public boolean isPublished() {
        return this.published;
    }

    public void setPublished(boolean published) {
        this.published = published;
        // Slot 4. published defaults to false, so only this flag tells write whether to send it.
        __isset_vector[4] = true;
    }

    public boolean isSetPublished() {
        return __isset_vector[4];
    }

    public void setPublishedIsSet(boolean value) {
        __isset_vector[4] = value;
    }

    public String getStack() {
        return this.stack;
    }

    public void setStack(String stack) {
        this.stack = stack;
    }

    public boolean isSetStack() {
        return this.stack != null;
    }

    public void setStackIsSet(boolean value) {
        if (!value) {
            this.stack = null;
        }
    }

    public BusinessNotebook getBusinessNotebook() {
        return this.businessNotebook;
    }

    public void setBusinessNotebook(BusinessNotebook businessNotebook) {
        this.businessNotebook = businessNotebook;
    }

    public boolean isSetBusinessNotebook() {
        return this.businessNotebook != null;
    }

    public void setBusinessNotebookIsSet(boolean value) {
        if (!value) {
            this.businessNotebook = null;
        }
    }

    public NoteMetadata getRestrictions() {
        return this.restrictions;
    }

    public void setRestrictions(NoteMetadata restrictions) {
        this.restrictions = restrictions;
    }

    public boolean isSetRestrictions() {
        return this.restrictions != null;
    }

    public void setRestrictionsIsSet(boolean value) {
        if (!value) {
            this.restrictions = null;
        }
    }

    public RecipientSettings getRecipientSettings() {
        return this.recipientSettings;
    }

    public void setRecipientSettings(RecipientSettings recipientSettings) {
        this.recipientSettings = recipientSettings;
    }

    public boolean isSetRecipientSettings() {
        return this.recipientSettings != null;
    }

    public void setRecipientSettingsIsSet(boolean value) {
        if (!value) {
            this.recipientSettings = null;
        }
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // Type 0 is the stop marker that write puts after the last field, and reading stops
            // there whichever fields arrived.
            if (field.type == 0) {
                break;
            }
            // Fields are matched by number, not position, so they may arrive in any order; a
            // repeated id overwrites the earlier value.
            switch (field.id) {
                case 1:
                    if (field.type == 11) {
                        // readString decodes the type-11 payload as text, unlike the readBinary
                        // calls used for byte fields elsewhere.
                        this.guid = iprot.readString();
                    } else {
                        // A known id with an unexpected wire type is skipped rather than thrown
                        // on, which keeps the stream aligned for the next field; the largest int
                        // is passed as the nesting limit for the skipped value.
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == 11) {
                        this.name = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == 8) {
                        // Slot 0 is raised only when the value was actually read, so a skipped
                        // field 3 stays absent.
                        this.updateSequenceNum = iprot.readI32();
                        __isset_vector[0] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == 2) {
                        this.defaultNotebook = iprot.readBool();
                        __isset_vector[1] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    // Type 10 is Thrift's 64-bit integer code, used by both time fields.
                    if (field.type == 10) {
                        this.serviceCreated = iprot.readI64();
                        __isset_vector[2] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 6:
                    if (field.type == 10) {
                        this.serviceUpdated = iprot.readI64();
                        __isset_vector[3] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 7:
                    if (field.type == 2) {
                        this.published = iprot.readBool();
                        __isset_vector[4] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 8:
                    if (field.type == 11) {
                        this.stack = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 9:
                    if (field.type == 12) {
                        // A fresh object is created before reading, so a second occurrence of
                        // field 9 replaces the first rather than merging into it; the nested read
                        // consumes the sub-struct up to its own stop marker.
                        this.businessNotebook = new BusinessNotebook();
                        this.businessNotebook.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 10:
                    if (field.type == 12) {
                        this.restrictions = new NoteMetadata();
                        this.restrictions.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 11:
                    // Field 11 follows the same replace-on-read pattern as fields 9 and 10.
                    if (field.type == 12) {
                        this.recipientSettings = new RecipientSettings();
                        this.recipientSettings.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 12:
                    if (field.type == 15) {
                        // The list header carries the element type and count, and the count alone
                        // drives the loop. Example: a header with count 2 yields an ArrayList of
                        // two shares, while count 0 yields an empty list rather than null, so the
                        // field then counts as present.
                        TList list = iprot.readListBegin();
                        this.sharedNotebooks = new ArrayList<>(list.size);
                        for (int i = 0; i < list.size; i++) {
                            notestore.SharedNotebook share = new notestore.SharedNotebook();
                            share.read(iprot);
                            // Each element is a full struct, read to its own stop marker before
                            // the next one begins.
                            this.sharedNotebooks.add(share);
                        }
                        // Closing the list before readFieldEnd keeps the protocol's nesting
                        // balanced.
                        iprot.readListEnd();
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
        // Each block writes a header, the value and an end marker in ascending id order; absent
        // fields produce no bytes at all.
        if (isSetGuid()) {
            oprot.writeFieldBegin(GUID_FIELD);
            oprot.writeString(this.guid);
            oprot.writeFieldEnd();
        }
        if (isSetName()) {
            oprot.writeFieldBegin(NAME_FIELD);
            oprot.writeString(this.name);
            oprot.writeFieldEnd();
        }
        // Primitive fields are written only when their flag is up, so a value that was set and
        // then hidden by an IsSet(false) call is not sent.
        if (isSetUpdateSequenceNum()) {
            oprot.writeFieldBegin(UPDATESEQUENCENUM_FIELD);
            oprot.writeI32(this.updateSequenceNum);
            oprot.writeFieldEnd();
        }
        if (isSetDefaultNotebook()) {
            oprot.writeFieldBegin(DEFAULTNOTEBOOK_FIELD);
            oprot.writeBool(this.defaultNotebook);
            oprot.writeFieldEnd();
        }
        if (isSetServiceCreated()) {
            oprot.writeFieldBegin(SERVICECREATED_FIELD);
            oprot.writeI64(this.serviceCreated);
            oprot.writeFieldEnd();
        }
        if (isSetServiceUpdated()) {
            oprot.writeFieldBegin(SERVICEUPDATED_FIELD);
            oprot.writeI64(this.serviceUpdated);
            oprot.writeFieldEnd();
        }
        if (isSetPublished()) {
            oprot.writeFieldBegin(PUBLISHED_FIELD);
            oprot.writeBool(this.published);
            oprot.writeFieldEnd();
        }
        if (isSetStack()) {
            oprot.writeFieldBegin(STACK_FIELD);
            oprot.writeString(this.stack);
            oprot.writeFieldEnd();
        }
        // Nested structs write their own fields and stop marker between this field's begin and end
        // calls.
        if (isSetBusinessNotebook()) {
            oprot.writeFieldBegin(BUSINESSNOTEBOOK_FIELD);
            this.businessNotebook.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetRestrictions()) {
            oprot.writeFieldBegin(RESTRICTIONS_FIELD);
            this.restrictions.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetRecipientSettings()) {
            oprot.writeFieldBegin(RECIPIENTSETTINGS_FIELD);
            this.recipientSettings.write(oprot);
            oprot.writeFieldEnd();
        }
        // Presence of the list is judged by null alone, so an empty list is still written, as a
        // header with count 0.
        if (this.sharedNotebooks != null) {
            oprot.writeFieldBegin(SHAREDNOTEBOOKS_FIELD);
            // The header declares struct elements (type 12) and the current size. read loops
            // exactly that many times, so the count must match the elements that follow.
            oprot.writeListBegin(new TList((byte) 12, this.sharedNotebooks.size()));
            for (notestore.SharedNotebook share : this.sharedNotebooks) {
                share.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        // The stop marker ends the struct; without it a reader's loop would run past it.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SyncItem)) {
            return false;
        }
        SyncItem that = (SyncItem) other;
        // Each pair must agree on presence before values are compared, and strings compare by
        // content.
        if (isSetGuid() != that.isSetGuid() || (isSetGuid() && !(Objects.equals(this.guid, that.guid)))) {
            return false;
        }
        if (isSetName() != that.isSetName() || (isSetName() && !(Objects.equals(this.name, that.name)))) {
            return false;
        }
        // For primitives the stored value is ignored when both flags are down, so objects that
        // differ only in a hidden value still compare equal.
        if (isSetUpdateSequenceNum() != that.isSetUpdateSequenceNum() || (isSetUpdateSequenceNum() && !(this.updateSequenceNum == that.updateSequenceNum))) {
            return false;
        }
        if (isSetDefaultNotebook() != that.isSetDefaultNotebook() || (isSetDefaultNotebook() && !(this.defaultNotebook == that.defaultNotebook))) {
            return false;
        }
        if (isSetServiceCreated() != that.isSetServiceCreated() || (isSetServiceCreated() && !(this.serviceCreated == that.serviceCreated))) {
            return false;
        }
        if (isSetServiceUpdated() != that.isSetServiceUpdated() || (isSetServiceUpdated() && !(this.serviceUpdated == that.serviceUpdated))) {
            return false;
        }
        if (isSetPublished() != that.isSetPublished() || (isSetPublished() && !(this.published == that.published))) {
            return false;
        }
        if (isSetStack() != that.isSetStack() || (isSetStack() && !(Objects.equals(this.stack, that.stack)))) {
            return false;
        }
        // Nested structs are compared through their own equals.
        if (isSetBusinessNotebook() != that.isSetBusinessNotebook() || (isSetBusinessNotebook() && !(Objects.equals(this.businessNotebook, that.businessNotebook)))) {
            return false;
        }
        if (isSetRestrictions() != that.isSetRestrictions() || (isSetRestrictions() && !(Objects.equals(this.restrictions, that.restrictions)))) {
            return false;
        }
        if (isSetRecipientSettings() != that.isSetRecipientSettings() || (isSetRecipientSettings() && !(Objects.equals(this.recipientSettings, that.recipientSettings)))) {
            return false;
        }
        // No presence check is needed here: null means absent, Objects.equals treats two nulls as
        // equal, and two lists are equal when their shares match element by element in order.
        if (!Objects.equals(this.sharedNotebooks, that.sharedNotebooks)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(guid, name, updateSequenceNum, defaultNotebook, serviceCreated, serviceUpdated, published, stack, businessNotebook, restrictions, recipientSettings);
    }
}
