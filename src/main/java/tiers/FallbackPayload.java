/*
 * Converts a shared notebook's record to and from a Thrift protocol, and compares records by the
 * fields they actually carry. Its ten string fields count as present when non-null. The two ints,
 * updateSequenceNum and businessId, keep their presence in a two-slot flag array. Setters, read,
 * write, equals and hashCode all go through these presence checks. As a result, an absent field is
 * never written, never compared and hashed as null, and a stored 0 stays distinct from a missing
 * value.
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
 * A notebook shared with this user: where it lives (shard, note store, web prefix), how it is shared, its name and stack.
 * Wire form: binary-protocol struct, fields numbered 1.. in the order declared here.
 */
public class FallbackPayload implements TBase<FallbackPayload>, java.io.Serializable {
    /**
     * Each TField below pairs a field id with its wire type. The ids must match the case labels in
     * read and the blocks in write, or the two sides will misread each other's fields.
     */
    private static final TStruct STRUCT_DESC = new TStruct("FallbackPayload");
    private static final TField SHARENAME_FIELD = new TField("shareName", (byte) 11, (short) 1);
    private static final TField USERNAME_FIELD = new TField("username", (byte) 11, (short) 2);
    private static final TField SHARDID_FIELD = new TField("shardId", (byte) 11, (short) 3);
    private static final TField SHAREDNOTEBOOKGLOBALID_FIELD = new TField("sharedNotebookGlobalId", (byte) 11, (short) 4);
    private static final TField URI_FIELD = new TField("uri", (byte) 11, (short) 5);
    private static final TField GUID_FIELD = new TField("guid", (byte) 11, (short) 6);
    /**
     * This is one of only two i32 fields, the other being businessId; all the rest are strings.
     */
    private static final TField UPDATESEQUENCENUM_FIELD = new TField("updateSequenceNum", (byte) 8, (short) 7);
    private static final TField NOTESTOREURL_FIELD = new TField("noteStoreUrl", (byte) 11, (short) 8);
    private static final TField WEBAPIURLPREFIX_FIELD = new TField("webApiUrlPrefix", (byte) 11, (short) 9);
    private static final TField STACK_FIELD = new TField("stack", (byte) 11, (short) 10);
    private static final TField BUSINESSID_FIELD = new TField("businessId", (byte) 8, (short) 11);
    private static final TField NOTEBOOKGUID_FIELD = new TField("notebookGuid", (byte) 11, (short) 12);
    /**
     * Slot 0 marks updateSequenceNum as present and slot 1 marks businessId; strings need no slot
     * because null already means absent.
     */
    private final boolean[] __isset_vector = new boolean[2];
    private String shareName;
    private String username;
    private String shardId;
    private String sharedNotebookGlobalId;
    private String uri;
    private String guid;
    /**
     * Holds 0 until set, so only slot 0 of the flag array tells a real 0 from a missing number.
     */
    private int updateSequenceNum;
    private String noteStoreUrl;
    private String webApiUrlPrefix;
    private String stack;
    private int businessId;
    private String notebookGuid;

    /**
     * Starts with every field absent: all strings null and both flags false.
     */
    public FallbackPayload() {
    }

    public String getShareName() {
        return this.shareName;
    }

    /**
     * Passing null makes the share name absent, so write drops field 1 and equals treats it as
     * unset; the other string setters behave the same way.
     */
    public void setShareName(String shareName) {
        this.shareName = shareName;
    }

    /**
     * An empty string counts as present, because only null means absent; an empty name is still
     * written as field 1 and compared in equals.
     */
    public boolean isSetShareName() {
        return this.shareName != null;
    }

    /**
     * Only false does anything; true cannot mark a null string present, since presence is the
     * value itself. The other string IsSet setters follow the same rule.
     */
    public void setShareNameIsSet(boolean value) {
        if (!value) {
            this.shareName = null;
        }
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isSetUsername() {
        return this.username != null;
    }

    public void setUsernameIsSet(boolean value) {
        if (!value) {
            this.username = null;
        }
    }

    public String getShardId() {
        return this.shardId;
    }

    public void setShardId(String shardId) {
        this.shardId = shardId;
    }

    public boolean isSetShardId() {
        return this.shardId != null;
    }

    public void setShardIdIsSet(boolean value) {
        if (!value) {
            this.shardId = null;
        }
    }

    public String getSharedNotebookGlobalId() {
        return this.sharedNotebookGlobalId;
    }

    public void setSharedNotebookGlobalId(String sharedNotebookGlobalId) {
        this.sharedNotebookGlobalId = sharedNotebookGlobalId;
    }

    public boolean isSetSharedNotebookGlobalId() {
        return this.sharedNotebookGlobalId != null;
    }

    public void setSharedNotebookGlobalIdIsSet(boolean value) {
        if (!value) {
            this.sharedNotebookGlobalId = null;
        }
    }

    public String getUri() {
        return this.uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public boolean isSetUri() {
        return this.uri != null;
    }

    public void setUriIsSet(boolean value) {
        if (!value) {
            this.uri = null;
        }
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

    public void setGuidIsSet(boolean value) {
        if (!value) {
            this.guid = null;
        }
    }

    /**
     * Returns the stored number whether or not it is set, and a fresh object returns 0, so check
     * isSetUpdateSequenceNum first.
     */
    public int getUpdateSequenceNum() {
        return this.updateSequenceNum;
    }

    /**
     * Sets the flag even for 0, so write will emit field 7 with the value 0.
     */
    public void setUpdateSequenceNum(int updateSequenceNum) {
        this.updateSequenceNum = updateSequenceNum;
        __isset_vector[0] = true;
    }

    /**
     * Reports the flag only; the stored value may be non-zero while this returns false.
     */
    public boolean isSetUpdateSequenceNum() {
        return __isset_vector[0];
    }

    /**
     * Clearing the flag keeps the stored number. For example, after setUpdateSequenceNum(42) then
     * setUpdateSequenceNumIsSet(false), getUpdateSequenceNum still returns 42, but write skips
     * field 7 and equals ignores it.
     */
    public void setUpdateSequenceNumIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    public String getNoteStoreUrl() {
        return this.noteStoreUrl;
    }

    public void setNoteStoreUrl(String noteStoreUrl) {
        this.noteStoreUrl = noteStoreUrl;
    }

    public boolean isSetNoteStoreUrl() {
        return this.noteStoreUrl != null;
    }

    public void setNoteStoreUrlIsSet(boolean value) {
        if (!value) {
            this.noteStoreUrl = null;
        }
    }

    public String getWebApiUrlPrefix() {
        return this.webApiUrlPrefix;
    }

    public void setWebApiUrlPrefix(String webApiUrlPrefix) {
        this.webApiUrlPrefix = webApiUrlPrefix;
    }

    public boolean isSetWebApiUrlPrefix() {
        return this.webApiUrlPrefix != null;
    }

    public void setWebApiUrlPrefixIsSet(boolean value) {
        if (!value) {
            this.webApiUrlPrefix = null;
        }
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

    public int getBusinessId() {
        return this.businessId;
    }

    /**
     * Uses slot 1 of the flag array in the same way that updateSequenceNum uses slot 0.
     */
    public void setBusinessId(int businessId) {
        this.businessId = businessId;
        __isset_vector[1] = true;
    }

    public boolean isSetBusinessId() {
        return __isset_vector[1];
    }

    /**
     * Setting true on a fresh object makes businessId count as 0, so write emits field 11 with the
     * value 0.
     */
    public void setBusinessIdIsSet(boolean value) {
        __isset_vector[1] = value;
    }

    public String getNotebookGuid() {
        return this.notebookGuid;
    }

    public void setNotebookGuid(String notebookGuid) {
        this.notebookGuid = notebookGuid;
    }

    public boolean isSetNotebookGuid() {
        return this.notebookGuid != null;
    }

    public void setNotebookGuidIsSet(boolean value) {
        if (!value) {
            this.notebookGuid = null;
        }
    }

    /**
     * Reads fields until the stop marker and fills this object in place. Nothing is reset first,
     * so fields missing from the stream keep whatever they held before.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // Wire type 0 is Thrift's stop marker, which write places after the last field.
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    // A known id that arrives with an unexpected wire type is skipped; the field
                    // keeps its old value and the read does not fail.
                    if (field.type == 11) {
                        this.shareName = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == 11) {
                        this.username = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == 11) {
                        this.shardId = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == 11) {
                        this.sharedNotebookGlobalId = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    if (field.type == 11) {
                        // If the stream repeats an id, the later value wins, because each case
                        // simply assigns.
                        this.uri = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 6:
                    if (field.type == 11) {
                        this.guid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 7:
                    if (field.type == 8) {
                        // Unlike the string cases, the int cases must also raise the flag, or
                        // write and equals would treat the number just read as absent.
                        this.updateSequenceNum = iprot.readI32();
                        __isset_vector[0] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 8:
                    if (field.type == 11) {
                        this.noteStoreUrl = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 9:
                    if (field.type == 11) {
                        this.webApiUrlPrefix = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 10:
                    if (field.type == 11) {
                        this.stack = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 11:
                    if (field.type == 8) {
                        this.businessId = iprot.readI32();
                        // Reading businessId raises slot 1, so a received 0 is kept as a present
                        // value.
                        __isset_vector[1] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 12:
                    if (field.type == 11) {
                        this.notebookGuid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                // Ids outside 1 to 12 are skipped together with their whole value, so a peer
                // sending extra fields does not break the parse.
                default:
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
            // Each field is closed before the next readFieldBegin, which keeps the protocol's
            // framing in step.
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    /**
     * Writes present fields in ascending id order, 1 to 12, then the stop field; an empty object
     * writes only the struct frame and the stop.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetShareName()) {
            oprot.writeFieldBegin(SHARENAME_FIELD);
            oprot.writeString(this.shareName);
            oprot.writeFieldEnd();
        }
        if (isSetUsername()) {
            oprot.writeFieldBegin(USERNAME_FIELD);
            oprot.writeString(this.username);
            oprot.writeFieldEnd();
        }
        if (isSetShardId()) {
            oprot.writeFieldBegin(SHARDID_FIELD);
            oprot.writeString(this.shardId);
            oprot.writeFieldEnd();
        }
        if (isSetSharedNotebookGlobalId()) {
            oprot.writeFieldBegin(SHAREDNOTEBOOKGLOBALID_FIELD);
            oprot.writeString(this.sharedNotebookGlobalId);
            oprot.writeFieldEnd();
        }
        if (isSetUri()) {
            oprot.writeFieldBegin(URI_FIELD);
            oprot.writeString(this.uri);
            oprot.writeFieldEnd();
        }
        if (isSetGuid()) {
            oprot.writeFieldBegin(GUID_FIELD);
            oprot.writeString(this.guid);
            oprot.writeFieldEnd();
        }
        // Goes by the flag, not the value, so a set 0 is written and an unset value of any size is
        // not.
        if (isSetUpdateSequenceNum()) {
            oprot.writeFieldBegin(UPDATESEQUENCENUM_FIELD);
            oprot.writeI32(this.updateSequenceNum);
            oprot.writeFieldEnd();
        }
        if (isSetNoteStoreUrl()) {
            oprot.writeFieldBegin(NOTESTOREURL_FIELD);
            oprot.writeString(this.noteStoreUrl);
            oprot.writeFieldEnd();
        }
        if (isSetWebApiUrlPrefix()) {
            oprot.writeFieldBegin(WEBAPIURLPREFIX_FIELD);
            oprot.writeString(this.webApiUrlPrefix);
            oprot.writeFieldEnd();
        }
        if (isSetStack()) {
            oprot.writeFieldBegin(STACK_FIELD);
            oprot.writeString(this.stack);
            oprot.writeFieldEnd();
        }
        if (isSetBusinessId()) {
            oprot.writeFieldBegin(BUSINESSID_FIELD);
            oprot.writeI32(this.businessId);
            oprot.writeFieldEnd();
        }
        if (isSetNotebookGuid()) {
            oprot.writeFieldBegin(NOTEBOOKGUID_FIELD);
            oprot.writeString(this.notebookGuid);
            oprot.writeFieldEnd();
        }
        // This is the type-0 marker that breaks read's loop; without it, a reader would keep
        // looking for more fields.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Two objects are equal only when each field is either present in both with equal values or
     * absent in both.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // A null argument fails instanceof, so the method returns false.
        if (!(other instanceof FallbackPayload)) {
            return false;
        }
        FallbackPayload that = (FallbackPayload) other;
        // The presence test comes first, so a null name never equals a non-null one, and
        // Objects.equals after it only compares two non-null strings.
        if (isSetShareName() != that.isSetShareName() || (isSetShareName() && !(Objects.equals(this.shareName, that.shareName)))) {
            return false;
        }
        if (isSetUsername() != that.isSetUsername() || (isSetUsername() && !(Objects.equals(this.username, that.username)))) {
            return false;
        }
        if (isSetShardId() != that.isSetShardId() || (isSetShardId() && !(Objects.equals(this.shardId, that.shardId)))) {
            return false;
        }
        if (isSetSharedNotebookGlobalId() != that.isSetSharedNotebookGlobalId() || (isSetSharedNotebookGlobalId() && !(Objects.equals(this.sharedNotebookGlobalId, that.sharedNotebookGlobalId)))) {
            return false;
        }
        if (isSetUri() != that.isSetUri() || (isSetUri() && !(Objects.equals(this.uri, that.uri)))) {
            return false;
        }
        if (isSetGuid() != that.isSetGuid() || (isSetGuid() && !(Objects.equals(this.guid, that.guid)))) {
            return false;
        }
        // Stored numbers are compared only when both flags are set, so stale values behind a
        // cleared flag never affect equality.
        if (isSetUpdateSequenceNum() != that.isSetUpdateSequenceNum() || (isSetUpdateSequenceNum() && !(this.updateSequenceNum == that.updateSequenceNum))) {
            return false;
        }
        if (isSetNoteStoreUrl() != that.isSetNoteStoreUrl() || (isSetNoteStoreUrl() && !(Objects.equals(this.noteStoreUrl, that.noteStoreUrl)))) {
            return false;
        }
        if (isSetWebApiUrlPrefix() != that.isSetWebApiUrlPrefix() || (isSetWebApiUrlPrefix() && !(Objects.equals(this.webApiUrlPrefix, that.webApiUrlPrefix)))) {
            return false;
        }
        if (isSetStack() != that.isSetStack() || (isSetStack() && !(Objects.equals(this.stack, that.stack)))) {
            return false;
        }
        if (isSetBusinessId() != that.isSetBusinessId() || (isSetBusinessId() && !(this.businessId == that.businessId))) {
            return false;
        }
        if (isSetNotebookGuid() != that.isSetNotebookGuid() || (isSetNotebookGuid() && !(Objects.equals(this.notebookGuid, that.notebookGuid)))) {
            return false;
        }
        return true;
    }

    /**
     * Unset ints go in as null, matching equals. Two objects whose businessId flags are both clear
     * hash alike even if their stored numbers differ, for example 7 and 0.
     */
    @Override
    public int hashCode() {
        return Objects.hash(shareName, username, shardId, sharedNotebookGlobalId, uri, guid, isSetUpdateSequenceNum() ? updateSequenceNum : null, noteStoreUrl, webApiUrlPrefix, stack, isSetBusinessId() ? businessId : null, notebookGuid);
    }
}
