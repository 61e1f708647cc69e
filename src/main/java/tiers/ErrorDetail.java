/*
 * Carries a service-side failure as a checked Thrift exception that can also be read from and
 * written to a Thrift protocol. The error code and message count as present when non-null. The
 * rate limit uses a separate flag because its int starts at zero. read fills fields from the
 * stream, and write emits only the present ones and ends with a stop field.
 */
package tiers;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;

/**
 * A call the service could not carry out on its side: the error code, its message and, when rate limited, the seconds to wait.
 * Wire form: field 1 errorCode (i32), field 2 message (string), field 3 rateLimitDuration (i32).
 */
public class ErrorDetail extends TException implements TBase<ErrorDetail> {
    private static final TStruct STRUCT_DESC = new TStruct("ErrorDetail");
    private static final TField ERRORCODE_FIELD = new TField("errorCode", (byte) 8, (short) 1);
    private static final TField MESSAGE_FIELD = new TField("message", (byte) 11, (short) 2);
    private static final TField RATELIMITDURATION_FIELD = new TField("rateLimitDuration", (byte) 8, (short) 3);
    private ErrorCode errorCode;
    private String message;
    /**
     * Holds 0 until set, so rateLimitDurationIsSet, not this value, tells whether field 3 was
     * given.
     */
    private int rateLimitDuration;
    private boolean rateLimitDurationIsSet;

    public ErrorDetail() {
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isSetErrorCode() {
        return errorCode != null;
    }

    /**
     * Overrides Throwable's message with the wire message, so the exception text is null whenever
     * field 2 was never set.
     */
    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSetMessage() {
        return message != null;
    }

    public int getRateLimitDuration() {
        return rateLimitDuration;
    }

    /**
     * Raises the flag even for 0, and nothing in this class clears it again.
     */
    public void setRateLimitDuration(int rateLimitDuration) {
        this.rateLimitDuration = rateLimitDuration;
        this.rateLimitDurationIsSet = true;
    }

    public boolean isSetRateLimitDuration() {
        return rateLimitDurationIsSet;
    }

    /**
     * Fields not present in the stream keep their current values, since nothing is reset before
     * the loop.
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
                    if (field.type == 8) {
                        // An unknown code number makes findByValue return null, so errorCode ends
                        // up unset, as if field 1 were absent.
                        errorCode = ErrorCode.findByValue(iprot.readI32());
                    } else {
                        // A known id with an unexpected wire type is skipped whole, and the field
                        // stays unchanged.
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == 11) {
                        message = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == 8) {
                        setRateLimitDuration(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                // Ids other than 1 to 3 are skipped, so extra fields from a peer do not stop the
                // parse.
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
        if (errorCode != null) {
            oprot.writeFieldBegin(ERRORCODE_FIELD);
            oprot.writeI32(errorCode.getValue());
            oprot.writeFieldEnd();
        }
        if (message != null) {
            oprot.writeFieldBegin(MESSAGE_FIELD);
            oprot.writeString(message);
            oprot.writeFieldEnd();
        }
        if (rateLimitDurationIsSet) {
            oprot.writeFieldBegin(RATELIMITDURATION_FIELD);
            oprot.writeI32(rateLimitDuration);
            oprot.writeFieldEnd();
        }
        // This stop field is what ends the reader's loop in read.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
