/*
 * Holds one recipient's display choices for a shared notebook (two reminder flags, a
 * list-membership flag, a stack name and a status) and converts them to and from a Thrift protocol
 * stream. The three boolean fields track presence in a separate flag array because a primitive
 * cannot be null, while the string and enum fields count as present when non-null. read fills
 * fields from whatever field headers arrive until the stop marker, and write emits only the
 * present fields. equals treats an absent field as unequal to any present value, and hashCode is
 * built to agree with it.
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
 * How a notebook shared with this user shows for them: reminder notices, whether it is in their list, its stack.
 * Wire form: binary-protocol struct, fields numbered 1.. in the order declared here.
 */
public class RecipientSettings implements TBase<RecipientSettings>, java.io.Serializable {
    /**
     * Struct name passed to writeStructBegin. Each TField below pairs a field name with its wire
     * type code and the id that read switches on, so an id or code changed here must also change
     * in the matching case of read.
     */
    private static final TStruct STRUCT_DESC = new TStruct("RecipientSettings");
    private static final TField REMINDERNOTIFYEMAIL_FIELD = new TField("reminderNotifyEmail", (byte) 2, (short) 1);
    private static final TField REMINDERNOTIFYINAPP_FIELD = new TField("reminderNotifyInApp", (byte) 2, (short) 2);
    private static final TField INMYLIST_FIELD = new TField("inMyList", (byte) 2, (short) 3);
    private static final TField STACK_FIELD = new TField("stack", (byte) 11, (short) 4);
    private static final TField RECIPIENTSTATUS_FIELD = new TField("recipientStatus", (byte) 8, (short) 5);
    /**
     * Presence flags for the primitive fields: index 0 is reminderNotifyEmail, 1 is
     * reminderNotifyInApp and 2 is inMyList. The setters turn a flag on, because the boolean alone
     * cannot tell false from never set.
     */
    private final boolean[] __isset_vector = new boolean[3];
    private boolean reminderNotifyEmail;
    private boolean reminderNotifyInApp;
    private boolean inMyList;
    private String stack;
    private RecipientStatus recipientStatus;

    public RecipientSettings() {
    }

    public boolean isReminderNotifyEmail() {
        return this.reminderNotifyEmail;
    }

    public void setReminderNotifyEmail(boolean reminderNotifyEmail) {
        this.reminderNotifyEmail = reminderNotifyEmail;
        __isset_vector[0] = true;
    }

    public boolean isSetReminderNotifyEmail() {
        return __isset_vector[0];
    }

    /**
     * Clearing the flag leaves the stored boolean in place, but write, equals and hashCode then
     * ignore it. Setting the flag true without calling the setter marks whatever value is held,
     * false by default, as present.
     */
    public void setReminderNotifyEmailIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    public boolean isReminderNotifyInApp() {
        return this.reminderNotifyInApp;
    }

    public void setReminderNotifyInApp(boolean reminderNotifyInApp) {
        this.reminderNotifyInApp = reminderNotifyInApp;
        __isset_vector[1] = true;
    }

    public boolean isSetReminderNotifyInApp() {
        return __isset_vector[1];
    }

    public void setReminderNotifyInAppIsSet(boolean value) {
        __isset_vector[1] = value;
    }

    public boolean isInMyList() {
        return this.inMyList;
    }

    public void setInMyList(boolean inMyList) {
        this.inMyList = inMyList;
        __isset_vector[2] = true;
    }

    public boolean isSetInMyList() {
        return __isset_vector[2];
    }

    public void setInMyListIsSet(boolean value) {
        __isset_vector[2] = value;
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

    /**
     * Only false has an effect, and it nulls the field. Passing true cannot make a null stack
     * present, since presence here is just non-null.
     */
    public void setStackIsSet(boolean value) {
        if (!value) {
            this.stack = null;
        }
    }

    public RecipientStatus getRecipientStatus() {
        return this.recipientStatus;
    }

    public void setRecipientStatus(RecipientStatus recipientStatus) {
        this.recipientStatus = recipientStatus;
    }

    public boolean isSetRecipientStatus() {
        return this.recipientStatus != null;
    }

    /**
     * As with stack, only false has an effect; presence is non-null.
     */
    public void setRecipientStatusIsSet(boolean value) {
        if (!value) {
            this.recipientStatus = null;
        }
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Loops over field headers until one has type 0, the stop marker that write ends with
        // through writeFieldStop. A value is skipped if its id is unknown, or if its id is known
        // but its type code differs from the one declared above, so the next header is read from
        // the right place. Fields that never arrive keep whatever this object held before the
        // call.
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == 2) {
                        this.reminderNotifyEmail = iprot.readBool();
                        // Presence must be recorded here as well, because the field is assigned
                        // directly instead of through its setter.
                        __isset_vector[0] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == 2) {
                        this.reminderNotifyInApp = iprot.readBool();
                        __isset_vector[1] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == 2) {
                        this.inMyList = iprot.readBool();
                        __isset_vector[2] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == 11) {
                        this.stack = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    if (field.type == 8) {
                        // findByValue returns null for a number with no matching constant. For
                        // example, a wire value of 7 leaves recipientStatus null, so
                        // isSetRecipientStatus is false and write drops the field.
                        this.recipientStatus = RecipientStatus.findByValue(iprot.readI32());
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
        // Fields go out in id order, and only when present. An object read from a stream therefore
        // writes back just the fields it received, apart from status numbers that findByValue
        // could not map.
        if (isSetReminderNotifyEmail()) {
            oprot.writeFieldBegin(REMINDERNOTIFYEMAIL_FIELD);
            oprot.writeBool(this.reminderNotifyEmail);
            oprot.writeFieldEnd();
        }
        if (isSetReminderNotifyInApp()) {
            oprot.writeFieldBegin(REMINDERNOTIFYINAPP_FIELD);
            oprot.writeBool(this.reminderNotifyInApp);
            oprot.writeFieldEnd();
        }
        if (isSetInMyList()) {
            oprot.writeFieldBegin(INMYLIST_FIELD);
            oprot.writeBool(this.inMyList);
            oprot.writeFieldEnd();
        }
        if (isSetStack()) {
            oprot.writeFieldBegin(STACK_FIELD);
            oprot.writeString(this.stack);
            oprot.writeFieldEnd();
        }
        if (isSetRecipientStatus()) {
            oprot.writeFieldBegin(RECIPIENTSTATUS_FIELD);
            // getValue writes the enum's wire number, which is the inverse of findByValue in read.
            oprot.writeI32(this.recipientStatus.getValue());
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
        if (!(other instanceof RecipientSettings)) {
            return false;
        }
        RecipientSettings that = (RecipientSettings) other;
        // Presence must match on both sides before values are compared. Two unset fields are equal
        // whatever booleans they store.
        if (isSetReminderNotifyEmail() != that.isSetReminderNotifyEmail() || (isSetReminderNotifyEmail() && !(this.reminderNotifyEmail == that.reminderNotifyEmail))) {
            return false;
        }
        if (isSetReminderNotifyInApp() != that.isSetReminderNotifyInApp() || (isSetReminderNotifyInApp() && !(this.reminderNotifyInApp == that.reminderNotifyInApp))) {
            return false;
        }
        if (isSetInMyList() != that.isSetInMyList() || (isSetInMyList() && !(this.inMyList == that.inMyList))) {
            return false;
        }
        if (isSetStack() != that.isSetStack() || (isSetStack() && !(Objects.equals(this.stack, that.stack)))) {
            return false;
        }
        if (isSetRecipientStatus() != that.isSetRecipientStatus() || (isSetRecipientStatus() && !(Objects.equals(this.recipientStatus, that.recipientStatus)))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Each flag is combined with its value, so an unset boolean hashes as false. A stale value
        // left behind by setReminderNotifyEmailIsSet(false) therefore does not change the hash,
        // which keeps hashCode consistent with equals.
        return Objects.hash(isSetReminderNotifyEmail() && reminderNotifyEmail, isSetReminderNotifyInApp() && reminderNotifyInApp, isSetInMyList() && inMyList, stack, recipientStatus);
    }
}
