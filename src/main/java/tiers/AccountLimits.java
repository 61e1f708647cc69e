/*
 * Holds twelve numeric account limits, each paired with a flag in one shared boolean array that
 * records whether the limit has a value. Setters and read store a value and raise its flag, while
 * the IsSet setters change only the flag. write emits only flagged limits, and equals and hashCode
 * look at a limit's number only when its flag is raised, so a limit that was never set is kept
 * apart from one set to zero. Flag index, field id and the position of each limit in read, write,
 * equals and hashCode all follow the same order, from userMailLimitDaily at index 0 to
 * userAdvertisedDeviceLimit at index 11.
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
 * Limits of an account tier: mail per day, note and resource sizes, upload per month, counts of notes, notebooks, tags, searches and devices.
 * Wire form: binary-protocol struct, fields numbered 1.. in the order declared here.
 */
public class AccountLimits implements TBase<AccountLimits>, java.io.Serializable {
    /**
     * Struct name handed to writeStructBegin; read never checks it against the incoming stream.
     */
    private static final TStruct STRUCT_DESC = new TStruct("AccountLimits");
    /**
     * Each descriptor gives the name, the wire type code and the field id used in write's field
     * headers; type 8 fields are written with writeI32 and type 10 fields with writeI64, the same
     * pairing read checks, and the id is the number read switches on, so changing one here without
     * matching peers breaks decoding.
     */
    private static final TField USERMAILLIMITDAILY_FIELD = new TField("userMailLimitDaily", (byte) 8, (short) 1);
    private static final TField NOTESIZEMAX_FIELD = new TField("noteSizeMax", (byte) 10, (short) 2);
    private static final TField RESOURCESIZEMAX_FIELD = new TField("resourceSizeMax", (byte) 10, (short) 3);
    private static final TField USERLINKEDNOTEBOOKMAX_FIELD = new TField("userLinkedNotebookMax", (byte) 8, (short) 4);
    private static final TField UPLOADLIMIT_FIELD = new TField("uploadLimit", (byte) 10, (short) 5);
    private static final TField USERNOTECOUNTMAX_FIELD = new TField("userNoteCountMax", (byte) 8, (short) 6);
    private static final TField USERNOTEBOOKCOUNTMAX_FIELD = new TField("userNotebookCountMax", (byte) 8, (short) 7);
    private static final TField USERTAGCOUNTMAX_FIELD = new TField("userTagCountMax", (byte) 8, (short) 8);
    private static final TField NOTETAGCOUNTMAX_FIELD = new TField("noteTagCountMax", (byte) 8, (short) 9);
    private static final TField USERSAVEDSEARCHESMAX_FIELD = new TField("userSavedSearchesMax", (byte) 8, (short) 10);
    private static final TField NOTERESOURCECOUNTMAX_FIELD = new TField("noteResourceCountMax", (byte) 8, (short) 11);
    private static final TField USERADVERTISEDDEVICELIMIT_FIELD = new TField("userAdvertisedDeviceLimit", (byte) 8, (short) 12);
    /**
     * Index i holds the flag of the field with id i + 1, so noteSizeMax (id 2) uses index 1;
     * without these flags a limit of 0 could not be told apart from a limit that was never sent.
     */
    private final boolean[] __isset_vector = new boolean[12];
    /**
     * Primitive fields start at 0 and keep their last number when unset, so callers should check
     * the matching isSet method before trusting a getter.
     */
    private int userMailLimitDaily;
    private long noteSizeMax;
    private long resourceSizeMax;
    private int userLinkedNotebookMax;
    private long uploadLimit;
    private int userNoteCountMax;
    private int userNotebookCountMax;
    private int userTagCountMax;
    private int noteTagCountMax;
    private int userSavedSearchesMax;
    private int noteResourceCountMax;
    private int userAdvertisedDeviceLimit;

    /**
     * Every flag starts false, so write on a fresh instance emits only the stop marker and two
     * fresh instances are equal.
     */
    public AccountLimits() {
    }

    /**
     * Returns the stored number whatever the flag says, which is 0 for a limit never set.
     */
    public int getUserMailLimitDaily() {
        return this.userMailLimitDaily;
    }

    /**
     * Storing and raising flag 0 together is what makes the value appear in write, equals and
     * hashCode.
     */
    public void setUserMailLimitDaily(int userMailLimitDaily) {
        this.userMailLimitDaily = userMailLimitDaily;
        __isset_vector[0] = true;
    }

    public boolean isSetUserMailLimitDaily() {
        return __isset_vector[0];
    }

    /**
     * Passing false hides the value from write, equals and hashCode without zeroing it, so
     * getUserMailLimitDaily still returns the old number afterwards.
     */
    public void setUserMailLimitDailyIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    /**
     * One of three 64-bit limits, with resourceSizeMax and uploadLimit; the rest are 32-bit.
     */
    public long getNoteSizeMax() {
        return this.noteSizeMax;
    }

    public void setNoteSizeMax(long noteSizeMax) {
        this.noteSizeMax = noteSizeMax;
        __isset_vector[1] = true;
    }

    public boolean isSetNoteSizeMax() {
        return __isset_vector[1];
    }

    public void setNoteSizeMaxIsSet(boolean value) {
        __isset_vector[1] = value;
    }

    public long getResourceSizeMax() {
        return this.resourceSizeMax;
    }

    public void setResourceSizeMax(long resourceSizeMax) {
        this.resourceSizeMax = resourceSizeMax;
        __isset_vector[2] = true;
    }

    public boolean isSetResourceSizeMax() {
        return __isset_vector[2];
    }

    public void setResourceSizeMaxIsSet(boolean value) {
        __isset_vector[2] = value;
    }

    public int getUserLinkedNotebookMax() {
        return this.userLinkedNotebookMax;
    }

    public void setUserLinkedNotebookMax(int userLinkedNotebookMax) {
        this.userLinkedNotebookMax = userLinkedNotebookMax;
        __isset_vector[3] = true;
    }

    public boolean isSetUserLinkedNotebookMax() {
        return __isset_vector[3];
    }

    public void setUserLinkedNotebookMaxIsSet(boolean value) {
        __isset_vector[3] = value;
    }

    /**
     * Stored as a long and written with writeI64, matching the type 10 check in read.
     */
    public long getUploadLimit() {
        return this.uploadLimit;
    }

    public void setUploadLimit(long uploadLimit) {
        this.uploadLimit = uploadLimit;
        __isset_vector[4] = true;
    }

    public boolean isSetUploadLimit() {
        return __isset_vector[4];
    }

    public void setUploadLimitIsSet(boolean value) {
        __isset_vector[4] = value;
    }

    public int getUserNoteCountMax() {
        return this.userNoteCountMax;
    }

    public void setUserNoteCountMax(int userNoteCountMax) {
        this.userNoteCountMax = userNoteCountMax;
        __isset_vector[5] = true;
    }

    public boolean isSetUserNoteCountMax() {
        return __isset_vector[5];
    }

    public void setUserNoteCountMaxIsSet(boolean value) {
        __isset_vector[5] = value;
    }

    public int getUserNotebookCountMax() {
        return this.userNotebookCountMax;
    }

    public void setUserNotebookCountMax(int userNotebookCountMax) {
        this.userNotebookCountMax = userNotebookCountMax;
        __isset_vector[6] = true;
    }

    public boolean isSetUserNotebookCountMax() {
        return __isset_vector[6];
    }

    public void setUserNotebookCountMaxIsSet(boolean value) {
        __isset_vector[6] = value;
    }

    public int getUserTagCountMax() {
        return this.userTagCountMax;
    }

    public void setUserTagCountMax(int userTagCountMax) {
        this.userTagCountMax = userTagCountMax;
        __isset_vector[7] = true;
    }

    public boolean isSetUserTagCountMax() {
        return __isset_vector[7];
    }

    public void setUserTagCountMaxIsSet(boolean value) {
        __isset_vector[7] = value;
    }

    public int getNoteTagCountMax() {
        return this.noteTagCountMax;
    }

    public void setNoteTagCountMax(int noteTagCountMax) {
        this.noteTagCountMax = noteTagCountMax;
        __isset_vector[8] = true;
    }

    public boolean isSetNoteTagCountMax() {
        return __isset_vector[8];
    }

    public void setNoteTagCountMaxIsSet(boolean value) {
        __isset_vector[8] = value;
    }

    public int getUserSavedSearchesMax() {
        return this.userSavedSearchesMax;
    }

    public void setUserSavedSearchesMax(int userSavedSearchesMax) {
        this.userSavedSearchesMax = userSavedSearchesMax;
        __isset_vector[9] = true;
    }

    public boolean isSetUserSavedSearchesMax() {
        return __isset_vector[9];
    }

    public void setUserSavedSearchesMaxIsSet(boolean value) {
        __isset_vector[9] = value;
    }

    public int getNoteResourceCountMax() {
        return this.noteResourceCountMax;
    }

    public void setNoteResourceCountMax(int noteResourceCountMax) {
        this.noteResourceCountMax = noteResourceCountMax;
        __isset_vector[10] = true;
    }

    public boolean isSetNoteResourceCountMax() {
        return __isset_vector[10];
    }

    public void setNoteResourceCountMaxIsSet(boolean value) {
        __isset_vector[10] = value;
    }

    /**
     * Flag index 11 is the last slot of the twelve-entry array; a new field needs a larger array
     * and a new index.
     */
    public int getUserAdvertisedDeviceLimit() {
        return this.userAdvertisedDeviceLimit;
    }

    public void setUserAdvertisedDeviceLimit(int userAdvertisedDeviceLimit) {
        this.userAdvertisedDeviceLimit = userAdvertisedDeviceLimit;
        __isset_vector[11] = true;
    }

    public boolean isSetUserAdvertisedDeviceLimit() {
        return __isset_vector[11];
    }

    public void setUserAdvertisedDeviceLimitIsSet(boolean value) {
        __isset_vector[11] = value;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Fields may arrive in any order; each is matched by its id, not by its position in the
        // stream.
        iprot.readStructBegin();
        // Fields are read until the stop marker, so a stream without one keeps reading until the
        // protocol itself fails.
        while (true) {
            TField field = iprot.readFieldBegin();
            // Type 0 is the stop marker that write ends every struct with.
            if (field.type == 0) {
                break;
            }
            // Flags are never cleared here, so a field absent from the stream keeps whatever value
            // and flag the instance had before read.
            switch (field.id) {
                case 1:
                    // The value is read only when the wire type matches the declared one, so a
                    // field sent with the wrong type is skipped rather than misread, and its old
                    // value and flag stay as they were.
                    if (field.type == 8) {
                        this.userMailLimitDaily = iprot.readI32();
                        __isset_vector[0] = true;
                    } else {
                        // skip consumes the whole value, including nested structures up to the
                        // given depth, so the next readFieldBegin starts at a field header.
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    // Size limits are 64-bit, so a type 10 header is needed; the same id sent as
                    // type 8 is skipped.
                    if (field.type == 10) {
                        this.noteSizeMax = iprot.readI64();
                        __isset_vector[1] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == 10) {
                        this.resourceSizeMax = iprot.readI64();
                        __isset_vector[2] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == 8) {
                        this.userLinkedNotebookMax = iprot.readI32();
                        __isset_vector[3] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    if (field.type == 10) {
                        this.uploadLimit = iprot.readI64();
                        __isset_vector[4] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 6:
                    if (field.type == 8) {
                        this.userNoteCountMax = iprot.readI32();
                        __isset_vector[5] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 7:
                    if (field.type == 8) {
                        this.userNotebookCountMax = iprot.readI32();
                        __isset_vector[6] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 8:
                    if (field.type == 8) {
                        this.userTagCountMax = iprot.readI32();
                        __isset_vector[7] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 9:
                    if (field.type == 8) {
                        this.noteTagCountMax = iprot.readI32();
                        __isset_vector[8] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 10:
                    if (field.type == 8) {
                        this.userSavedSearchesMax = iprot.readI32();
                        __isset_vector[9] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 11:
                    if (field.type == 8) {
                        this.noteResourceCountMax = iprot.readI32();
                        __isset_vector[10] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 12:
                    if (field.type == 8) {
                        this.userAdvertisedDeviceLimit = iprot.readI32();
                        __isset_vector[11] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                // Ids outside 1 to 12 are skipped, which lets a stream carrying extra fields still
                // be read.
                default:
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
            // Runs after every field, whether it was stored or skipped, to keep the protocol's
            // field framing balanced.
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Output order is fixed by id, from 1 to 12, regardless of the order the setters were
        // called in.
        oprot.writeStructBegin(STRUCT_DESC);
        // Only flagged fields are written; after setNoteSizeMax(1024) alone, the stream holds one
        // header with id 2 and type 10, the value 1024 as an i64, then the stop marker.
        if (isSetUserMailLimitDaily()) {
            oprot.writeFieldBegin(USERMAILLIMITDAILY_FIELD);
            oprot.writeI32(this.userMailLimitDaily);
            oprot.writeFieldEnd();
        }
        if (isSetNoteSizeMax()) {
            oprot.writeFieldBegin(NOTESIZEMAX_FIELD);
            oprot.writeI64(this.noteSizeMax);
            oprot.writeFieldEnd();
        }
        if (isSetResourceSizeMax()) {
            oprot.writeFieldBegin(RESOURCESIZEMAX_FIELD);
            oprot.writeI64(this.resourceSizeMax);
            oprot.writeFieldEnd();
        }
        if (isSetUserLinkedNotebookMax()) {
            oprot.writeFieldBegin(USERLINKEDNOTEBOOKMAX_FIELD);
            oprot.writeI32(this.userLinkedNotebookMax);
            oprot.writeFieldEnd();
        }
        if (isSetUploadLimit()) {
            oprot.writeFieldBegin(UPLOADLIMIT_FIELD);
            oprot.writeI64(this.uploadLimit);
            oprot.writeFieldEnd();
        }
        if (isSetUserNoteCountMax()) {
            oprot.writeFieldBegin(USERNOTECOUNTMAX_FIELD);
            oprot.writeI32(this.userNoteCountMax);
            oprot.writeFieldEnd();
        }
        if (isSetUserNotebookCountMax()) {
            oprot.writeFieldBegin(USERNOTEBOOKCOUNTMAX_FIELD);
            oprot.writeI32(this.userNotebookCountMax);
            oprot.writeFieldEnd();
        }
        if (isSetUserTagCountMax()) {
            oprot.writeFieldBegin(USERTAGCOUNTMAX_FIELD);
            oprot.writeI32(this.userTagCountMax);
            oprot.writeFieldEnd();
        }
        if (isSetNoteTagCountMax()) {
            oprot.writeFieldBegin(NOTETAGCOUNTMAX_FIELD);
            oprot.writeI32(this.noteTagCountMax);
            oprot.writeFieldEnd();
        }
        if (isSetUserSavedSearchesMax()) {
            oprot.writeFieldBegin(USERSAVEDSEARCHESMAX_FIELD);
            oprot.writeI32(this.userSavedSearchesMax);
            oprot.writeFieldEnd();
        }
        if (isSetNoteResourceCountMax()) {
            oprot.writeFieldBegin(NOTERESOURCECOUNTMAX_FIELD);
            oprot.writeI32(this.noteResourceCountMax);
            oprot.writeFieldEnd();
        }
        if (isSetUserAdvertisedDeviceLimit()) {
            oprot.writeFieldBegin(USERADVERTISEDDEVICELIMIT_FIELD);
            oprot.writeI32(this.userAdvertisedDeviceLimit);
            oprot.writeFieldEnd();
        }
        // Writes the type 0 marker that ends read's loop on the other side.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Compares flags and values field by field in id order and returns false at the first
     * difference.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // An instanceof check, so a subclass instance with the same fields can compare equal.
        if (!(other instanceof AccountLimits)) {
            return false;
        }
        AccountLimits that = (AccountLimits) other;
        // Flags must match first, and values are compared only when both are set; with
        // userMailLimitDaily set to 0 in one object and unset in the other the result is false,
        // while both unset with stored numbers 5 and 7 still passes this check.
        if (isSetUserMailLimitDaily() != that.isSetUserMailLimitDaily() || (isSetUserMailLimitDaily() && !(this.userMailLimitDaily == that.userMailLimitDaily))) {
            return false;
        }
        if (isSetNoteSizeMax() != that.isSetNoteSizeMax() || (isSetNoteSizeMax() && !(this.noteSizeMax == that.noteSizeMax))) {
            return false;
        }
        if (isSetResourceSizeMax() != that.isSetResourceSizeMax() || (isSetResourceSizeMax() && !(this.resourceSizeMax == that.resourceSizeMax))) {
            return false;
        }
        if (isSetUserLinkedNotebookMax() != that.isSetUserLinkedNotebookMax() || (isSetUserLinkedNotebookMax() && !(this.userLinkedNotebookMax == that.userLinkedNotebookMax))) {
            return false;
        }
        if (isSetUploadLimit() != that.isSetUploadLimit() || (isSetUploadLimit() && !(this.uploadLimit == that.uploadLimit))) {
            return false;
        }
        if (isSetUserNoteCountMax() != that.isSetUserNoteCountMax() || (isSetUserNoteCountMax() && !(this.userNoteCountMax == that.userNoteCountMax))) {
            return false;
        }
        if (isSetUserNotebookCountMax() != that.isSetUserNotebookCountMax() || (isSetUserNotebookCountMax() && !(this.userNotebookCountMax == that.userNotebookCountMax))) {
            return false;
        }
        if (isSetUserTagCountMax() != that.isSetUserTagCountMax() || (isSetUserTagCountMax() && !(this.userTagCountMax == that.userTagCountMax))) {
            return false;
        }
        if (isSetNoteTagCountMax() != that.isSetNoteTagCountMax() || (isSetNoteTagCountMax() && !(this.noteTagCountMax == that.noteTagCountMax))) {
            return false;
        }
        if (isSetUserSavedSearchesMax() != that.isSetUserSavedSearchesMax() || (isSetUserSavedSearchesMax() && !(this.userSavedSearchesMax == that.userSavedSearchesMax))) {
            return false;
        }
        if (isSetNoteResourceCountMax() != that.isSetNoteResourceCountMax() || (isSetNoteResourceCountMax() && !(this.noteResourceCountMax == that.noteResourceCountMax))) {
            return false;
        }
        if (isSetUserAdvertisedDeviceLimit() != that.isSetUserAdvertisedDeviceLimit() || (isSetUserAdvertisedDeviceLimit() && !(this.userAdvertisedDeviceLimit == that.userAdvertisedDeviceLimit))) {
            return false;
        }
        return true;
    }

    /**
     * Kept consistent with equals so equal objects give equal hashes.
     */
    @Override
    public int hashCode() {
        // An unset field contributes null instead of its stored number, so two instances with the
        // same flags and set values hash alike even when unset fields hold different leftovers;
        // set values are boxed as Integer or Long, and the order of arguments follows the field
        // ids.
        return Objects.hash(isSetUserMailLimitDaily() ? userMailLimitDaily : null, isSetNoteSizeMax() ? noteSizeMax : null, isSetResourceSizeMax() ? resourceSizeMax : null, isSetUserLinkedNotebookMax() ? userLinkedNotebookMax : null, isSetUploadLimit() ? uploadLimit : null, isSetUserNoteCountMax() ? userNoteCountMax : null, isSetUserNotebookCountMax() ? userNotebookCountMax : null, isSetUserTagCountMax() ? userTagCountMax : null, isSetNoteTagCountMax() ? noteTagCountMax : null, isSetUserSavedSearchesMax() ? userSavedSearchesMax : null, isSetNoteResourceCountMax() ? noteResourceCountMax : null, isSetUserAdvertisedDeviceLimit() ? userAdvertisedDeviceLimit : null);
    }
}
