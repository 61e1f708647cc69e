/*
 * Carries a refusal from the service as an exception that can also be read from and written to a
 * Thrift protocol stream. Extending TException lets it be thrown through code that declares
 * TException, while read and write handle its two fields. Each field is written only when
 * non-null, and the struct ends with the stop marker.
 */
package tiers;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;

/**
 * A call the service refused because of what the user or the request did: the error code and the parameter at fault.
 * Wire form: field 1 errorCode (i32), field 2 parameter (string).
 */
public class UserException extends TException implements TBase<UserException> {
    private static final TStruct STRUCT_DESC = new TStruct("UserException");
    private static final TField ERRORCODE_FIELD = new TField("errorCode", (byte) 8, (short) 1);
    private static final TField PARAMETER_FIELD = new TField("parameter", (byte) 11, (short) 2);
    private ErrorCode errorCode;
    private String parameter;

    public UserException() {
    }

    /**
     * Leaves parameter null, so write emits only field 1 until setParameter is called.
     */
    public UserException(ErrorCode errorCode) {
        this.errorCode = errorCode;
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

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public boolean isSetParameter() {
        return parameter != null;
    }

    /**
     * Fields are not reset first, so any value absent from the stream stays as it was.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // Type 0 marks the end of the struct and matches writeFieldStop in write; ids other
            // than 1 and 2, and fields of an unexpected type, are skipped.
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == 8) {
                        // The i32 on the wire goes through ErrorCode.findByValue to become the
                        // enum value; write turns it back into a number with getValue.
                        errorCode = ErrorCode.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == 11) {
                        parameter = iprot.readString();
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
        // Each field is null-checked here directly, which is the same test isSetErrorCode and
        // isSetParameter make.
        if (errorCode != null) {
            oprot.writeFieldBegin(ERRORCODE_FIELD);
            oprot.writeI32(errorCode.getValue());
            oprot.writeFieldEnd();
        }
        if (parameter != null) {
            oprot.writeFieldBegin(PARAMETER_FIELD);
            oprot.writeString(parameter);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
