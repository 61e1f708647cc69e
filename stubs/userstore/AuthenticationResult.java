// Stand-in for the maker's userstore thrift struct AuthenticationResult (the user store's answer to an
// authentication): the session token with its times and the signed-in user. Wire form: field 1 currentTime (i64),
// field 2 authenticationToken (string), field 3 expiration (i64), field 4 userId (i32), field 5 username (string),
// field 6 noteStoreUrl (string), field 7 webApiUrlPrefix (string); other fields are skipped.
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
    private static final TField USER_ID_FIELD = new TField("userId", (byte) 8, (short) 4);
    private static final TField USERNAME_FIELD = new TField("username", (byte) 11, (short) 5);
    private static final TField NOTE_STORE_URL_FIELD = new TField("noteStoreUrl", (byte) 11, (short) 6);
    private static final TField WEB_API_URL_PREFIX_FIELD = new TField("webApiUrlPrefix", (byte) 11, (short) 7);

    private long currentTime;
    private String authenticationToken;
    private long expiration;
    private int userId;
    private String username;
    private String noteStoreUrl;
    private String webApiUrlPrefix;

    public long getCurrentTime() {
        return currentTime;
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    public long getExpiration() {
        return expiration;
    }

    public int getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getNoteStoreUrl() {
        return noteStoreUrl;
    }

    public String getWebApiUrlPrefix() {
        return webApiUrlPrefix;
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
            } else if (field.id == 4 && field.type == 8) {
                userId = iprot.readI32();
            } else if (field.id == 5 && field.type == 11) {
                username = iprot.readString();
            } else if (field.id == 6 && field.type == 11) {
                noteStoreUrl = iprot.readString();
            } else if (field.id == 7 && field.type == 11) {
                webApiUrlPrefix = iprot.readString();
            } else {
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
        // The library's read, once the struct ends, throws when the required currentTime,
        // authenticationToken or expiration did not arrive; this stub makes no such check, so a
        // missing one stays 0 or null.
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
        oprot.writeFieldBegin(USER_ID_FIELD);
        oprot.writeI32(userId);
        oprot.writeFieldEnd();
        writeString(oprot, USERNAME_FIELD, username);
        writeString(oprot, NOTE_STORE_URL_FIELD, noteStoreUrl);
        writeString(oprot, WEB_API_URL_PREFIX_FIELD, webApiUrlPrefix);
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    private static void writeString(TProtocol oprot, TField field, String value) throws TException {
        if (value != null) {
            oprot.writeFieldBegin(field);
            oprot.writeString(value);
            oprot.writeFieldEnd();
        }
    }
}
