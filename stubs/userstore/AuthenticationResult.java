// Stand-in for the maker's userstore thrift struct AuthenticationResult (the user store's answer to an
// authentication): the session token with its times. Wire form: field 1 currentTime (i64),
// field 2 authenticationToken (string), field 3 expiration (i64); other fields are skipped.
package userstore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;

public class AuthenticationResult implements TBase<AuthenticationResult> {
    private static final TStruct STRUCT_DESC = new TStruct("AuthenticationResult");
    private static final TField CURRENT_TIME_FIELD = new TField("currentTime", (byte) 10, (short) 1);
    private static final TField AUTHENTICATION_TOKEN_FIELD = new TField("authenticationToken", (byte) 11, (short) 2);
    private static final TField EXPIRATION_FIELD = new TField("expiration", (byte) 10, (short) 3);

    private long currentTime;
    private String authenticationToken;
    private long expiration;

    public long getCurrentTime() {
        return currentTime;
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    public long getExpiration() {
        return expiration;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            if (field.id == 1 && field.type == 10) {
                currentTime = iprot.readI64();
            } else if (field.id == 2 && field.type == 11) {
                authenticationToken = iprot.readString();
            } else if (field.id == 3 && field.type == 10) {
                expiration = iprot.readI64();
            } else {
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        oprot.writeFieldBegin(CURRENT_TIME_FIELD);
        oprot.writeI64(currentTime);
        oprot.writeFieldEnd();
        if (authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD);
            oprot.writeString(authenticationToken);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(EXPIRATION_FIELD);
        oprot.writeI64(expiration);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
