/*
 * Holds one user's state for a marketing promotion and converts it to and from a Thrift protocol
 * stream. Each field has an is-set flag. promotionId counts as set when non-null, and the three
 * primitives use slots of __isset_vector, which their setters and read() switch on. write() emits
 * only set fields. read() marks as set only the fields it finds with the expected type. equals()
 * compares only fields set on both sides, so the flags decide both what crosses the wire and what
 * counts as a difference.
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
 * How a marketing promotion stands for the user: which one, whether they opted out, how often and when it was last shown.
 * Wire form: binary-protocol struct, fields numbered 1.. in the order declared here.
 */
public class PromotionStatus implements TBase<PromotionStatus>, java.io.Serializable {
    /**
     * Each TField below binds a wire name, a Thrift type code (11 string, 2 bool, 8 i32, 10 i64)
     * and a field id; read() must switch on the same ids and codes, so changing one side alone
     * breaks round-tripping.
     */
    private static final TStruct STRUCT_DESC = new TStruct("PromotionStatus");
    private static final TField PROMOTIONID_FIELD = new TField("promotionId", (byte) 11, (short) 1);
    private static final TField OPTEDOUT_FIELD = new TField("optedOut", (byte) 2, (short) 2);
    private static final TField SHOWNCOUNT_FIELD = new TField("shownCount", (byte) 8, (short) 3);
    private static final TField TIMELASTSHOWN_FIELD = new TField("timeLastShown", (byte) 10, (short) 4);
    /**
     * Is-set flags for the primitives, which cannot be null: slot 0 optedOut, 1 shownCount, 2
     * timeLastShown. promotionId has no slot; null is its unset state.
     */
    private final boolean[] __isset_vector = new boolean[3];
    private String promotionId;
    private boolean optedOut;
    private int shownCount;
    private long timeLastShown;

    public PromotionStatus() {
    }

    public String getPromotionId() {
        return this.promotionId;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    public boolean isSetPromotionId() {
        return this.promotionId != null;
    }

    /**
     * Passing true has no effect: the id counts as set only once a non-null value is stored.
     */
    public void setPromotionIdIsSet(boolean value) {
        if (!value) {
            this.promotionId = null;
        }
    }

    public boolean isOptedOut() {
        return this.optedOut;
    }

    public void setOptedOut(boolean optedOut) {
        this.optedOut = optedOut;
        __isset_vector[0] = true;
    }

    public boolean isSetOptedOut() {
        return __isset_vector[0];
    }

    /**
     * Only the flag changes; the stored value stays and isOptedOut() still returns it.
     */
    public void setOptedOutIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    public int getShownCount() {
        return this.shownCount;
    }

    public void setShownCount(int shownCount) {
        this.shownCount = shownCount;
        __isset_vector[1] = true;
    }

    public boolean isSetShownCount() {
        return __isset_vector[1];
    }

    /**
     * Example: setShownCount(3) then setShownCountIsSet(false) leaves getShownCount() at 3, but
     * write() sends no field 3 and equals() ignores it.
     */
    public void setShownCountIsSet(boolean value) {
        __isset_vector[1] = value;
    }

    public long getTimeLastShown() {
        return this.timeLastShown;
    }

    public void setTimeLastShown(long timeLastShown) {
        this.timeLastShown = timeLastShown;
        __isset_vector[2] = true;
    }

    public boolean isSetTimeLastShown() {
        return __isset_vector[2];
    }

    public void setTimeLastShownIsSet(boolean value) {
        __isset_vector[2] = value;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Fills fields until the stop marker; fields absent from the stream keep the values and
        // flags this object already held, since nothing is reset first.
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // Type 0 is the stop marker that writeFieldStop emits.
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    // A known id carrying an unexpected type is skipped rather than read, so the
                    // field and its flag stay unchanged.
                    if (field.type == 11) {
                        this.promotionId = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == 2) {
                        this.optedOut = iprot.readBool();
                        __isset_vector[0] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == 8) {
                        this.shownCount = iprot.readI32();
                        __isset_vector[1] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == 10) {
                        this.timeLastShown = iprot.readI64();
                        __isset_vector[2] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                // Unknown ids are skipped whole, so a stream with extra fields still parses.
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
        // Fields go out in ascending id order, each only when set; a fresh reader leaves absent
        // ones at false, 0 or null.
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetPromotionId()) {
            oprot.writeFieldBegin(PROMOTIONID_FIELD);
            oprot.writeString(this.promotionId);
            oprot.writeFieldEnd();
        }
        if (isSetOptedOut()) {
            oprot.writeFieldBegin(OPTEDOUT_FIELD);
            oprot.writeBool(this.optedOut);
            oprot.writeFieldEnd();
        }
        if (isSetShownCount()) {
            oprot.writeFieldBegin(SHOWNCOUNT_FIELD);
            oprot.writeI32(this.shownCount);
            oprot.writeFieldEnd();
        }
        if (isSetTimeLastShown()) {
            oprot.writeFieldBegin(TIMELASTSHOWN_FIELD);
            oprot.writeI64(this.timeLastShown);
            oprot.writeFieldEnd();
        }
        // The stop marker is what ends read()'s loop on the other side.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PromotionStatus)) {
            return false;
        }
        PromotionStatus that = (PromotionStatus) other;
        // Two fields match when both are unset, or both set with equal values; a value held while
        // unset is never compared.
        if (isSetPromotionId() != that.isSetPromotionId() || (isSetPromotionId() && !(Objects.equals(this.promotionId, that.promotionId)))) {
            return false;
        }
        if (isSetOptedOut() != that.isSetOptedOut() || (isSetOptedOut() && !(this.optedOut == that.optedOut))) {
            return false;
        }
        if (isSetShownCount() != that.isSetShownCount() || (isSetShownCount() && !(this.shownCount == that.shownCount))) {
            return false;
        }
        if (isSetTimeLastShown() != that.isSetTimeLastShown() || (isSetTimeLastShown() && !(this.timeLastShown == that.timeLastShown))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines all four values in declaration order.
        return Objects.hash(promotionId, optedOut, shownCount, timeLastShown);
    }
}
