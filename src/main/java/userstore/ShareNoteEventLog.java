/*
 * Carries one note-share event and converts it to and from a Thrift protocol stream. The five
 * string fields count as set when non-null. The four primitives use slots of __isset_vector, and a
 * slot index is not the field id: identityId is field 4 but slot 1. write() emits each set field
 * in ascending id order and ends with a stop marker. read() consumes fields until that marker,
 * skipping unknown ids and ids with an unexpected type. equals() compares only fields set on both
 * sides.
 */
package userstore;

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
 * A record of sharing a note to an outside app, signed over its fields: owner, note, target, identity, outcome, time and auth.
 * Wire form: binary-protocol struct, fields numbered 1.. in the order declared here.
 */
public class ShareNoteEventLog implements TBase<ShareNoteEventLog>, java.io.Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("ShareNoteEventLog");
    /**
     * Each descriptor binds a wire name, a Thrift type code and a field id; write() uses them as
     * headers, and read() must switch on the same ids and codes, so changing one side alone breaks
     * round-tripping.
     */
    private static final TField NOTEOWNERID_FIELD = new TField("noteOwnerId", (byte) 8, (short) 1);
    private static final TField NOTEGUID_FIELD = new TField("noteGuid", (byte) 11, (short) 2);
    private static final TField QUALIFIER_FIELD = new TField("qualifier", (byte) 11, (short) 3);
    private static final TField IDENTITYID_FIELD = new TField("identityId", (byte) 8, (short) 4);
    private static final TField SUCCESS_FIELD = new TField("success", (byte) 2, (short) 5);
    private static final TField TIMESTAMP_FIELD = new TField("timeStamp", (byte) 10, (short) 6);
    private static final TField AUTHTOKEN_FIELD = new TField("authToken", (byte) 11, (short) 7);
    private static final TField SIGN_FIELD = new TField("sign", (byte) 11, (short) 8);
    private static final TField USERAGENT_FIELD = new TField("userAgent", (byte) 11, (short) 9);
    /**
     * Four slots for the primitives: 0 noteOwnerId, 1 identityId, 2 success, 3 timeStamp. The
     * string fields have no slot; a null reference is their unset state.
     */
    private final boolean[] __isset_vector = new boolean[4];
    private int noteOwnerId;
    private String noteGuid;
    private String qualifier;
    private int identityId;
    private boolean success;
    private long timeStamp;
    private String authToken;
    private String sign;
    private String userAgent;

    public ShareNoteEventLog() {
    }

    public int getNoteOwnerId() {
        return this.noteOwnerId;
    }

    /**
     * Any value, zero included, marks slot 0 as set, so an owner id of 0 is still written.
     */
    public void setNoteOwnerId(int noteOwnerId) {
        this.noteOwnerId = noteOwnerId;
        __isset_vector[0] = true;
    }

    public boolean isSetNoteOwnerId() {
        return __isset_vector[0];
    }

    /**
     * Only the flag moves; clearing it keeps the number but drops field 1 from write() and
     * equals().
     */
    public void setNoteOwnerIdIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    public String getNoteGuid() {
        return this.noteGuid;
    }

    /**
     * Storing null here is the same as clearing the field: isSetNoteGuid() turns false and write()
     * skips field 2.
     */
    public void setNoteGuid(String noteGuid) {
        this.noteGuid = noteGuid;
    }

    public boolean isSetNoteGuid() {
        return this.noteGuid != null;
    }

    /**
     * True is ignored; the guid becomes set only by storing a non-null string.
     */
    public void setNoteGuidIsSet(boolean value) {
        if (!value) {
            this.noteGuid = null;
        }
    }

    public String getQualifier() {
        return this.qualifier;
    }

    public void setQualifier(String qualifier) {
        this.qualifier = qualifier;
    }

    public boolean isSetQualifier() {
        return this.qualifier != null;
    }

    public void setQualifierIsSet(boolean value) {
        if (!value) {
            this.qualifier = null;
        }
    }

    public int getIdentityId() {
        return this.identityId;
    }

    /**
     * identityId uses slot 1, not 4, because the slots are numbered by primitive, not by field id.
     */
    public void setIdentityId(int identityId) {
        this.identityId = identityId;
        __isset_vector[1] = true;
    }

    public boolean isSetIdentityId() {
        return __isset_vector[1];
    }

    public void setIdentityIdIsSet(boolean value) {
        __isset_vector[1] = value;
    }

    /**
     * Returns false both for a failed share and for one never set; isSetSuccess() tells the two
     * apart.
     */
    public boolean isSuccess() {
        return this.success;
    }

    /**
     * Marks slot 2, so an explicit false is sent, and in equals() it differs from never having
     * been set.
     */
    public void setSuccess(boolean success) {
        this.success = success;
        __isset_vector[2] = true;
    }

    public boolean isSetSuccess() {
        return __isset_vector[2];
    }

    public void setSuccessIsSet(boolean value) {
        __isset_vector[2] = value;
    }

    public long getTimeStamp() {
        return this.timeStamp;
    }

    /**
     * Marks slot 3. Example: setTimeStamp(0) still writes field 6 with value 0, while a fresh
     * object writes no field 6 at all.
     */
    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
        __isset_vector[3] = true;
    }

    public boolean isSetTimeStamp() {
        return __isset_vector[3];
    }

    public void setTimeStampIsSet(boolean value) {
        __isset_vector[3] = value;
    }

    public String getAuthToken() {
        return this.authToken;
    }

    /**
     * Set means non-null, so null both clears the token and keeps it out of write().
     */
    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public boolean isSetAuthToken() {
        return this.authToken != null;
    }

    public void setAuthTokenIsSet(boolean value) {
        if (!value) {
            this.authToken = null;
        }
    }

    public String getSign() {
        return this.sign;
    }

    /**
     * sign is stored and sent like any other string; nothing in this class computes or checks it.
     */
    public void setSign(String sign) {
        this.sign = sign;
    }

    public boolean isSetSign() {
        return this.sign != null;
    }

    public void setSignIsSet(boolean value) {
        if (!value) {
            this.sign = null;
        }
    }

    public String getUserAgent() {
        return this.userAgent;
    }

    /**
     * As with the other strings, set means non-null; write() sends it last, as field 9.
     */
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public boolean isSetUserAgent() {
        return this.userAgent != null;
    }

    public void setUserAgentIsSet(boolean value) {
        if (!value) {
            this.userAgent = null;
        }
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Reads until the stop marker; fields absent from the stream keep the values and flags
        // this object already had, as nothing is reset before the loop.
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // Type 0 is the stop marker that writeFieldStop emits.
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    // Each case reads only when the header's type matches the descriptor's; a
                    // mismatch is skipped, leaving the field and its flag unchanged.
                    if (field.type == 8) {
                        this.noteOwnerId = iprot.readI32();
                        __isset_vector[0] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == 11) {
                        this.noteGuid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == 11) {
                        this.qualifier = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == 8) {
                        this.identityId = iprot.readI32();
                        __isset_vector[1] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    if (field.type == 2) {
                        this.success = iprot.readBool();
                        __isset_vector[2] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 6:
                    if (field.type == 10) {
                        this.timeStamp = iprot.readI64();
                        __isset_vector[3] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 7:
                    if (field.type == 11) {
                        this.authToken = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 8:
                    if (field.type == 11) {
                        this.sign = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 9:
                    if (field.type == 11) {
                        this.userAgent = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                // An id outside 1 to 9 is skipped whole, so a stream with extra fields still
                // parses.
                default:
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
            // readFieldEnd runs for read and skipped fields alike, keeping the protocol in step.
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Example: an object with only noteGuid and success set writes a field 2 header and
        // string, then a field 5 header and bool, then the stop marker.
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetNoteOwnerId()) {
            oprot.writeFieldBegin(NOTEOWNERID_FIELD);
            oprot.writeI32(this.noteOwnerId);
            oprot.writeFieldEnd();
        }
        if (isSetNoteGuid()) {
            oprot.writeFieldBegin(NOTEGUID_FIELD);
            oprot.writeString(this.noteGuid);
            oprot.writeFieldEnd();
        }
        if (isSetQualifier()) {
            oprot.writeFieldBegin(QUALIFIER_FIELD);
            oprot.writeString(this.qualifier);
            oprot.writeFieldEnd();
        }
        if (isSetIdentityId()) {
            oprot.writeFieldBegin(IDENTITYID_FIELD);
            oprot.writeI32(this.identityId);
            oprot.writeFieldEnd();
        }
        if (isSetSuccess()) {
            oprot.writeFieldBegin(SUCCESS_FIELD);
            oprot.writeBool(this.success);
            oprot.writeFieldEnd();
        }
        if (isSetTimeStamp()) {
            oprot.writeFieldBegin(TIMESTAMP_FIELD);
            oprot.writeI64(this.timeStamp);
            oprot.writeFieldEnd();
        }
        if (isSetAuthToken()) {
            oprot.writeFieldBegin(AUTHTOKEN_FIELD);
            oprot.writeString(this.authToken);
            oprot.writeFieldEnd();
        }
        if (isSetSign()) {
            oprot.writeFieldBegin(SIGN_FIELD);
            oprot.writeString(this.sign);
            oprot.writeFieldEnd();
        }
        if (isSetUserAgent()) {
            oprot.writeFieldBegin(USERAGENT_FIELD);
            oprot.writeString(this.userAgent);
            oprot.writeFieldEnd();
        }
        // The stop marker ends the struct; read() loops until it sees one.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ShareNoteEventLog)) {
            return false;
        }
        // Each test below returns false when one side has the field set and the other does not, or
        // both are set with different values; unset values are never compared.
        ShareNoteEventLog that = (ShareNoteEventLog) other;
        if (isSetNoteOwnerId() != that.isSetNoteOwnerId() || (isSetNoteOwnerId() && !(this.noteOwnerId == that.noteOwnerId))) {
            return false;
        }
        if (isSetNoteGuid() != that.isSetNoteGuid() || (isSetNoteGuid() && !(Objects.equals(this.noteGuid, that.noteGuid)))) {
            return false;
        }
        if (isSetQualifier() != that.isSetQualifier() || (isSetQualifier() && !(Objects.equals(this.qualifier, that.qualifier)))) {
            return false;
        }
        if (isSetIdentityId() != that.isSetIdentityId() || (isSetIdentityId() && !(this.identityId == that.identityId))) {
            return false;
        }
        if (isSetSuccess() != that.isSetSuccess() || (isSetSuccess() && !(this.success == that.success))) {
            return false;
        }
        if (isSetTimeStamp() != that.isSetTimeStamp() || (isSetTimeStamp() && !(this.timeStamp == that.timeStamp))) {
            return false;
        }
        if (isSetAuthToken() != that.isSetAuthToken() || (isSetAuthToken() && !(Objects.equals(this.authToken, that.authToken)))) {
            return false;
        }
        if (isSetSign() != that.isSetSign() || (isSetSign() && !(Objects.equals(this.sign, that.sign)))) {
            return false;
        }
        if (isSetUserAgent() != that.isSetUserAgent() || (isSetUserAgent() && !(Objects.equals(this.userAgent, that.userAgent)))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines all nine values in declaration order.
        return Objects.hash(noteOwnerId, noteGuid, qualifier, identityId, success, timeStamp, authToken, sign, userAgent);
    }
}
